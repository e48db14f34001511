package pl.torvavik.base.common.utils.conversions;

import android.support.annotation.Keep;

import java.lang.reflect.Field;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class UtilsPrimitive {
    // A primitive argument is autoboxed at the call site, so forceBox(5) returns an Integer.
    @SuppressWarnings("WeakerAccess")
    public static <T> T forceBox(T primitive) {
        return primitive;
    }

    /**
     * Conditionaly Unwraps Integer
     *
     * @param maybeIntPrimitive    - somehow squeezed int
     * @param elseValue - else value
     * @return unwrapped int
     */
    public static int unwrapAsIntPrim(Object maybeIntPrimitive, int elseValue) {
        // An Object argument always arrives boxed, so Integer is matched alongside int. There is
        // no widening: a Short or Long returns elseValue.
        return (UtilsObjects.isAssignableFrom(maybeIntPrimitive, int.class) || (UtilsObjects.isAssignableFrom(maybeIntPrimitive, Integer.class)))
                                ? ((Integer) maybeIntPrimitive)
                                : elseValue;
    }

    /**
     * Conditionaly Unwraps Long
     *
     * @param maybeIntPrimitive    - somehow squeezed long
     * @param elseValue - else value
     * @return unwrapped long
     */
    public static long unwrapAsLongPrim(Object maybeIntPrimitive, long elseValue) {
        // Same rule for long: only a Long unwraps; an Integer returns elseValue.
        return (UtilsObjects.isAssignableFrom(maybeIntPrimitive, long.class) || (UtilsObjects.isAssignableFrom(maybeIntPrimitive, Long.class)))
                ? ((Long) maybeIntPrimitive)
                : elseValue;
    }

    /**
     * Conditionaly Unwraps Float
     *
     * @param maybeIntPrimitive    - somehow squeezed float
     * @param elseValue - else value
     * @return unwrapped float
     */
    public static float unwrapAsFloatPrim(Object maybeIntPrimitive, float elseValue) {
        // Same rule for float: a Double or Integer returns elseValue.
        return (UtilsObjects.isAssignableFrom(maybeIntPrimitive, float.class) || (UtilsObjects.isAssignableFrom(maybeIntPrimitive, Float.class)))
                ? ((Float) maybeIntPrimitive)
                : elseValue;
    }

    /**
     * Conditionaly Unwraps Double
     *
     * @param maybeIntPrimitive    - somehow squeezed double
     * @param elseValue - else value
     * @return unwrapped double
     */
    public static double unwrapAsDoublePrim(Object maybeIntPrimitive, double elseValue) {
        // Same rule for double: a Float or Integer returns elseValue.
        return (UtilsObjects.isAssignableFrom(maybeIntPrimitive, double.class) || (UtilsObjects.isAssignableFrom(maybeIntPrimitive, Double.class)))
                ? ((Double) maybeIntPrimitive)
                : elseValue;
    }

    /**
     * Determines whether Field is for primitive type
     * @param field Field to be checked
     * @return true if is primitive and field is not null
     */
    public static boolean isPrimitiveType(Field field) {
        return UtilsClassesBase.isPrimitive((field != null) ? field.getType() : null);
    }


    /**
     * Determines wheter given type maybe is primitive array
     * @param maybePrimArray - maybe array of primitives
     * @param <T> Type of parameter description
     * @return true if given parameter is a primitive array
     */
    public static <T> boolean isPrimitiveArray(T maybePrimArray) {
        Class<?> aClass = UtilsClassesBase.getObjectClass(maybePrimArray);
        return isPrimitiveArrayClass(aClass);
    }

    /**
     * Determines wheter given class maybe is primitive array
     * @param maybePrimArrayClass - maybe array of primitives
     * @return true if given parameter is a primitive array
     */
    public static boolean isPrimitiveArrayClass(Class<?> maybePrimArrayClass) {
        // For a class that is not an array the component is null, and that null is passed to
        // isPrimitive.
        Class<?> rootComponent = getComponentTypeIfArrayClass(maybePrimArrayClass);
        return UtilsClassesBase.isPrimitive(rootComponent);
    }

    // Returns null instead of throwing for classes that are not arrays.
    public static Class<?> getComponentTypeIfArrayClass(Class<?> maybePrimArrayClass) {
        return ArraysManipulation.isArray(maybePrimArrayClass)
                                ? UtilsClassesBase.getClassComponentType(maybePrimArrayClass) : null;
    }
}
