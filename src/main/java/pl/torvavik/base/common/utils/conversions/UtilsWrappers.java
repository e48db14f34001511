package pl.torvavik.base.common.utils.conversions;

import android.support.annotation.Keep;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Helper for Primitive types and Wrappers
 */
@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class UtilsWrappers {

    /**
     * <p>
     * Gets the wrapper array class.
     * </p>
     *
     * @param maybeWrapperArray a T object.
     * @param <T>               a T object.
     * @return a {@link Class} object.
     */
    public static <T> Class<?> getWrapperArrayClass(T[] maybeWrapperArray) {
        // The check requires an array whose component type passes isWrapperType.
        boolean isMaybeWrapperArray = isWrapperArray(maybeWrapperArray);
        return isMaybeWrapperArray
                ? UtilsClassesBase.getObjectClassComponentType(maybeWrapperArray)
                : null;
    }

    /**
     * <p>
     * isWrapperArray.
     * </p>
     *
     * @param maybeWrapperArray a T object.
     * @param <T>               a T object.
     * @return a boolean.
     */
    public static <T> boolean isWrapperArray(T maybeWrapperArray) {
        Class<?> aClass = UtilsClassesBase.getObjectClass(maybeWrapperArray);
        // Requires an array whose direct component is one of the wrapper classes.
        return isWrapperArrayClass(aClass);
    }

    /**
     * <p>
     * isWrapperArrayClass.
     * </p>
     *
     * @param maybeWrapperArrayClass a {@link Class} object.
     * @return a boolean.
     */
    public static boolean isWrapperArrayClass(Class<?> maybeWrapperArrayClass) {
        // The component type is read before the null and array checks, so getClassComponentType
        // must accept null and classes that are not arrays.
        Class<?> classComponentType = UtilsClassesBase.getClassComponentType(maybeWrapperArrayClass);
        // Requires an array whose direct component is a wrapper, so Integer[][] is false because
        // its component is Integer[].
        return UtilsObjects.nonNull(maybeWrapperArrayClass) && UtilsClassesBase.isArray(maybeWrapperArrayClass) && isWrapperType(classComponentType);
    }

    /**
     * Determines whether class is a wrapper type
     *
     * @param wrapperType class to be checked
     * @return true if is wrapper and clazz is not null
     */
    @Keep
    public static boolean isWrapperType(Class<?> wrapperType) {
        // Exactly the eight primitive wrappers; Void, Number and String are excluded.
        return wrapperType != null &&
                (
                        wrapperType.equals(Boolean.class) ||
                                wrapperType.equals(Integer.class) ||
                                wrapperType.equals(Character.class) ||
                                wrapperType.equals(Byte.class) ||
                                wrapperType.equals(Short.class) ||
                                wrapperType.equals(Double.class) ||
                                wrapperType.equals(Long.class) ||

                                wrapperType.equals(Float.class));
    }

    /**
     * Determines whether Field is for primitive of wrapper type
     *
     * @param wrapperType Field to be checked
     * @return true if is wrapperType and field is not null
     */
    @Keep
    public static boolean isWrapperTypePrimitive(Field wrapperType) {
        // The field must be declared in a wrapper class and have a primitive type itself.
        // Integer.MAX_VALUE qualifies: it is declared in Integer and has type int.
        return (wrapperType != null) && isWrapperType(wrapperType.getDeclaringClass())
                && UtilsPrimitive.isPrimitiveType(wrapperType);
    }

    /**
     * Determines whether Field is for wrapper type
     *
     * @param wrapperType Field to be checked
     * @return true if is wrapper and field is not null
     */
    @Keep
    public static boolean isWrapperType(Field wrapperType) {
        // Tests the field's type, so a field of type Integer declared in any class gives true.
        return isWrapperType((wrapperType != null) ? wrapperType.getType() : null);
    }

    /**
     * <p>
     * getDefaultValueFor.
     * </p>
     *
     * @param resultClass a {@link Class} object.
     * @param <T>         a T object.
     * @return a T object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDefaultValueFor(Class<T> resultClass) {
        // Element 0 of a freshly created array holds the JVM default. Primitives give a boxed 0 or
        // false; reference types give null.
        Object resultArray = ArraysManipulation.createArray(resultClass, 1);
        return (T) Array.get(resultArray, 0);
    }


    /**
     * <p>
     * getDefaultWrapperValueOrNullFor.
     * </p>
     *
     * @param resultClass a {@link Class} object.
     * @param <F>         a F object.
     * @return a F object.
     * @throws IllegalAccessException on exception
     * @throws InstantiationException on exception
     * @throws NoSuchFieldException on exception
     */
    public static <F> F getDefaultWrapperValueOrNullFor(Class<F> resultClass) throws IllegalAccessException, InstantiationException, NoSuchFieldException {

        boolean isWrapperType = isWrapperType(resultClass);
        boolean isPrimitive = UtilsClassesBase.isPrimitive(resultClass);
        // Types that are neither wrappers nor primitives return null without creating an array. A
        // wrapper class yields its primitive's default (its TYPE), boxed, e.g. 0 for Integer.
        Class<?> valueClass = isWrapperType ? (Class<?>) resultClass.getField("TYPE").get(null) : resultClass;
        return ((!isWrapperType && !isPrimitive) ? null : (F) getDefaultValueFor(valueClass));

    }

    /**
     * Parses primitive types, wrappers or custom class with package
     *
     * @param classStringName String fqn or name
     * @return Class<?> parsed class
     * @throws IllegalArgumentException if cannot parse class
     */
    public static Class<?> parseType(String classStringName) {
        Class<?> result;
        // Null or empty input becomes "null" and goes to the default branch. Primitive names need
        // explicit cases because Class.forName cannot load them.
        switch (UtilsManipulation.nonEmptyOr(classStringName,"null")) {
            case "boolean":
                result = boolean.class;
                break;
            case "byte":
                result = byte.class;
                break;
            case "short":
                result = short.class;
                break;
            case "int":
                result = int.class;
                break;
            case "long":
                result = long.class;
                break;
            case "float":
                result = float.class;
                break;
            case "double":
                result = double.class;
                break;
            case "char":
                result = char.class;
                break;
            case "void":
                result = void.class;
                break;
            case "null":
            default:
                // A name without a dot is looked up in java.lang, so "String" becomes
                // java.lang.String. A dotted name is used as given, and nested classes need the
                // '$' form.
                String fqn = UtilsManipulation.contains(classStringName,".")
                        ?classStringName
                        : UtilsManipulation.concatSafe("java.lang.",classStringName);
                try {
                    result = Class.forName(fqn);
                } catch (ClassNotFoundException e) {
                    // The checked ClassNotFoundException becomes an unchecked
                    // IllegalArgumentException without its cause.
                    throw new IllegalArgumentException("Class not found: " + fqn);
                }

        }
        return result;
    }
}
