package android.app;

import android.support.annotation.Keep;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Dynamic proxy of a hidden framework callback interface (e.g. IActivityController) loaded by
 * name: every call is logged and answered with the neutral value of its return type (true for
 * booleans, 0 for numbers, null for objects), so the system goes on as usual; asBinder gives a
 * binder of its own.
 */
@Keep
public final class ActivityControllerProxy {

    private static final String TAG_ACP = "A.CTRL.P";

    private ActivityControllerProxy() {
    }

    /**
     * @param iface the interface, may be null
     * @return the proxy, or null for a null (or non-interface) class
     */
    @Keep
    public static Object get(Class<?> iface) {
        if (iface == null || !iface.isInterface()) {
            return null;
        }
        final android.os.Binder binder = new android.os.Binder();
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if ("asBinder".equals(name)) {
                    return binder;
                }
                if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(name)) {
                    return args != null && args.length == 1 && proxy == args[0];
                }
                if ("toString".equals(name)) {
                    return "ActivityControllerProxy@" + Integer.toHexString(System.identityHashCode(proxy));
                }
                DLogger.get().getRootLogger().debug("{}:invoke() {}", TAG_ACP, name);
                return neutralValue(method.getReturnType());
            }
        });
    }

    private static Object neutralValue(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.TRUE;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == char.class) {
            return (char) 0;
        }
        return null;
    }
}
