/*
 * Keeps a map from each hooked Method or Constructor to its list of callbacks and runs those
 * callbacks whenever the native engine routes a call to handleHookedMethod. hookMethod adds a
 * callback, and the first callback on a member loads the engine and installs the native redirect.
 * Each call copies the member's current callbacks and passes one MethodHookParam through the
 * before phase, the original code and the after phase. unhookMethod only shrinks the list. The map
 * is guarded by locking on itself, and each list is a CopyOnWriteArrayList, so a call in progress
 * works on a fixed snapshot.
 */
package pl.torvavik.os.android.services.hooks.whale.xposed;

import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.torvavik.base.common.logger.BaseLogger;

/**
 * Keeps the callbacks of each hooked member and runs them around its calls. The redirection of a
 * member's calls to {@link #handleHookedMethod} is done by the native whale engine (library
 * "whale"); without it hooking fails with UnsupportedOperationException.
 */
@Keep
public final class XposedBridge {

    private static final String TAG = "XPB";
    /**
     * HashMap is not thread-safe, so every access locks on the map. No entry is ever removed, so a
     * member stays in the map after unhooking, possibly with an empty list.
     */
    private static final Map<Member, CopyOnWriteArrayList<XC_MethodHook>> _callbacks = new HashMap<>();
    /**
     * Null means not yet tried, true means loaded and false means failed. A failure is cached, so
     * loadLibrary is not retried and every later hook attempt throws at once.
     */
    private static Boolean _engineLoaded;

    private XposedBridge() {
    }

    /**
     * Synchronized on the class so that two threads hooking at the same time cannot both call
     * loadLibrary.
     */
    private static synchronized void ensureEngine() {
        if (_engineLoaded == null) {
            try {
                System.loadLibrary("whale");
                _engineLoaded = true;
            } catch (Throwable t) {
                BaseLogger.get().warn(TAG, ":ensureEngine() whale engine unavailable - {}", t.getMessage());
                _engineLoaded = false;
            }
        }
        // The first failed attempt also reaches this line, so its caller gets the exception right
        // after the warning is logged.
        if (!_engineLoaded) {
            throw new UnsupportedOperationException("whale hooking engine is not available on this runtime");
        }
    }

