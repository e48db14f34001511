package pl.torvavik.os.job;

import android.support.annotation.Keep;

/**
 * Reacts only to reports whose jobId matches its own. Its arguments are untyped Objects from the
 * raw ArgsGet.
 */
@Keep
public abstract class IOnJobCancellable extends ArgsGet implements IOnArgsJob {

    private final int _jobId;
    private int _statusFromJob;

    /**
     * return last status known by listener
     *
     * @return last received status
     */
    public final int lastKnownJobStatus() {
        return _statusFromJob;
    }

    /**
     * Private, so subclasses must pass a jobId.
     */
    private IOnJobCancellable() {
        this(JobId.NONE);
    }

    public IOnJobCancellable(@JobId int jobId) {
        this(jobId, null, null);
    }

    public IOnJobCancellable(@JobId int jobId, final String[] argNames, final Object[] argValues) {
        super(argNames, argValues);
        _jobId = jobId;
        // Stays INIT until the first matching report arrives.
        _statusFromJob = JobStatus.INIT;
    }

    /**
     * for the matching jobId stores the status and passes it to {@link #onJobDone(IJob, int)},
     * or {@link JobStatus#CANCELED} when the job is canceled
     *
     * @param job    job reporting the status
     * @param jobId  id of the job ({@link JobId})
     * @param status status of the job ({@link JobStatus})
     * @return always false
     */
    @Override
    public final boolean onJob(IJob job,int jobId, @JobStatus int status) {
        if (_jobId == jobId) {
            // Stores the raw status even when isJobCanceled turns it into CANCELED, so
            // lastKnownJobStatus can differ from what onJobDone received.
            _statusFromJob = status;
            // Short-circuits, so isJobCanceled is not called when the status is already CANCELED.
            boolean canceled = status == JobStatus.CANCELED || isJobCanceled(job,status);
            onJobDone(job,canceled ? JobStatus.CANCELED : status);
        }
        return false;
    }

    /**
     * called for the matching job with its status or {@link JobStatus#CANCELED}
     *
     * @param status status of the job
     */
    protected void onJobDone(IJob job, @JobStatus int status) {

    }

    /**
     * checks whether the job with the given status is to be treated as canceled
     *
     * @param job       job
     * @param jobStatus one of {@link JobStatus}
     * @return true when canceled
     */
    @Keep
    protected abstract boolean isJobCanceled(IJob job, @JobStatus int jobStatus);
}
