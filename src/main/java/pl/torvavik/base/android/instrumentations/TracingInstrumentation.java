package pl.torvavik.base.android.instrumentations;

import android.app.Instrumentation;
import android.os.Debug;
import android.support.annotation.Keep;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Instrumentation base that traces its hooks to the log, each under the tag the subclass gives in
 * {@link #getInstTag()}, and that stops to wait for a debugger when one is awaited.
 */
@Keep
public abstract class TracingInstrumentation extends Instrumentation {

    private static final String TAG_TRACE = "iInst.T";

    /**
     * Set to true by a developer session to make every traced hook wait for the debugger.
     */
    private static volatile boolean _waitForDebugger;

    private static volatile boolean _strictTimeDebugEnabled;

    @Keep
    public TracingInstrumentation() {
    }

    /**
     * @return the tag of the instrumentation class in the chain
     */
    @Keep
    protected String getInstTag() {
        return TAG_TRACE;
    }

    /**
     * Whether the root logger works in strict debug mode.
     */
    @Keep
    public static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Whether timings are traced (strict debug with timing switched on).
     */
    @Keep
    public static boolean isStrictTimeDebugEnabled() {
        return _strictTimeDebugEnabled && isStrictDebugEnabled();
    }

    @Keep
    public static void setStrictTimeDebugEnabled(boolean enabled) {
        _strictTimeDebugEnabled = enabled;
    }

    @Keep
    public static void setWaitForDebugger(boolean wait) {
        _waitForDebugger = wait;
    }

    /**
     * Logs the calling method under this instrumentation's tag and waits for the debugger if
     * one is awaited.
     */
    @Keep
    protected final void logAndCheckWaitForDebugger() {
        logAndCheckWaitForDebuggerInternal(getInstTag(), StackTraceInfo.getInvoking2NdMethodName());
    }

    /**
     * Logs the calling method under the given tag and waits for the debugger if one is awaited.
     */
    @Keep
    protected final void logAndCheckWaitForDebugger(String tag) {
        logAndCheckWaitForDebuggerInternal(tag, StackTraceInfo.getInvoking2NdMethodName());
    }

    /**
     * Logs the message under this instrumentation's tag and waits for the debugger if one is
     * awaited.
     */
    @Keep
    protected final void logMsgAndCheckWaitForDebugger(String msg) {
        logAndCheckWaitForDebuggerInternal(getInstTag(), msg);
    }

    private void logAndCheckWaitForDebuggerInternal(String tag, String what) {
        if (isStrictDebugEnabled()) {
            sd(tag, "{}:" + what);
        }
        if (_waitForDebugger && !Debug.isDebuggerConnected()) {
            w(tag, "waiting for debugger at " + what);
            Debug.waitForDebugger();
        }
    }

    /**
     * info log
     */
    @Keep
    protected final void id(String tag, String msg) {
        BaseLogger.get().info(tag, "{}:" + msg, tag);
    }

    /**
     * error log
     */
    @Keep
    protected final void e(String tag, String msg) {
        BaseLogger.get().error(tag, "{}:" + msg, tag);
    }

    /**
     * warning log
     */
    @Keep
    protected final void w(String tag, String msg) {
        BaseLogger.get().warn(tag, "{}:" + msg, tag);
    }

    /**
     * strict debug log, written only in strict debug mode
     */
    @Keep
    protected final void sd(String tag, String msg) {
        if (isStrictDebugEnabled()) {
            BaseLogger.get().debug(tag, "{}:" + msg, tag);
        }
    }
}
