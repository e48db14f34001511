/*
 * Job result for a failed DNS probe. The probed domain is stored in the url field inherited from
 * IJobLinksUrlException, so getUrl returns the domain, and the error code is
 * ERROR_DNS_UNAVAILABLE.
 */
package pl.torvavik.projects.android.datezone.network;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.JobResultUtils;

@Keep
public class IJobExceptionProbeDns  extends IJobLinksUrlException {

    @Keep
    public IJobExceptionProbeDns(Exception e, String domain) {
        super(e, domain);
    }

    @Keep
    @Override
    public int getErrorCode() {
        return BaseErrorCodes.ERROR_DNS_UNAVAILABLE;
    }

    @Keep
    public static IJobExceptionProbeDns get(IJob job) {
        return JobResultUtils.getJobResultAs(job, IJobExceptionProbeDns.class);
    }
}
