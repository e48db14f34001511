package pl.torvavik.os.android.services.hooks;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;

import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Proxy invocation handler that can name the calls leading to the current invocation, for its
 * logs.
 */
@Keep
public abstract class InvocationTraceHandler implements InvocationHandler {

    private static final int TRACE_DEPTH = 10;

    /**
     * The last calls on the current thread's stack, as one log text.
     */
    @Keep
    protected String getLogTrace() {
        return StackTraceInfo.getLogTrace(TRACE_DEPTH);
    }
}
