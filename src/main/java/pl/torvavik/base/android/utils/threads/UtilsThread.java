/*
 * Tells whether code runs on the main thread, and logs the current process, user and thread ids,
 * optionally running a Runnable after the log line.
 */
package pl.torvavik.base.android.utils.threads;

import android.os.Looper;
import android.support.annotation.Keep;
import android.util.Log;

/**
 * Mix of common use cases for threads
 */
@Keep
public class UtilsThread {

    @Keep
    public static boolean isCurrentThreadUiThread() {
        // Compares thread identity with the thread that owns the main Looper, so it also answers
        // on threads that have no Looper.
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }

    @Keep
    public static boolean isExecOnUiThread() {
        return isCurrentThreadUiThread();
    }

    @Keep
    public static void logProcess() {
        logProcess(null);
    }

    @Keep
    public static void logProcess(final String msg) {
        logProcessAndExec(msg, null,false);
    }

    @Keep
    public static void logProcessAndExec(final Runnable r) {
        logProcessAndExec(null,r);
    }

    @Keep
    public static void logProcessAndExec(final String msg, final Runnable r) {
        logProcessAndExec(msg,r,false);
    }

    @Keep
    public static void logProcessAndExec(final String msg , final Runnable r, boolean exec_async) {
        String nl = "PID:"+ android.os.Process.myPid() +
                " UID:"+ android.os.Process.myUid() +
                " TID:"+ android.os.Process.myTid();
        if(msg!=null) {
            nl=nl+" "+msg;
        }
        // Every call logs at info level under the tag EXEC.R, with msg appended after a space when
        // it is non-null.
        Log.i("EXEC.R",nl);
        // In the synchronous case any Throwable from r is caught and printed; with exec_async the
        // runnable runs on a new thread, so its failures are not caught here and the method
        // returns at once.
        try {
            if(r!=null) {
                if(exec_async) {
                    new Thread(r).start();
                } else {
                    r.run();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Keep
    public static boolean isLooperThreadAlive(Looper looper) {
        return   looper != null &&
                 looper.getThread() != null &&
                 looper.getThread().isAlive();
    }

    @Keep
    public static boolean isMainLooper() {
        // myLooper is null on a thread that never prepared a Looper, which gives false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
