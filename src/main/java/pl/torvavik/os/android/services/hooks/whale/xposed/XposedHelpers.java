/*
 * Turns a class, an optional name and a varargs list ending in a callback into a member lookup,
 * then hands the member to XposedBridge.hookMethod. getCallback takes the last element, and
 * getParameterTypes flattens the others into one Class array. For example, (String.class, new
 * Class[]{int.class}, cb) resolves the member taking (String, int). Lookups see only members the
 * class itself declares and make them accessible. A miss becomes NoSuchMethodError.
 */
package pl.torvavik.os.android.services.hooks.whale.xposed;

import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the member declared exactly in a class and hooks it. The last argument is the callback;
 * the ones before it are parameter types, given one by one or as Class arrays.
 */
@Keep
public final class XposedHelpers {

    private XposedHelpers() {
    }

    @Keep
    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        // The callback is checked before the types. A missing or wrong last element fails here,
        // which also ensures the array is non-empty before getParameterTypes reads it.
        XC_MethodHook callback = getCallback(parameterTypesAndCallback);
        Class<?>[] types = getParameterTypes(parameterTypesAndCallback);
        return XposedBridge.hookMethod(findMethodExact(clazz, methodName, types), callback);
    }

    @Keep
    public static XC_MethodHook.Unhook findAndHookConstructor(Class<?> clazz, Object... parameterTypesAndCallback) {
        XC_MethodHook callback = getCallback(parameterTypesAndCallback);
        Class<?>[] types = getParameterTypes(parameterTypesAndCallback);
        return XposedBridge.hookMethod(findConstructorExact(clazz, types), callback);
    }

    /**
     * @throws NoSuchMethodError naming "class#method(types)#exact" when the class itself does not
     * declare it
     */
    @Keep
    public static Method findMethodExact(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // Makes a private or otherwise inaccessible method usable through reflection.
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName + Arrays.toString(parameterTypes) + "#exact");
        }
    }

    @Keep
    public static Constructor<?> findConstructorExact(Class<?> clazz, Class<?>... parameterTypes) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
            // Same reason as for methods: non-public constructors become reflectively usable.
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#<init>" + Arrays.toString(parameterTypes) + "#exact");
        }
    }

    private static XC_MethodHook getCallback(Object[] parameterTypesAndCallback) {
        Object last = parameterTypesAndCallback != null && parameterTypesAndCallback.length > 0
                ? parameterTypesAndCallback[parameterTypesAndCallback.length - 1] : null;
        if (!(last instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        return (XC_MethodHook) last;
    }

    private static Class<?>[] getParameterTypes(Object[] parameterTypesAndCallback) {
        List<Class<?>> types = new ArrayList<>();
        // Stops before the last element, which is the callback. For example, (int.class, cb) gives
        // [int], and (cb) alone gives an empty array, which finds the no-argument member.
        for (int i = 0; i < parameterTypesAndCallback.length - 1; i++) {
            Object type = parameterTypesAndCallback[i];
            if (type instanceof Class) {
                types.add((Class<?>) type);
            } else if (type instanceof Class[]) {
                types.addAll(Arrays.asList((Class<?>[]) type));
            } else {
                // A null element is rejected here as well, because it is neither a Class nor a
                // Class[].
                throw new IllegalArgumentException("parameter type must be a Class or Class[]: " + type);
            }
        }
        return types.toArray(new Class<?>[0]);
    }
}
