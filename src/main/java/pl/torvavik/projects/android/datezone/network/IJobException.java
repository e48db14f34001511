/*
 * Abstract job result that carries the exception a job ended with. Subclasses supply an error code
 * chosen from BaseErrorCodes, and get extracts a job's result as this type through JobResultUtils.
 */
package pl.torvavik.projects.android.datezone.network;

import android.support.annotation.Keep;

import pl.torvavik.os.job.IJob;
import pl.torvavik.os.job.IJobResult;
import pl.torvavik.os.job.JobResultUtils;

@Keep
public abstract class IJobException implements IJobResult<Exception> {
    private final Exception _exception;

    @Keep
    public @interface BaseErrorCodes{
        int ERROR_UNKNOWN = 0;
        int ERROR_GENERIC = 1;
        int ERROR_RESOURCE_UNAVAILABLE = 10;
        int ERROR_DNS_UNAVAILABLE = 100;
        int ERROR_WEB_SERVER_UNAVAILABLE = 200;
    }

    public IJobException(Exception e) {
        _exception = e;
    }


    @Keep
    public static IJobException get(IJob job) {
        return JobResultUtils.getJobResultAs(job, IJobException.class);
    }

    @Override
    public Exception getResult() {
        return _exception;
    }

    /**
     * Each subclass picks the code; IJobExceptionBase returns ERROR_UNKNOWN.
     */
    public abstract int getErrorCode();
}
