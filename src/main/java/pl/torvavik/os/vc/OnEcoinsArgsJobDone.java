/*
 * Concrete args job listener whose constructor passes the job id, keys and values straight to the
 * base class.
 */
package pl.torvavik.os.vc;

import pl.torvavik.os.job.JobId;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

public class OnEcoinsArgsJobDone extends IOnEcoinsArgsJobSimple
{

	public OnEcoinsArgsJobDone(final int jobId, final String[] fromValuesKeys, final Object[] fromValuesObjects)
	{
		super(jobId, fromValuesKeys, fromValuesObjects);
	}

	@Override
	protected void onJobDone( final IVirtualCurrencyAccount account,
							  final @JobId int jobId,
							  final @VcJobStatus int status)
	{
		// The base hook is empty, so a matching job has no effect here.
		super.onJobDone(account, jobId, status);
	}
}
