package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public interface IJob {

    /**
     * Same value as JobId.NONE.
     */
    int NO_JOB_ID = 0;

    /**
     * Result of the job for the caller
     */
    IJobResult getResult();
}
