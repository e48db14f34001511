/*
 * Intercepts calls on a proxied service object and treats queryLocalInterface specially. When an
 * interface name can be read from the first argument, it answers with a fresh interface proxy
 * built over _origin and _queryLocalInterfaces, and that proxy's HookHandler is given this
 * handler's _hookCallback. Every other call, and any queryLocalInterface whose name cannot be
 * read, goes to _hookQueryCallback, or to _origin when no query callback is set. The two callbacks
 * play different roles: _hookQueryCallback serves calls on this proxy, while _hookCallback is only
 * passed on to the proxies this handler creates.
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
 * QueryLocalInterface with sophisticated setups for queryLocalInterface method
 */

@Keep
public class QueryLocalInterfaceHookHandler extends InvocationTraceHandler implements UtilsProxyHooks.IQueryLocalIfaceHook {

    private static final String TAG_HOOK_QLI_HANDLER = "PX.HH-QLI";
    private static final String METHOD_queryLocalInterface = "queryLocalInterface";
    private static final String METHOD_transact = "transact";
    private final String _descriptorTag;
    /**
     * Never invoked by this handler; its current value is copied into the HookHandler of each
     * proxy that queryLocalInterface returns.
     */
    private InvocationHandler _hookCallback;
    /**
     * Serves every call except a successful queryLocalInterface; while it is null, those calls
     * fall back to _origin.
     */
    private InvocationHandler _hookQueryCallback;
    private Object _origin;
    private final String _descriptor;
    /**
     * Interface set given to the proxy factory on every queryLocalInterface call; the constructor
     * stores the array reference as passed.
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
     * @param origin            a mocked/original service instance
     * @param queryInterfaces   interfaces to be interpolated on queryLocalInterface method
     * @param descriptor        descriptor
     */
    @Keep
    public QueryLocalInterfaceHookHandler(Object origin, Class<?>[] queryInterfaces, String descriptor) {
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
        // A switch on a null String throws NullPointerException, so a null method name is mapped
        // to "null" and handled by the default branch.
        switch (methodName != null ? methodName : "null") {
            case METHOD_queryLocalInterface:
                    // Reads the queried interface name from args[0]; a null result means no local
                    // proxy is built.
                    String interfaceName = UtilsArrays.getAtMixedSafe(args,0,String.class);
                    if (UtilsObjects.nonNull(interfaceName)) {
                        BaseLogger.get().info(_descriptorTag,":{}() queried IInterface[{}] while IInterfaceProxy[{}] - returning new local impl proxy",methodName,interfaceName,getDescriptor());
                        result = queryLocalInterface(interfaceName);
                        break;
                    } else {
                        // This branch has no break, so control falls through into default and the
                        // query is served by the query callback, or by the origin.
                        BaseLogger.get().warn(_descriptorTag,":{}() queried IInterface[{}] while IInterfaceProxy[{}] - failed to return local impl proxy falling to origin",methodName,interfaceName,getDescriptor());
                    }
            // lets not check and continue
            default:
                // Any InstantiationError is caught here and the call is retried on _origin. That
                // covers the one raised for a missing query callback as well as one thrown by the
                // callback itself.
                try {
                    result = invokeOnQueryCallback(method, args);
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
        // The missing callback is signalled with an InstantiationError, which invoke catches in
        // order to route the call to _origin.
        if (!UtilsObjects.nonNull(_hookQueryCallback)) {
            throw new InstantiationError("no query interface hook callback present!");
        }
        return _hookQueryCallback.invoke(_origin,method,args);
    }

    @Keep
    private Object invokeOnOrigin(Method method,Object[] args) throws InvocationTargetException,IllegalAccessException {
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
        // The pair is requested anew on each query from _origin, the configured interfaces and
        // this descriptor; the key is the interface proxy and the value is its hook.
        Map.Entry<Object, UtilsProxyHooks.IHook> objIHookProxyPair = UtilsProxyHooks.createPairIInterfaceHookProxyIInterface(_origin, _queryLocalInterfaces, getDescriptor());
        Object retIInterfaceP = objIHookProxyPair.getKey();
        UtilsProxyHooks.IHook retInvIHookP = objIHookProxyPair.getValue();
        HookHandler retHookHandlerP = UtilsObjects.aS(retInvIHookP,HookHandler.class);
        // Only a non-null HookHandler receives the callback. The value is copied at query time, so
        // a later setHookCallback does not reach proxies that were already returned.
        if (UtilsObjects.nonNull(retHookHandlerP)) {
            retHookHandlerP.setHookCallback(_hookCallback);
        }
        // The cast throws ClassCastException if the factory's key does not implement IInterface.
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
