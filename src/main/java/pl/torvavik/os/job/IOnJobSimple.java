/*
 * Listener holding named arguments that passes job status reports to the overridable onJobDone
 * hook; onJob always returns false.
 */
package pl.torvavik.os.job;

import android.support.annotation.Keep;

@Keep
public class IOnJobSimple extends ArgsGet implements IOnArgsJob {

    private final int _jobId;

    /**
     * The private no-arg constructor binds to JobId.NONE with no arguments.
     */
    private IOnJobSimple() {
        this(JobId.NONE);
    }

    public IOnJobSimple(@JobId int jobId) {
        this(jobId, null, null);
    }

    public IOnJobSimple(@JobId int jobId, final String[] argNames, final Object[] argValues) {
        super(argNames, argValues);
        _jobId = jobId;
    }


    @Override
    public final boolean onJob(IJob job,int jobId, @JobStatus int status) {
        // Forwarded when ids match or when matching is off, so by default a LOCAL listener also
        // gets NETWORK reports.
        if (_jobId == jobId || !verifyJobMatch()) {
            onJobDone(job,status);
        }
        return false;
    }

    /**
     * whether only the matching job id is passed to onJobDone
     *
     * @return false by default
     */
    protected boolean verifyJobMatch() {
        return false;
    }

    protected void onJobDone(IJob job,@JobStatus int status) {

    }

}
