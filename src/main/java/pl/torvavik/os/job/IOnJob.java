/*
 * Callback that receives the reporting job together with its id and status.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public interface IOnJob {

    boolean onJob(IJob job,int jobId, @JobStatus int status);
}
