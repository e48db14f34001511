package pl.torvavik.base.common.utils.threads;

import android.support.annotation.Keep;

/**
 * Thread identity for logs (plain Java; the Android looper checks are in
 * pl.torvavik.base.android.utils.threads.UtilsThread).
 */
@Keep
public class UtilsThread {

    /**
     * -1 for null.
     */
    @Keep
    public static long getThreadId(Thread thread) {
        return thread != null ? thread.getId() : -1L;
    }

    @Keep
    public static String getThreadName(Thread thread) {
        return thread != null ? thread.getName() : null;
    }

    /**
     * "name/id" of the current thread, e.g. "main/1".
     */
    @Keep
    public static String getThreadIdentCurrent() {
        Thread current = Thread.currentThread();
        return getThreadName(current) + "/" + getThreadId(current);
    }
}
