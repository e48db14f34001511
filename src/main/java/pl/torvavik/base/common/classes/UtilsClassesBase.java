/*
 * Wraps java.lang.Class and Proxy calls so that a null class or object gives null, false or a
 * given default instead of a NullPointerException. Methods that take an object first turn it into
 * its class through getObjectClass. Other checks are passed on to UtilsObjects. Lookup and
 * instantiation exceptions such as NoSuchMethodException still reach the caller.
 */
package pl.torvavik.base.common.classes;

import android.support.annotation.Keep;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import pl.torvavik.base.common.arrays.EmptyArray;
import pl.torvavik.base.common.utils.UtilsObjects;

/***
 * Null-safe helpers for working with classes via reflection.
 *
 */
@Keep
public class UtilsClassesBase {
    /**
     * Delegates to UtilsObjects.isClassAssignableFrom, which decides how a null argument is
     * treated.
     */
    @Keep
    public static boolean isAssignableFrom(Class<?> maybeSuperClass, Class<?> clazzMaybeDerives) {
        return UtilsObjects.isClassAssignableFrom(maybeSuperClass, clazzMaybeDerives);
    }

    /**
     * Returns the same Class object typed as Class<T> when castAs is it or a supertype. For
     * example, classAs(Integer.class, Number.class) gives Integer.class, while
     * classAs(Number.class, Integer.class) gives null.
     */
    @Keep
    public static <T> Class<T> classAs(Class<?> maybeAssignableClass, Class<T> castAs) {
        if (maybeAssignableClass != null && castAs != null) {
            if (castAs.isAssignableFrom(maybeAssignableClass)) {
                return (Class<T>) maybeAssignableClass;
            }
        }
        return null;
    }

    /**
     * A class that is not an array also gives null, as Class.getComponentType does; int[].class
     * gives int.class.
     */
    @Keep
    public static Class<?> getClassComponentType(Class<?> arrayClass) {
        return arrayClass != null ? arrayClass.getComponentType() : null;
    }

    @Keep
    public static Class<?> getObjectClassComponentType(Object unKnownType) {
        Class<?> arrayClass = getObjectClass(unKnownType);
        return getClassComponentType(arrayClass);
    }


    @Keep
    public static Class<?> getObjectClass(Object object) {
        return object != null ? object.getClass() : null;
    }

    /**
     * A null object gives a null clazz, so the result then rests on how isAssignableFrom treats
     * null.
     */
    @Keep
    public static <T> Class<T> getObjectClassAs(Object object, Class<T> cast) {
        Class<?> clazz = getObjectClass(object);
        return isAssignableFrom(cast, clazz) ? (Class<T>) clazz : null;
    }

    @Keep
    public static String getObjectClassSimpleName(Object object) {
        return getSimpleName(getObjectClass(object));
    }

    @Keep
    public static String getObjectClassName(Object object) {
        return getName(getObjectClass(object));
    }

    @Keep
    public static Class<?> getObjectClassSuperClass(Object object) {
        return getClassSuperClass(getObjectClass(object));
    }

    /**
     * getSuperclass also gives null for Object.class, interfaces, primitives and void.
     */
    @Keep
    public static Class<?> getClassSuperClass(Class<?> object) {
        return object != null ? object.getSuperclass() : null;
    }

    @Keep
    public static String getName(Class clazz) {
        return clazz != null ? clazz.getName() : null;
    }

    @Keep
    public static String getSimpleName(Class clazz) {
        return clazz != null ? clazz.getSimpleName() : null;
    }


    @Keep
    public static boolean isArray(Class<?> object) {
        return UtilsObjects.nonNull(object) && object.isArray();
    }

    @Keep
    public static boolean isPrimitive(Class<?> primitive) {
        return UtilsObjects.nonNull(primitive) && primitive.isPrimitive();
    }

    /**
     * Both the class and its Package may be null, so each step is checked before getName.
     */
    @Keep
    public static String getPackageName(Class<?> clazz) {
        Package pkg = getPackage(clazz);
        return UtilsObjects.nonNull(pkg) ? pkg.getName() : null;
    }

    @Keep
    public static Package getPackage(Class<?> clazz) {
        return UtilsObjects.nonNull(clazz) ? clazz.getPackage() : null;
    }


    /**
     * A null paramType becomes a one-element array holding null, which is not the same as looking
     * up the no-argument constructor.
     */
    public static Constructor<?> getConstructor(Class<?> clazz, Class<?> paramType) throws NoSuchMethodException {
        return getConstructor(clazz, new Class[]{paramType});
    }

    /**
     * Only a null clazz gives null. A missing constructor still throws NoSuchMethodException, and
     * getDeclaredConstructor matches constructors of any access level.
     */
    @Keep
    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>[] paramsTypes) throws NoSuchMethodException {
        return UtilsObjects.nonNull(clazz) ?
                clazz.getDeclaredConstructor(paramsTypes) : null;
    }

    /**
     * Finds a no-argument method declared on this class itself; inherited methods are not found.
     */
    @Keep
    public static Method getDeclaredMethod(Class<?> object, final String methodName) throws NoSuchMethodException {
        return getDeclaredMethod(object, methodName, EmptyArray.CLASS);
    }

    @Keep
    public static Method getDeclaredMethod(Class<?> object, final String methodName, final Class<?>[] parameterTypes) throws NoSuchMethodException {
        return UtilsObjects.nonNull(object) ? object.getDeclaredMethod(methodName, parameterTypes) : null;
    }

    /**
     * A null clazz makes newInstance return null, and that null is then passed on to
     * UtilsObjects.aS.
     */
    @Keep
    public static <F> F newInstance(Class<?> clazz, Class<F> cast) throws IllegalAccessException, InstantiationException {
        Object instance = newInstance(clazz);
        return UtilsObjects.aS(instance, cast);
    }

    /**
     * Class.newInstance needs a reachable no-argument constructor and throws
     * InstantiationException for abstract classes and interfaces.
     */
    @Keep
    public static Object newInstance(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        return UtilsObjects.nonNull(clazz) ? clazz.newInstance() : null;
    }


    @Keep
    public static boolean isProxyClass(Object object) {
        return isProxyClass(object, false);
    }

    /**
     * defaultReturnValue is used only when object is null; otherwise Proxy.isProxyClass decides.
     */
    @Keep
    public static boolean isProxyClass(Object object, boolean defaultReturnValue) {
        Class<?> clazz = getObjectClass(object);
        return UtilsObjects.nonNull(clazz) ? Proxy.isProxyClass(clazz) : defaultReturnValue;
    }

    /**
     * Gives false if either class is null, and true when derivative is superClass itself or a
     * subtype of it.
     */
    @Keep
    public static boolean isClassAssignableTo(Class<?> superClass, Class<?> derivative) {
        return superClass != null && derivative != null && superClass.isAssignableFrom(derivative);
    }
}
