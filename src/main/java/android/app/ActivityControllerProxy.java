package android.app;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Dynamic proxy of a hidden framework callback interface (e.g. IActivityController) loaded by
 * name: every call is logged and answered with the neutral value of its return type (true for
 * booleans, 0 for numbers, null for objects), so the system goes on as usual; asBinder gives a
 * binder of its own, which answers the system's calls across processes (the transaction codes of
 * the interface's Stub) the same way.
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
    public static Object get(final Class<?> iface) {
        if (iface == null || !iface.isInterface()) {
            return null;
        }
        final android.os.Binder binder = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                Method method = transactedMethod(iface, code);
                if (method == null) {
                    return super.onTransact(code, data, reply, flags);
                }
                DLogger.get().getRootLogger().debug("{}:onTransact() {}", TAG_ACP, method.getName());
                if (reply != null && (flags & FLAG_ONEWAY) == 0) {
                    reply.writeNoException();
                    writeNeutralValue(reply, method.getReturnType());
                }
                return true;
            }
        };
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

    /** The method of iface whose Stub.TRANSACTION_ code is the given one, or null. */
    private static Method transactedMethod(Class<?> iface, int code) {
        try {
            Class<?> stub = Class.forName(iface.getName() + "$Stub", false, iface.getClassLoader());
            for (Method method : iface.getMethods()) {
                try {
                    Field field = stub.getDeclaredField("TRANSACTION_" + method.getName());
                    field.setAccessible(true);
                    if (field.getInt(null) == code) {
                        return method;
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // not a call of the Stub (asBinder)
                }
            }
        } catch (ClassNotFoundException e) {
            // no Stub
        }
        return null;
    }

    /** Writes the neutral value of the type as an AIDL reply holds it; objects write nothing, read as null. */
    private static void writeNeutralValue(Parcel reply, Class<?> type) {
        if (type == long.class) {
            reply.writeLong(0L);
        } else if (type == float.class) {
            reply.writeFloat(0f);
        } else if (type == double.class) {
            reply.writeDouble(0d);
        } else if (type == boolean.class) {
            reply.writeInt(1);
        } else if (type.isPrimitive() && type != void.class) {
            reply.writeInt(0);
        }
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
