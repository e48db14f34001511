/*
 * Static helpers that convert between sets, lists, arrays and delimited strings, and test set
 * sizes; none of them keep state. Null input mostly gives a null result rather than an exception,
 * and the size tests all go through length, where a null set counts as -1. asSet checks a set's
 * element type before casting it, and can return a new empty set in place of null.
 */
package pl.torvavik.base.common.utils.sets;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public class SetManipulation {

    public static String[] toStringNonNullsPrimArray(Set<Integer> integerSet) {
        return toStringPrimArray(integerSet,true);
    }

    /**
     * Builds the string list first, then copies it into an array through the Collection<String>
     * overload of toStringNonNullsArray. A null set therefore gives an empty array, not null.
     */
    public static String[] toStringPrimArray(Set<Integer> integerSet, boolean nonNull) {
        List<String> strings = toStringArray(integerSet, nonNull);
        return toStringNonNullsArray(strings);
    }

    public static List<String> toStringNonNullsArray(Set<Integer> integerSet) {
        return toStringArray(integerSet,true);
    }

    public static List<String> toStringArray(Set<Integer> integerSet, boolean nonNull) {
        List<String> strings = new ArrayList<String>();
        if(integerSet != null) {
            for (Integer aInt : integerSet) {
                // A null element is skipped only when nonNull is true. Otherwise
                // String.valueOf(Object) turns it into the text "null", so {1, null} with nonNull
                // false gives ["1", "null"].
                if (!(aInt == null && nonNull)) {
                    String valueOf = String.valueOf(aInt);
                    strings.add(valueOf);
                }

            }
        }
        return strings;
    }

    public static <T> T[] toArrayOrNull(Collection<T> values, Class<T> forCmpClass) {
        T[] asArray = values != null? (T[]) values.toArray() : null;
        asArray = ArraysManipulation.getArrayForClass(asArray, forCmpClass);
        return asArray;
    }

    public static String[] toStringNonNullsArray(Collection<String> values) {
        return values != null ? values.toArray(new String[values.size()]) : null;
    }

    public static <T> List<T>  toList(Collection<T> values) {
        return values != null ? new ArrayList<T>(values) : null;
    }

    /**
     * A null array gives a null set, while an empty array gives an empty set. Duplicate elements
     * collapse, so {"a","a","b"} becomes a set of two elements.
     */
    public static <T>  Set<T> toSet(T[] array) {
        List<T> list = array != null? Arrays.asList(array) : null;
        Set<T> mySet = null;
        if(list != null)
            mySet = new HashSet<T>(list);
        return mySet;
    }

    public static Set<String> toSetOrDefault(String str, String sep, String[] stringsDef) {
        Set<String> set = SetManipulation.toSet(str, sep);
        // The defaults are used only when the parsed set is null, which happens when
        // UtilsManipulation.split returns null. An empty parsed set is kept as it is.
        if (set == null) {
            set = SetManipulation.toSet(stringsDef);
        }
        return set;
    }

    public static Set<String> toSet(String str, String sep) {
        String[] split = UtilsManipulation.split(str,sep);
        return toSet(split);
    }

    /**
     * Tries to cast Set as Set<T> passed by T  class
     * @param obj the object to test
     * @param onNullInstantiate whether on error, instantiate a new Instance or return null
     * @param <T> cast to type
     * @return the casted set or null on error
     */
    @Keep
    public static <T> Set<T> asSet(Object obj,Class<T> forCmpClass, boolean onNullInstantiate) {
        Set<?> tempSet = obj != null && Set.class.isAssignableFrom(obj.getClass()) ? (Set)obj : null;
        // The type check looks only at the class of the first element that toArray returns. An
        // empty set, or one whose first element is null, leaves aSetClass null, so value becomes
        // null. For example, a set holding "x" with forCmpClass CharSequence passes, because
        // String is assignable to CharSequence.
        Class<?> aSetClass = tempSet != null && tempSet.size() > 0 &&  tempSet.toArray()[0] != null  ?
                tempSet.toArray()[0].getClass() : null;
        @SuppressWarnings("unchecked")
        Set<T> value = (aSetClass != null && forCmpClass != null && forCmpClass.isAssignableFrom(aSetClass))
                ? (Set<T>)obj : null;
        value  = value == null?
                (onNullInstantiate?instantiateSetForClass(forCmpClass,0): null): value;
        return value;
    }

    /**
     * Creates a new empty set for elements of the given class
     * @param forCmpClass the element class
     * @param size unused
     * @param <T> the element type
     * @return new empty {@link Set}
     */
    private static <T> Set<T> instantiateSetForClass(Class<T> forCmpClass,int size) {
        return new HashSet<T>();
    }


    public static <T extends Set> boolean isNull(T set) {
        return isLength(set, -1);
    }

    public static <T extends Set> boolean empty(T set) {
        return isLength(set, 0);
    }

    public static <T extends Set> boolean nonEmpty(T set) {
        return hasMinLength(set,0);
    }
    /**
     * The test is strict: a set of size 3 fails hasMinLength(set, 3) but passes iaMinLength(set,
     * 3). A null set has length -1, so it passes hasMinLength(set, -2).
     */
    public static <T extends Set> boolean hasMinLength(T set, int i) {
        return length(set)  > i;
    }

    public static <T extends Set> boolean iaMinLength(T set,int i) {
        return length(set)  >= i;
    }


    public static <T extends Set> boolean isLength(T set, int length) {
        return length(set)  == length;
    }
    /**
     * -1 marks a null set, so it can never equal a real size. isNull tests for it, and empty
     * (length 0) is false for null.
     */
    public static <T extends Set> int length(T set) {
        return UtilsObjects.nonNull(set)? set.size() :  -1;
    }

    @Keep
    public static boolean contains(Set<String> stringSet, String contains) {
        // A null set is passed on as a null array, so ArraysManipulation.in decides the result for
        // that case.
        String[] array = UtilsObjects.nonNull(stringSet)? stringSet.toArray(new String[0]) : null;
        return ArraysManipulation.in(array, contains);
    }

}
