/*
 * Follows the same dispatch as the plain query-local-interface handler, but builds its returned
 * proxies with the IBinder variant of the pair factory. A readable interface name in args[0] of
 * queryLocalInterface produces a new interface proxy whose HookHandler inherits this handler's
 * _hookCallback. All other calls, and unreadable queries, go to _hookQueryCallback, or to _origin
 * when that is null. The log tag prefix is the same "PX.HH-QLI" as the plain handler's, so the two
 * are told apart only by the descriptor.
 */
package pl.torvavik.os.android.services.hooks.base;

import android.os.IInterface;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsMethods;
import pl.torvavik.os.android.services.hooks.InvocationTraceHandler;
import pl.torvavik.os.android.services.hooks.UtilsProxyHooks;

/**
 * QueryLocalInterface without sophisticated setups for queryLocalInterface method when
 * hooked service is binder/ibinder or comes with IBinder as only argument
 */
@Keep
public class QueryLocalInterfaceWithIBinderHookHandler extends InvocationTraceHandler implements InvocationHandler,
        UtilsProxyHooks.IQueryLocalIfaceHook {

    private static final String TAG_HOOK_QLI_HANDLER = "PX.HH-QLI";
    private static final String METHOD_queryLocalInterface = "queryLocalInterface";
    /**
     * Prefix and descriptor joined by AsciiStrings.STRING_SLASH; it is set once and used for every
     * log line.
     */
    private final String _descriptorTag;
    /**
     * Not called here; it is handed on to each HookHandler created in queryLocalInterface.
     */
    private InvocationHandler _hookCallback;
    /**
     * Target of every call that is not a successful queryLocalInterface; null sends those calls to
     * _origin.
     */
    private InvocationHandler _hookQueryCallback;
    private Object _origin;
    private final String _descriptor;
    /**
     * Passed to the IBinder pair factory on each query; the constructor stores the array reference
     * as given.
     */
    private final Class<?>[] _queryLocalInterfaces;

    @Keep
    public void setHookCallback(InvocationHandler _hookCallback) {
        this._hookCallback = _hookCallback;
    }

    @Keep
    public void setHookQueryCallback(InvocationHandler _hookQueryCallback) {
        this._hookQueryCallback = _hookQueryCallback;
    }

    /**
     * constructor with params
     * @param origin a mocked/original service instance
     * @param queryInterfaces list of classes
     * @param descriptor a descritor
     */
    @Keep
    public QueryLocalInterfaceWithIBinderHookHandler(Object origin, Class<?>[] queryInterfaces, String descriptor) {
        this._origin = origin;
        this._queryLocalInterfaces = queryInterfaces;
        this._descriptor = descriptor;
        this._descriptorTag = TAG_HOOK_QLI_HANDLER + AsciiStrings.STRING_SLASH + _descriptor;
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
        // A String switch on null would throw NullPointerException, so a null name is routed to
        // default under the label "null".
        switch (methodName != null ? methodName : "null") {
            case METHOD_queryLocalInterface:
                    // The queried name comes from the first argument; if it yields null, no proxy
                    // is created.
                    String interfaceName = UtilsArrays.getAtMixedSafe(args,0,String.class);
                    if (UtilsObjects.nonNull(interfaceName)) {
                        BaseLogger.get().info(_descriptorTag,":{}() queried IInterface[{}] while IInterfaceProxy[{}] - returning new local impl proxy",methodName,interfaceName,getDescriptor());
                        result = queryLocalInterface(interfaceName);
                        break;
                    } else {
                        // No break follows, so execution falls through to default and the query is
                        // answered by the query callback or the origin.
                        BaseLogger.get().warn(_descriptorTag,":{}() queried IInterface[{}] while IInterfaceProxy[{}] - failed to return local impl proxy falling to origin",methodName,interfaceName,getDescriptor());
                    }
            // lets not check and continue
            default:
                // Catching InstantiationError covers both a missing query callback and the same
                // error thrown from inside the callback; either way the call is repeated on
                // _origin.
                try {
                    result = invokeOnQueryCallback(method,args);
                } catch (InstantiationError e) {
                    // we cant instantiate anything for now
                    result = invokeOnOrigin(method,args);
                }
            break;
        }
        return result;
    }

    @Keep
    private Object invokeOnQueryCallback(Method method,Object[] args) throws  Throwable {
        // Raises the error that invoke's catch turns into a fallback call on _origin.
        if (!UtilsObjects.nonNull(_hookQueryCallback)) {
            throw new InstantiationError("no query interface hook callback present!");
        }
        return _hookQueryCallback.invoke(_origin,method,args);
    }

    @Keep
    private Object invokeOnOrigin(Method method,Object[] args) throws InvocationTargetException,IllegalAccessException {
        // Reflective call on the wrapped object; exceptions pass through invoke uncaught.
        return UtilsMethods.invokeOrNull(method,_origin,args);
    }

    /**
     * returns new proxy interposed with underlying interfaces, with hook callback rebound to it
     *
     * @param interfaceName an interface name
     * @return new proxy interposed with underlying interfaces
     */
    @Override
    public
    @Keep
    final IInterface queryLocalInterface(String interfaceName) {
        // A new pair is requested from the IBinder variant on every query; the key is the
        // interface proxy and the value its hook.
        Map.Entry<Object, UtilsProxyHooks.IHook> objIHookProxyPair = UtilsProxyHooks.createPairIInterfaceHookProxyIInterfaceIBinder(_origin, _queryLocalInterfaces, getDescriptor());
        Object retIInterfaceP = objIHookProxyPair.getKey();
        UtilsProxyHooks.IHook retInvIHookP = objIHookProxyPair.getValue();
        HookHandler retHookHandlerP = UtilsObjects.aS(retInvIHookP,HookHandler.class);
        // The callback is copied only into a non-null HookHandler and only at this moment, so a
        // later setHookCallback does not affect proxies already handed out.
        if (UtilsObjects.nonNull(retHookHandlerP)) {
            retHookHandlerP.setHookCallback(_hookCallback);
        }
        // Throws ClassCastException if the key does not implement IInterface.
        return (IInterface) retIInterfaceP;
    }

    /**
     * returns associated descriptor
     *
     * @return associated descriptor
     */
    @Override
    @Keep
    public final String getDescriptor() {
        return _descriptor;
    }
}
