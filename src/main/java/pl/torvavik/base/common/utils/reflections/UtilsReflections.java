package pl.torvavik.base.common.utils.reflections;

import android.support.annotation.Keep;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.annotations.Search;
import pl.torvavik.base.common.logger.BaseLogger;

/**
 * Class loading, instantiation, method invocation and field access through reflection.
 * <p>
 * "StackClassLoader" is the loader of the class that called into this class (found on the
 * current thread's stack); "Closest" falls back to the thread's context class loader and then to
 * the loader of this class. Methods ending in OrNull return null instead of throwing, and log the
 * failure when asked to warn.
 */
@Keep
@SuppressWarnings({"unused", "unchecked"})
public class UtilsReflections {

    private static final String TAG_UTILS_REF = "U.REF";

    // class loading

    /**
     * Loads the class with the given loader (or this class's loader when null), without
     * initializing it; the caller states the type it expects (unchecked).
     */
    @Keep
    public static <T> Class<T> loadClassOrNull(ClassLoader classLoader, String className, boolean warn) {
        ClassLoader loader = classLoader != null ? classLoader : UtilsReflections.class.getClassLoader();
        try {
            return (Class<T>) loader.loadClass(className);
        } catch (ClassNotFoundException | LinkageError e) {
            if (warn) {
                BaseLogger.get().warn(TAG_UTILS_REF, ":loadClassOrNull() {} not loaded by {}: {}",
                        new Object[]{className, loader, e});
            }
            return null;
        }
    }

