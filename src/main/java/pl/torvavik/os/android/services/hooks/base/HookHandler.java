/*
 * Forwards each call made on a dynamic proxy either to an installed callback or directly to the
 * wrapped origin object, after logging the method name and the caller trace. The callback field is
 * read on every invoke, so a callback set later applies from the next call onward. The
 * query-local-interface handlers hand their own hook callback to instances of this class when
 * their proxy factory yields one.
 */
package pl.torvavik.os.android.services.hooks.base;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsMethods;
import pl.torvavik.os.android.services.hooks.InvocationTraceHandler;
import pl.torvavik.os.android.services.hooks.UtilsProxyHooks;

@Keep
public class HookHandler extends InvocationTraceHandler implements UtilsProxyHooks.IHook {

    private static final String TAG_HOOK_HANDLER = "PX.HH-O";
    /**
     * Log tag built once in the constructor: the fixed prefix joined to the descriptor by
     * AsciiStrings.STRING_SLASH.
     */
    private final String _descriptorTag;
    /**
     * Optional and not final; while it is null, every call goes straight to _origin.
     */
    private InvocationHandler _hookCallback;
    private final Object _origin;
    private final String _descriptor;

    @Keep
    public void setHookCallback(InvocationHandler _hookCallback) {
        this._hookCallback = _hookCallback;
    }

    /**
     * @param origin a mocked/original service binder instance
     * @param descriptor   descriptor
     */
    public HookHandler(Object origin, String descriptor) {
        this._origin = origin;
        this._descriptor = descriptor;
        this._descriptorTag = TAG_HOOK_HANDLER + AsciiStrings.STRING_SLASH + _descriptor;
    }

    /**
     * invoke override
     *
     * @param proxy  proxy object
     * @param method method
     * @param args   method arguments
     * @return result or null
     * @throws Throwable an exception thrown
     */
    @Override
    @Keep
    public final Object invoke(Object proxy, Method method, Object[] args) throws  Throwable {
        String methodName = UtilsMethods.getName(method);
        BaseLogger.get().info(_descriptorTag,":{}() called from: {}",methodName,getLogTrace());
        Object result = null;
        // The callback receives _origin in the proxy slot rather than the proxy itself, so it can
        // forward with method.invoke(_origin, args) without re-entering this handler. When a
        // callback is set, it fully replaces the call on the origin.
        if (UtilsObjects.nonNull(_hookCallback)) {
            result = _hookCallback.invoke(_origin,method,args);
        } else {
            result = invokeOnOrigin(method,args);
        }
        return result;
    }

    @Keep
    private Object invokeOnOrigin(Method method,Object[] args) throws InvocationTargetException,IllegalAccessException {
        // Reflective call on the real object; anything thrown here is not caught in invoke and
        // reaches the proxy caller.
        return UtilsMethods.invokeOrNull(method,_origin,args);
    }

    /**
     * returns associated descriptor
     *
     * @return associated descriptor
     */
    @Override
    public final String getDescriptor() {
        return _descriptor;
    }
}
