/*
 * Job exception result that also records the url of the failed request. Its error code stays
 * ERROR_UNKNOWN, inherited from IJobExceptionBase.
 */
package pl.torvavik.projects.android.datezone.network;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.JobResultUtils;

@Keep
public class IJobLinksUrlException extends IJobExceptionBase {
    /**
     * url wywołania żadania.
     */
    private final String _url;

    @Keep
    public IJobLinksUrlException(Exception e, String url) {
        super(e);
        // The url is stored as given, null included.
        _url=url;
    }

    @Keep
    public static IJobLinksUrlException get(IJob job) {
        return JobResultUtils.getJobResultAs(job, IJobLinksUrlException.class);
    }

    @Keep
    public String getUrl() {
        return _url;
    }
}