    /**
     * Hooks one method or constructor; the first callback for a member installs the redirect.
     */
    @Keep
    public static XC_MethodHook.Unhook hookMethod(Member hookMethod, XC_MethodHook callback) {
        if (!(hookMethod instanceof Method) && !(hookMethod instanceof Constructor)) {
            throw new IllegalArgumentException("Only methods and constructors can be hooked: " + hookMethod);
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        // Set under the lock, so only one thread sees the member's list missing and installs the
        // native redirect. The native call itself runs after the lock is released.
        boolean install;
        synchronized (_callbacks) {
            CopyOnWriteArrayList<XC_MethodHook> callbacks = _callbacks.get(hookMethod);
            install = callbacks == null;
            if (install) {
                // Runs before the map entry is created. If the engine is missing, the exception
                // leaves no empty entry behind that would make a later attempt skip the native
                // install.
                ensureEngine();
                callbacks = new CopyOnWriteArrayList<>();
                _callbacks.put(hookMethod, callbacks);
            }
            // Hooking the same callback twice on a member keeps a single entry, but each call
            // still returns a new Unhook.
            callbacks.addIfAbsent(callback);
        }
        if (install) {
            hookMethodNative(hookMethod);
        }
        // Inner-class creation binds the Unhook to this callback, which is why getCallback can
        // return it.
        return callback.new Unhook(hookMethod);
    }

    @Keep
    public static Set<XC_MethodHook.Unhook> hookAllConstructors(Class<?> hookClass, XC_MethodHook callback) {
        Set<XC_MethodHook.Unhook> unhooks = new HashSet<>();
        // Covers only the constructors this class declares, not those of superclasses. If one hook
        // throws partway through, the constructors hooked before it stay hooked.
        for (Constructor<?> constructor : hookClass.getDeclaredConstructors()) {
            unhooks.add(hookMethod(constructor, callback));
        }
        return unhooks;
    }

    @Keep
    public static Set<XC_MethodHook.Unhook> hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        Set<XC_MethodHook.Unhook> unhooks = new HashSet<>();
        // Declared methods include private ones and exclude inherited ones. Every overload with
        // the name is hooked, and a name with no match gives an empty set.
        for (Method method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                unhooks.add(hookMethod(method, callback));
            }
        }
        return unhooks;
    }

    /**
     * Removes the callback; the member keeps its redirect, which then only calls the original.
     */
    @Keep
    public static void unhookMethod(Member hookMethod, XC_MethodHook callback) {
        // Removal goes through the callback's equals. The native redirect stays, so later calls
        // still pass through handleHookedMethod.
        synchronized (_callbacks) {
            CopyOnWriteArrayList<XC_MethodHook> callbacks = _callbacks.get(hookMethod);
            if (callbacks != null) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Entry the engine calls instead of a hooked member: the before callbacks, the original
     * (unless a callback set a result), then the after callbacks in reverse order.
     */
    @Keep
    static Object handleHookedMethod(Member method, Object thisObject, Object[] args) throws Throwable {
        CopyOnWriteArrayList<XC_MethodHook> callbacks;
        // The lock covers only the lookup. The toArray snapshot below keeps callbacks added or
        // removed during this call from affecting it.
        synchronized (_callbacks) {
            callbacks = _callbacks.get(method);
        }
        Object[] snapshot = callbacks != null ? callbacks.toArray() : new Object[0];
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        // Counts how many before callbacks were run, so that exactly those get their after
        // callback, in reverse order. For example, with three callbacks where the second sets a
        // result, before ends at 2, the original is skipped, and the after callbacks run at index
        // 1 and then 0.
        int before = 0;
        for (; before < snapshot.length; before++) {
            try {
                ((XC_MethodHook) snapshot[before]).beforeHookedMethod(param);
            } catch (Throwable t) {
                BaseLogger.get().warn(TAG, ":handleHookedMethod() before callback failed - {}", t.getMessage());
                // A throwing before callback loses any result or throwable it set. Clearing
                // returnEarly lets the original still run, and because the loop continues, that
                // callback's after callback still runs.
                param.setResult(null);
                param.returnEarly = false;
                continue;
            }
            if (param.returnEarly) {
                before++;
                break;
            }
        }
        if (!param.returnEarly) {
            try {
                // Passes param.args rather than args, so a before callback can replace the
                // arguments the original receives.
                param.setResult(invokeOriginalMethod(method, thisObject, param.args));
            } catch (InvocationTargetException e) {
                // Only the target's own exception is unwrapped and handed to the after callbacks.
                // IllegalAccessException or an engine exception leaves this method at once,
                // without running any after callback.
                param.setThrowable(e.getCause());
            }
        }
        for (int after = before - 1; after >= 0; after--) {
            // The outcome is saved before each after callback, so a callback that throws has its
            // partial change rolled back.
            Object lastResult = param.getResult();
            Throwable lastThrowable = param.getThrowable();
            try {
                ((XC_MethodHook) snapshot[after]).afterHookedMethod(param);
            } catch (Throwable t) {
                BaseLogger.get().warn(TAG, ":handleHookedMethod() after callback failed - {}", t.getMessage());
                if (lastThrowable == null) {
                    param.setResult(lastResult);
                } else {
                    param.setThrowable(lastThrowable);
                }
            }
        }
        return param.getResultOrThrowable();
    }

    /**
     * Calls the member's original code, bypassing the hook.
     */
    @Keep
    public static Object invokeOriginalMethod(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        // Checks the engine first, so a runtime without it gets UnsupportedOperationException
        // rather than a failed native link.
        ensureEngine();
        return invokeOriginalMethodNative(method, thisObject, args);
    }

    private static native void hookMethodNative(Member method);

    private static native Object invokeOriginalMethodNative(Member method, Object thisObject, Object[] args)
            throws IllegalAccessException, InvocationTargetException;
}
