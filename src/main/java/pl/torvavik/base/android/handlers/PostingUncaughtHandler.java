/*
 * Acts as an uncaught-exception handler that re-raises a crashing thread's exception on another
 * thread by posting a Runnable to a Handler. It passes the exception on to the previous default
 * handler when the post fails or rerouting is set. Nothing in the shown code sets reroute, so it
 * stays false and the previous handler runs only when posting did not succeed.
 */
package pl.torvavik.base.android.handlers;

import android.os.Handler;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.exception.ThreadException;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;

public class PostingUncaughtHandler implements Thread.UncaughtExceptionHandler {


    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * True when reroute is set or the post failed; for example, reroute false and post false gives
     * true.
     */
    public boolean rerouteToDefaultHandler(boolean postState) {
        return reroute || !postState;
    }

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private boolean reroute;
    private final Handler uiHandler;

    /**
     *
     * @param systemDefaultExHandler       system default handler
     * @param handler                      handler where to post message
     */
    public PostingUncaughtHandler(Thread.UncaughtExceptionHandler systemDefaultExHandler,
                                  Handler handler) {
        this.defaultHandler = systemDefaultExHandler;
        this.uiHandler = handler;
    }

    /**
     * posted starts false, so if logging or posting throws, the finally block still hands the
     * exception to the default handler. The Runnable wraps the original throwable with the
     * crashing thread's id and name and throws it on the handler's thread.
     */
    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        boolean posted=false;
        try {
            final int tid=android.os.Process.myTid();
            final String threadName=t.getName();

            getLogger().error("Crash while uncaught Exception in THREAD: ..."+threadName);

            // post returns false if the handler's looper is quitting; in that case the default
            // handler takes the exception.
            posted = uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLogger().error("... propagating background exception to the UI thread...");
                    throw new ThreadException(ex,tid,threadName);
                }
            });
        } finally {
            if(rerouteToDefaultHandler(posted)) {
                getLogger().error("... re-routing uncaught exception to default handler...");
                defaultHandler.uncaughtException(t, ex); //execute default as well
            }
            getLogger().debug("... exiting uncaught exception handler with post state: {}. ",posted);
        }
    }

    /**
     * Returns this handler only when it is installed as the process-wide default handler,
     * otherwise null.
     */
    @Nullable
    public static PostingUncaughtHandler get() {
        Thread.UncaughtExceptionHandler handler=Thread.getDefaultUncaughtExceptionHandler();
        return handler instanceof PostingUncaughtHandler ? (PostingUncaughtHandler)handler : null;
    }
}
