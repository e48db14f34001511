/*
 * Finds and invokes methods through reflection, with a separate invocation path on devices
 * reporting SDK level 19. invokeOrNull is the entry point and returns null for a null method.
 * Otherwise it calls Method.invoke directly or, on level 19, first tries the native invokeNative
 * method of the Method class with arguments built by getArgs19. It falls back to Method.invoke
 * when that attempt throws an Exception.
 */
package pl.torvavik.base.common.utils.reflections;

import android.os.Build;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.classes.UtilsClassLoading;

@Keep
public class UtilsMethods {

    private static final String TAG_UTILS_METHODS = "U.REF.M";

    /**
     * Walks from the object's class up the superclass chain for a declared method with exactly
     * these parameter types and applies setAccessible to the first match. A null object or no
     * match throws NoSuchMethodException listing the name, parameter types and class.
     */
    @Deprecated
	@Keep
	public static final Method findMethod(Object object, String methodName, boolean setAccessible, Class<?>... parameterTypes) throws NoSuchMethodException {

		Class<?> clazz = (object != null) ? object.getClass() : null;

		while (clazz != null) {
			try {
				final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
				UtilsAccessible.setAccessible(method, setAccessible);
				return method;
			} catch (NoSuchMethodException e) {
				clazz = clazz.getSuperclass();
			}
		}
		throw new NoSuchMethodException(
				"Method " + methodName + " with parameters " + ((parameterTypes != null) ? Arrays.asList(parameterTypes) : null) +
						" not found in " + ((object != null) ? object.getClass() : null));
	}

	@Keep
	public static final String getName(Method m) {
		return (UtilsObjects.nonNull(m)) ? m.getName() : null;
	}

	// Parameter types of the native Method.invokeNative used on API 19
	@Keep
	private static final Class[] api19types = new Class[]{
			Object.class,
			Object[].class,
			Class.class,
			Class[].class,
			Class.class,
			int.class,
			boolean.class};

	@Keep
	public static Object invokeOrNull(Method method, Object receiver, Object[] args) throws InvocationTargetException, IllegalAccessException, NoClassDefFoundError {
        // Strict-debug logging of method name, thread and context class loader happens before the
        // null check, so it also runs for a null method.
        if(BaseLogger.get().isStrictDebugEnabled()) {
            String tName = Thread.currentThread().getName();
            ClassLoader cCL = Thread.currentThread().getContextClassLoader();
            BaseLogger.get().info(TAG_UTILS_METHODS,":invokeOrNull() M[{}] | T[{}] | CCL[{}]",getName(method),tName, UtilsClassLoading.toString(cCL));
        }
		if (method == null) {
			return null;
		} else {
			// Only exactly SDK level 19 takes the native path; every other level uses
			// Method.invoke.
			if (Build.VERSION.SDK_INT == 19) {
				return tryInvokeNative19(method, receiver, args);
			} else {
				return invokeOrNullInter(method, receiver, args);
			}
		}
	}

	@Keep
	public static Object invokeOrNullInter(Method method, Object receiver, Object[] args) throws InvocationTargetException, IllegalAccessException, NoClassDefFoundError {
		try {
			return (method != null) ? method.invoke(receiver, args) : null;
		} catch (Throwable thr) {
			throw thr;
		}
	}

	/**
	 * An Exception from the native path is logged and retried once through Method.invoke, while an
	 * Error such as NoClassDefFoundError skips the retry. Whatever escapes, including a failure of
	 * the retry, is logged by the outer catch and rethrown unchanged.
	 */
	@Keep
	public static Object tryInvokeNative19(Method method, Object receiver, Object[] args) throws InvocationTargetException, IllegalAccessException, NoClassDefFoundError {
		try {
			try {
				return invokeNative19Inter(method, receiver, args);
			} catch (Exception e) {
				String err = StackTraceInfo.getStackTraceString(e);
				BaseLogger.get().warn(TAG_UTILS_METHODS,":invokeNative19Inter() failed: {}",err);
				return invokeOrNullInter(method, receiver, args);
			}
		} catch (Throwable thr) {
			String err = StackTraceInfo.getStackTraceString(thr);
			BaseLogger.get().warn(TAG_UTILS_METHODS,":invokeNative19() failed: {}",err);
			throw thr;
		}
	}

	/**
	 * Looks up an accessible invokeNative with the api19types signature on the Method class
	 * hierarchy, then invokes it with method itself as receiver and the array from getArgs19 as
	 * arguments.
	 */
	@Keep
	public static Object invokeNative19Inter(Method method, Object receiver, Object[] args) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, NoClassDefFoundError {
		Object[] args19 = getArgs19(method, receiver, args);
		Method invokeNative = findMethod(method, "invokeNative", true, api19types);
		return invokeOrNullInter(invokeNative, method, args19);
	}

	/**
	 * Builds the invokeNative arguments in the exact order of api19types: receiver, call
	 * arguments, declaring class, parameter types, return type, the int obtained from
	 * ReflectionsBase for the name slot, and true. The array must line up with that signature
	 * position by position.
	 */
	@Keep
	private static Object[] getArgs19(Method method, Object receiver, Object[] args) {
		int slot = ReflectionsBase.getFromClassObjectFor(method, "slot", int.class);
		Class<?> declaringClass = method.getDeclaringClass();
		Class<?>[] params = method.getParameterTypes();
		Class<?> returnType = method.getReturnType();
		return new Object[]{
				receiver,
				args,
				declaringClass,
				params,
				returnType,
				slot,
				true};
	}
}
