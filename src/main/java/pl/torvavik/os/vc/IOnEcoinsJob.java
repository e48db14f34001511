package pl.torvavik.os.vc;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJob;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;

/**
 * Listeners are called with any job id and filter on jobId themselves, as the simple
 * implementations here do.
 */
@Keep
public interface IOnEcoinsJob {
	/**
	 * Method to notifly on computations.
	 * @param account account.
	 * @param iJob job.
	 * @param jobId job id.
	 * @param status job status.
	 * @return handler result.
	 */
	@Keep
	boolean onJob( IVirtualCurrencyAccount account,
				   IJob iJob,
				   int jobId,
				   @VcJobStatus int status);
}
