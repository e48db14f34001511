package pl.torvavik.os.vc;

import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.os.job.JobResultUtils;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

public class OnEcoinsJobSimple implements IOnEcoinsJob
{
		/**
         * working iJob for callbacks.
         */
        private IJob job;

        /**
         * Return current using {@link IJob }.
         * @return {@link IJob }.
         */
        protected IJob getIJob() {
                return job;
        }

        /**
         * Get {@link IJobResult } current as class.
         * @param forClass class to get
         * @param <T> type of {@link IJobResult }
         * @return {@link IJobResult } as given class type.
         */
        protected <T extends IJobResult> T getJobResultAs(final Class<T> forClass) {
                return JobResultUtils.getJobResultAs(getIJob(),forClass);
        }


	/**
	 * Id of a computation
	 */
	private final int jobId;


	private OnEcoinsJobSimple()
	{
		// The private constructor uses NONE, which is 0.
		this(ECoinsJobId.NONE);
	}
	
	/**
	 * 
	 * @param jobId @see ECoinsJobId
	 */
	public OnEcoinsJobSimple(final @ECoinsJobId int jobId)
	{
		this.jobId = jobId;
	}
	

	
	@Override
	public final boolean onJob( final IVirtualCurrencyAccount account,
								final IJob job,
								final int jobId,
								final @VcJobStatus int code) {
		// Other ids are ignored, with no forwarding.
		if(hasSameId(jobId)) {
			// The job is stored only when ids match, so getIJob returns the last matching job and
			// null before any match.
			this.job = job;
			onJobDone(account,code);
		}

        // always returns false
        return false;
	}
	
	/**
	 * Try to get current computation fromComputation id.
	 * compares id of computation
	 * @param jobId id to compare.
	 * @return true if ids match, false else.
	 */
	private boolean hasSameId(final int jobId)
	{
		return this.jobId==jobId;
	}
	
	/**
	 * Override to handle completion of the matching job.
	 * @param code
	 */
	protected void onJobDone(final  IVirtualCurrencyAccount account,
							 final @VcJobStatus int code){}


}
