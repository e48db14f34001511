/*
 * Null-tolerant extraction of a job's result, returned only when it is an instance of the
 * requested class.
 */
package pl.torvavik.os.job;

public class JobResultUtils {


    public static IJobResult getJobResult(IJob job) {
        return getJobResultAs(job,IJobResult.class);
    }


    public static <T extends IJobResult> T getJobResultAs(IJob job, Class<T> clazz) {
        IJobResult jobResult = job != null ? job.getResult() : null;
        return getJobResultAs(jobResult,clazz);
    }

    public static <T extends IJobResult> T getJobResultAs(IJobResult job, Class<T> clazz) {
        // A null job, a null class or an incompatible runtime class gives null instead of a
        // ClassCastException.
        return job != null
                && clazz != null
                && clazz.isAssignableFrom(job.getClass())
                ? (T) job
                : null;
    }
}