    /**
     * Class.forName through the given loader; a null loader gives the bootstrap one (and a warning
     * when warnNullLoader).
     */
    @Keep
    public static Class<?> getClassForNameViaClassLoader(String className, boolean initialize,
                                                         ClassLoader classLoader, boolean warnNullLoader)
            throws ClassNotFoundException {
        if (classLoader == null && warnNullLoader) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":getClassForNameViaClassLoader() null loader for {}", className);
        }
        return Class.forName(className, initialize, classLoader);
    }

    @Keep
    public static Class<?> getClassForNameViaClassLoaderOrNull(String className, boolean initialize,
                                                               ClassLoader classLoader) {
        try {
            return getClassForNameViaClassLoader(className, initialize, classLoader, false);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Class.forName(className, initialize, classLoader) called reflectively, as a class loader
     * does for its own lookups.
     *
     * @param caller when classLoader is null, its loader is used (this class's loader when caller
     *               is null too)
     */
    @Keep
    public static Class<?> invokeClassLoaderClassForName(String className, ClassLoader classLoader,
                                                         Class<?> caller, boolean initialize)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ClassLoader loader = classLoader != null ? classLoader
                : (caller != null ? caller.getClassLoader() : UtilsReflections.class.getClassLoader());
        Method forName = Class.class.getMethod("forName", String.class, boolean.class, ClassLoader.class);
        return (Class<?>) forName.invoke(null, className, initialize, loader);
    }

    /**
     * The class when the loader has already loaded it (ClassLoader.findLoadedClass), else null.
     */
    @Keep
    public static Class<?> findLoadedClassViaVMClassLoader(ClassLoader loader, String className) {
        if (loader == null || className == null) {
            return null;
        }
        try {
            Method m = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            m.setAccessible(true);
            return (Class<?>) m.invoke(loader, className);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * The loader of the first class on the current stack that is outside this class (and outside
     * java.lang.Thread), or null when none can be loaded.
     */
    private static ClassLoader getStackClassLoaderOrNull() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        ClassLoader own = UtilsReflections.class.getClassLoader();
        for (StackTraceElement element : stack) {
            String cn = element.getClassName();
            if (cn.equals(UtilsReflections.class.getName()) || cn.startsWith("java.lang.Thread")
                    || cn.startsWith("dalvik.system.VMStack")) {
                continue;
            }
            // The class is on the stack, so it is loaded already: this only looks it up.
            Class<?> c = getClassForNameViaClassLoaderOrNull(cn, false, own);
            if (c == null) {
                ClassLoader ccl = Thread.currentThread().getContextClassLoader();
                c = ccl != null ? getClassForNameViaClassLoaderOrNull(cn, false, ccl) : null;
            }
            if (c != null) {
                return c.getClassLoader();
            }
        }
        return null;
    }

    @Keep
    public static Class<?> getClassForNameViaStackClassLoaderOrNull(String className, boolean initialize) {
        ClassLoader stackLoader = getStackClassLoaderOrNull();
        return stackLoader != null ? getClassForNameViaClassLoaderOrNull(className, initialize, stackLoader) : null;
    }

    @Keep
    public static Class<?> getClassViaStackLoaderOrNull(String className) {
        return getClassForNameViaStackClassLoaderOrNull(className, false);
    }

    /**
     * Tries the stack loader, then the thread's context loader, then the loader of this class.
     *
     * @throws ClassNotFoundException when none of them has the class
     */
    @Keep
    public static Class<?> getClassForNameViaStackClassOrClosestLoader(String className, boolean initialize)
            throws ClassNotFoundException {
        Class<?> c = getClassForNameViaStackClassLoaderOrNull(className, initialize);
        if (c == null) {
            ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            if (ccl != null) {
                c = getClassForNameViaClassLoaderOrNull(className, initialize, ccl);
            }
        }
        if (c == null) {
            c = Class.forName(className, initialize, UtilsReflections.class.getClassLoader());
        }
        return c;
    }

    @Keep
    public static Class<?> getClassForNameViaStackClassLoaderOrClosestOrNull(String className, boolean initialize) {
        if (className == null) {
            return null;
        }
        try {
            return getClassForNameViaStackClassOrClosestLoader(className, initialize);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @Keep
    public static Class<?> getClassForNameViaStackClassLoaderOrClosestOrNull(String className) {
        return getClassForNameViaStackClassLoaderOrClosestOrNull(className, false);
    }

    // instantiation

    @Keep
    public static <T> T instantiate(Class<T> clazz) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return instantiate(clazz, new Class[0], new Object[0]);
    }

    /**
     * Calls the declared (also non-public) constructor with exactly these parameter types.
     */
    @Keep
    public static <T> T instantiate(Class<T> clazz, Class[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor<T> constructor = clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    @Keep
    public static <T> T instantiateOrNull(Class<T> clazz, Class[] parameterTypes, Object[] args, boolean warn) {
        if (clazz == null) {
            return null;
        }
        try {
            return instantiate(clazz, parameterTypes, args);
        } catch (Exception | LinkageError e) {
            if (warn) {
                BaseLogger.get().warn(TAG_UTILS_REF, ":instantiateOrNull() {} failed: {}", new Object[]{clazz, e});
            }
            return null;
        }
    }

    /**
     * Instantiates through the first constructor whose every parameter type is a key of
     * typeValues (the "default positions"), passing the mapped values in parameter order.
     */
    @Keep
    public static <T> T instantiateDefPos(Class<T> clazz, Map<Class, Object> typeValues)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 0 || !typeValues.keySet().containsAll(Arrays.asList(types))) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = typeValues.get(types[i]);
            }
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        }
        throw new NoSuchMethodException("No constructor of " + clazz + " takes only " + typeValues.keySet());
    }

    /**
     * The at-th constructor (in declaration order) that accepts params, or null.
     */
    @Keep
    public static <T> Constructor<T> getConstructorAt(Class<T> clazz, Object[] params, int at) {
        if (clazz == null) {
            return null;
        }
        int found = 0;
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (isApplicable(constructor.getParameterTypes(), params)) {
                if (found++ == at) {
                    constructor.setAccessible(true);
                    return (Constructor<T>) constructor;
                }
            }
        }
        return null;
    }

    // methods

    @Keep
    public static Method[] getDeclaredMethods(Class<?> clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (clazz == null) {
            throw new NoSuchMethodException("null class");
        }
        return clazz.getDeclaredMethods();
    }

    /**
     * Invokes the method on target.
     *
     * @param declared true: the method is looked up among the declared (also hidden) methods of
     *                 target's class and its superclasses and made accessible; false: among the
     *                 public methods
     */
    @Keep
    public static Object invokeMethod(boolean declared, String methodName, Object target,
                                      Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (target == null) {
            throw new NoSuchMethodException(methodName + " on null target");
        }
        Method method = declared ? UtilsMethods.findMethod(target, methodName, true, parameterTypes)
                : target.getClass().getMethod(methodName, parameterTypes);
        return method.invoke(target, args);
    }

    /**
     * {@link #invokeMethod(boolean, String, Object, Class[], Object[])} with the declared lookup,
     * false on any failure.
     */
    @Keep
    public static boolean invokedMethodRecursive(String methodName, Object target, Class<?>[] parameterTypes,
                                                 Object[] args) {
        try {
            invokeMethod(true, methodName, target, parameterTypes, args);
            return true;
        } catch (Exception e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":invokedMethodRecursive() {} failed: {}", new Object[]{methodName, e});
            return false;
        }
    }

    /**
     * Invokes and returns the result as the (boxed) returningType; boolean.class gives a Boolean.
     */
    @Keep
    public static <T> T invokeMethodForPrimitive(Class<T> returningType, String methodName, Object target,
                                                 Class[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Object result = invokeMethod(true, methodName, target, parameterTypes, args);
        if (result == null && returningType.isPrimitive()) {
            throw new InstantiationException(methodName + " returned null for " + returningType);
        }
        return (T) result;
    }

    /**
     * Invokes the (declared, also hidden) method on target; null when the result is not of
     * resultType.
     */
    @Keep
    public static <R> R invokeMethodObjNullFor(Class<R> resultType, String methodName, Object target,
                                              Class<?>[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object result = invokeMethod(true, methodName, target, parameterTypes, args);
        return resultType.isInstance(result) ? (R) result : null;
    }

    /**
     * {@link #invokeMethodObjNullFor(Class, String, Object, Class[], Object[])}, null on any failure.
     */
    @Keep
    public static <R> R invokeMethodObjNullForOrNull(Class<R> resultType, String methodName, Object target,
                                                    Class<?>[] parameterTypes, Object[] args) {
        try {
            return invokeMethodObjNullFor(resultType, methodName, target, parameterTypes, args);
        } catch (Exception e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":invokeMethodObjNullForOrNull() {} failed: {}", new Object[]{methodName, e});
            return null;
        }
    }

    /**
     * {@link #invokeMethod(boolean, String, Object, Class[], Object[])}, null on any failure.
     */
    @Keep
    public static Object invokeMethodOrNull(boolean declared, String methodName, Object target,
                                            Class<?>[] parameterTypes, Object[] args) {
        try {
            return invokeMethod(declared, methodName, target, parameterTypes, args);
        } catch (Exception e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":invokeMethodOrNull() {} failed: {}", new Object[]{methodName, e});
            return null;
        }
    }

    /**
     * The method of clazz with that name and those parameter types, made accessible; declared:
     * among the declared (also hidden) methods, else among the public ones. Null when there is none.
     */
    @Keep
    public static Method getClassMethodForName(Class<?> clazz, Class<?>[] parameterTypes, String methodName,
                                               boolean declared) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = declared ? clazz.getDeclaredMethod(methodName, parameterTypes)
                    : clazz.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":getClassMethodForName() {} failed: {}", new Object[]{methodName, e});
            return null;
        }
    }

    @Keep
    public static Object invokeStatic(String methodName, Class<?> clazz, Class[] parameterTypes, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (clazz == null) {
            throw new NoSuchMethodException(methodName + " on null class");
        }
        Method method = findDeclaredMethod(clazz, methodName, parameterTypes);
        return method.invoke(null, args);
    }

    /**
     * Loads className with classLoader (initialized when initialize) and invokes its static method.
     */
    @Keep
    public static Object invokeStatic(String methodName, String className, ClassLoader classLoader,
                                      boolean initialize, Class[] parameterTypes, Object[] args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className, initialize, classLoader);
        return invokeStatic(methodName, clazz, parameterTypes, args);
    }

    @Keep
    public static Object invokeStaticOrNull(String methodName, Class<?> clazz, Class[] parameterTypes, Object[] args) {
        try {
            return invokeStatic(methodName, clazz, parameterTypes, args);
        } catch (Exception | LinkageError e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":invokeStaticOrNull() {}.{} failed: {}", new Object[]{clazz, methodName, e});
            return null;
        }
    }

    @Keep
    public static <R> R invokeStaticForOrNull(Class<R> resultType, String methodName, Class<?> clazz,
                                              Class[] parameterTypes, Object[] args) {
        Object result = invokeStaticOrNull(methodName, clazz, parameterTypes, args);
        return resultType.isInstance(result) ? (R) result : null;
    }

    // fields

    /**
     * Sets the boolean field (declared by the object's class or a superclass).
     *
     * @return false when there is no such field or it can't be set
     */
    @Keep
    public static boolean setBoolRecursively(Object object, String fieldName, boolean value) {
        Field field = findFieldRecursively(object != null ? object.getClass() : null, fieldName);
        if (field == null) {
            return false;
        }
        try {
            field.setBoolean(object, value);
            return true;
        } catch (IllegalAccessException | IllegalArgumentException e) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":setBoolRecursively() {} failed: {}", new Object[]{fieldName, e});
            return false;
        }
    }

    /**
     * The boolean field (declared by the object's class or a superclass); false when missing.
     */
    @Keep
    public static boolean getBool(Object object, String fieldName) {
        Field field = findFieldRecursively(object != null ? object.getClass() : null, fieldName);
        try {
            return field != null && field.getBoolean(object);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The class that declares the field, searched from the runtime class of object upwards.
     */
    @Keep
    public static Class<?> getDeclaringFieldClass(String fieldName, Object object, boolean warn) {
        Field field = findFieldRecursively(object != null ? object.getClass() : null, fieldName);
        if (field == null && warn) {
            BaseLogger.get().warn(TAG_UTILS_REF, ":getDeclaringFieldClass() no {} in {}", new Object[]{fieldName, object});
        }
        return field != null ? field.getDeclaringClass() : null;
    }

    /**
     * Values of all static fields of clazz whose type is fieldType (int.class gives Integers).
     */
    @Keep
    public static <T> List<T> getAllValueForClassType(Class<?> clazz, Class<T> fieldType) {
        List<T> values = new ArrayList<>();
        if (clazz == null) {
            return values;
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == fieldType) {
                try {
                    field.setAccessible(true);
                    values.add((T) field.get(null));
                } catch (IllegalAccessException ignored) {
                    // not readable: skipped
                }
            }
        }
        return values;
    }

    @Keep
    public static String getStaticFieldName(Object value, Class<?> clazz, String prefix, Class<?>... searchFor) {
        return getStaticFieldName(value, clazz, false, prefix, searchFor);
    }

    /**
     * Name of the first static field of clazz (and of its superclasses when recursive) whose value
     * equals value, whose name starts with prefix (when not null) and, when searchFor is given,
     * which carries {@link Search} with one of those classes. Null when none.
     */
    @Keep
    public static String getStaticFieldName(Object value, Class<?> clazz, boolean recursive, String prefix,
                                            Class<?>... searchFor) {
        for (Class<?> c = clazz; c != null; c = recursive ? c.getSuperclass() : null) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())
                        || (prefix != null && !field.getName().startsWith(prefix))) {
                    continue;
                }
                if (searchFor != null && searchFor.length > 0) {
                    Search search = field.getAnnotation(Search.class);
                    if (search == null || !Arrays.asList(searchFor).contains(search.searchFor())) {
                        continue;
                    }
                }
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(null);
                    if (fieldValue == value || (fieldValue != null && fieldValue.equals(value))) {
                        return field.getName();
                    }
                } catch (IllegalAccessException | RuntimeException ignored) {
                    // not readable: skipped
                }
            }
        }
        return null;
    }

    // casting

    @Keep
    public static <T> T convertInstanceOfObject(Object o, Class<T> clazz) {
        return clazz != null && clazz.isInstance(o) ? clazz.cast(o) : null;
    }

    // internals

    private static Method findDeclaredMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(methodName, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // next superclass
            }
        }
        throw new NoSuchMethodException(methodName + Arrays.toString(parameterTypes) + " not in " + clazz);
    }

    private static Field findFieldRecursively(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // next superclass
            }
        }
        return null;
    }

    private static boolean isApplicable(Class<?>[] types, Object[] params) {
        int n = params != null ? params.length : 0;
        if (types.length != n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            Class<?> t = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (params[i] != null ? !t.isInstance(params[i]) : types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        return Array.get(Array.newInstance(primitive, 1), 0).getClass();
    }
}
