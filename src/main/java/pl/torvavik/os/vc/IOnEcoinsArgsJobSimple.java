package pl.torvavik.os.vc;

import android.support.annotation.Keep;

import pl.torvavik.os.job.ArgsGet;
import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.os.job.IOnJob;
import pl.torvavik.os.job.JobId;
import pl.torvavik.os.job.JobResultUtils;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

@Keep
public class IOnEcoinsArgsJobSimple extends ArgsGet implements IOnEcoinsArgsJob
{
	/**
	 * Id of a computation
	 */
	private final int _jobId;
	
	private IJob _iJob;
	
	protected final IJob getIJob()
	{
		return _iJob;
	}
	
	protected final <T extends IJobResult> T getJobResultAs(final Class<T> forClass)
	{
		return JobResultUtils.getJobResultAs(getIJob(),forClass);
	}

	/**
	 * This is optional and set through setJobForwarder. While it is null, jobs with other ids are
	 * dropped.
	 */
	private IOnJob _iOnJobForward;

	private IOnEcoinsArgsJobSimple()
	{
		// The String cast selects the single-pair constructor, so the arguments become one-element
		// arrays holding null, with id NONE.
		this(ECoinsJobId.NONE,(String) null,null);
	}
	
	/**
	 * 
	 * @param jobId @see ECoinsJobId
	 * @param fromValuesKey argument name.
	 * @param fromValuesValue argument value.
	 */
	public IOnEcoinsArgsJobSimple(final @ECoinsJobId int jobId,
								  final String fromValuesKey,
								  final Object fromValuesValue)
	{
		// Wraps the single pair in one-element arrays.
		this(jobId,new String[] { fromValuesKey },new Object[] { fromValuesValue }
		);
	}
	
	/**
	 * Ctor
	 * @param jobId @see ECoinsJobId
	 * @param fromValuesKeys argument names.
	 * @param fromValuesObjects argument values.
	 */
	public IOnEcoinsArgsJobSimple(final @ECoinsJobId int jobId,
								  final String[] fromValuesKeys,
								  final Object[] fromValuesObjects
								 )
	{
		super(fromValuesKeys, fromValuesObjects);
		this._jobId = jobId;
	}
	
	
	
	
	@Override
	public final boolean onJob(final IVirtualCurrencyAccount account,
							   final IJob job,
							   final int jobId,
							   final @VcJobStatus int status) {
		// The job is stored before the id check, so getIJob and getJobResultAs reflect the latest
		// call even when it is forwarded.
		this._iJob = job;

		// A matching id is handled here and reported as false. Any other id goes to the forwarder.
		if(hasSameId(jobId)) {
			onJobDone(account,jobId,status);
			return false;
		}
		return onJob(job,jobId,status);
	}
	
	/**
	 * Try to get current computation fromComputation id.
	 * compares id of computation
	 * @param jobId id to compare.
	 * @return true if ids match, false else.
	 */
	private boolean hasSameId(final int jobId)
	{
		return _jobId==jobId;
	}
	
	/**
	 * Override to handle completion of the matching job.
	 * @param status
	 */
	@Keep
	protected void onJobDone( final IVirtualCurrencyAccount account,
			 				  final @JobId int jobId,
							  final @VcJobStatus int status){}
	
	/**
	 * Sets listener to which other jobs are forwarded.
	 * @param onComputation listener.
	 */
	protected final void setJobForwarder(final IOnJob onComputation)
	{
		_iOnJobForward = onComputation;
	}
	

	
	/**
	 * Computation listener forwarder.
	 * @see pl.torvavik.os.job.IOnJob#onJob(IJob, int, int)
	 */
	@Override
	public final boolean onJob(final IJob iJob,
							   final @JobId int jobId,
							   final @VcJobStatus int status) {
		if(_iOnJobForward!=null) {
			// Without a forwarder, jobs with other ids return false.
			return _iOnJobForward.onJob(iJob,jobId,status);
		}
		return false;
	}




}
