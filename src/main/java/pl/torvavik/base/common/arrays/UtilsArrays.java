/*
 * Static helpers that report a null array, list, map or entry set as length -1, so one length
 * comparison also covers null: nullOrEmpty is length <= 0 and nonNullOrEmpty is length > 0. The
 * safe getters compare an index against that length and return null or a default instead of
 * throwing. newPrimitiveInstance allocates a primitive array from a Class object, which the
 * expandable arrays use when they grow.
 */
package pl.torvavik.base.common.arrays;

import android.support.annotation.Keep;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
@SuppressWarnings("unused")
public class UtilsArrays {

    /**
     * The -1 length reported for null, also used as the exclusive lower bound in index checks, so
     * index > NULL means index >= 0.
     */
    public final static int NULL = -1;
    public final static int NULL_STRING_ARRAY = NULL;
    public static final int NULL_INT_ARRAY = NULL;

    @Keep
    public static Object newPrimitiveInstance(Class<?> componentType, int length) throws NegativeArraySizeException, IllegalArgumentException {
        // Each primitive kind gets its matching array. void also counts as primitive for
        // Class.isPrimitive, so it is rejected separately. A negative length throws
        // NegativeArraySizeException when the array is created.
        if (componentType.isPrimitive()) {
            if (componentType == char.class) {
                return new char[length];
            } else if (componentType == int.class) {

                return new int[length];

            } else if (componentType == byte.class) {

                return new byte[length];

            } else if (componentType == boolean.class) {

                return new boolean[length];

            } else if (componentType == short.class) {

                return new short[length];

            } else if (componentType == long.class) {

                return new long[length];
            } else if (componentType == float.class) {

                return new float[length];

            } else if (componentType == double.class) {

                return new double[length];

            } else if (componentType == void.class) {
                throw new IllegalArgumentException("Can't allocate an array of void");
            } else
                throw new AssertionError();

        } else
            throw new IllegalArgumentException("Can't allocate an array of non primitive type");
    }

    @Keep
    public static boolean equals(Object[] arg0, Object[] arg1) {
        boolean equals = false;
        // The same reference, including both null, is equal. Otherwise, unless
        // UtilsObjects.oneNull holds, lengths are compared and then the elements in pairs through
        // equalsOrNulls, stopping at the first mismatch.
        if (arg0 == arg1)
            equals = true;
        else if (!UtilsObjects.oneNull(arg0, arg1)) {
            if (lengthEqualsArrays(arg0, arg1)) {
                equals = true;
                // The lengths already match, so this bound is valid for arg1 as well.
                int end = lengthOrNegative(arg0);
                for (int idx = 0; idx < end; idx++) {
                    Object o1 = arg0[idx];
                    Object o2 = arg1[idx];
                    if (!UtilsObjects.equalsOrNulls(o1, o2)) {
                        equals = false;
                        break;
                    }
                }
            }
        }
        return equals;
    }

    public static <T> boolean nonNull(T[] array) {
        return array != null;
    }

    public static <T> boolean nonNullOrEmpty(T[] list) {
        int length = lengthOrNegative(list);
        return length > 0;
    }

    public static <T> boolean empty(T[] array) {
        int length = lengthOrNegative(array);
        // A null array gives -1, so only an existing zero-length array counts as empty.
        return length == 0;
    }

    public static <T> boolean nullOrEmpty(T[] array) {
        int length = lengthOrNegative(array);
        return length <= 0;
    }

    public static <T> int lengthOrNegative(T[] array) {
        int l = -1;
        try {
            // A NullPointerException from getLength leaves l at -1.
            l = ArraysManipulation.getLength(array);
        } catch (NullPointerException e) {
            /*is null*/
        }
        return l;
    }

    public static <T> boolean lengthGreater(T[] array, int length) {
        // Example: for an array of 3, index 2 gives 3 > 2, true, while index 3 is false. A null
        // array gives -1, which is never greater than a non-negative index.
        return lengthOrNegative(array) > length;
    }

    public static <T> boolean lengthLess(T[] array, int length) {
        return lengthOrNegative(array) < length;
    }

    public static <T> boolean lengthEquals(T[] array, int length) {
        return lengthOrNegative(array) == length;
    }

    public static <T, Y> boolean lengthEqualsArrays(T[] a0, Y[] a1) {
        return lengthOrNegative(a0) == lengthOrNegative(a1);
    }

    public static <T> T getAtSafe(T[] array, int index, Class<T> clazz) {
        // The length check runs first, so a null array or an index past the end stops before
        // getAt. index > NULL then rejects negative indexes.
        return lengthGreater(array, index) && index > NULL ?
                getAt(array, index, clazz) : null;
    }

    public static <T> T getAt(T[] array, int index, Class<T> clazz) throws IndexOutOfBoundsException {
        return ArraysManipulation.getAtAsFor(array, index, clazz);
    }

    public static <T, C> C getAtMixedSafe(T[] array, int index, Class<C> clazz) {
        return lengthGreater(array, index) && index > NULL ?
                getAtMixed(array, index, clazz) : null;
    }

    public static <T, C> C getAtMixed(T[] array, int index, Class<C> clazz) throws IndexOutOfBoundsException {
        return ArraysManipulation.getAtAsForMixed(array, index, clazz);
    }

    public static boolean nonNull(int[] array) {
        return array != null;
    }

    public static boolean nonNullOrEmpty(int[] list) {
        int length = lengthOrNegative(list);
        return length > 0;
    }

    public static int lengthOrNegative(int[] array) {
        int l = -1;
        try {
            l = ArraysManipulation.getLength(array);
        } catch (NullPointerException e) {
            /*is null*/
        }
        return l;
    }

    public static int getAtSafe(int[] array, int index, int defaultVal) {
        // Example: for {7, 8}, index 1 returns 8. Index 2, index -1 or a null array all return
        // defaultVal.
        return lengthOrNegative(array) > index && index > NULL_INT_ARRAY ?
                array[index] : defaultVal;
    }

    public static <T> boolean nonNull(List<T> list) {
        return list != null;
    }

    public static <T> boolean nonEmpty(List<T> list) {
        return lengthOrNegative(list) > 0;
    }

    public static <T> int lengthOrNegative(List<T> list) {
        return nonNull(list) ? list.size() : -1;
    }

    public static <T> boolean nullOrEmpty(List<T> arrayList) {
        return lengthOrNegative(arrayList) <= 0;
    }

    public static <T> T getAtSafe(List<T> list, int index) {
        return lengthOrNegative(list) > index && index > NULL ?
                getAt(list, index) : null;
    }

    public static <T> T getAt(List<T> list, int index) throws IndexOutOfBoundsException {
        // A null list gives null, but an out-of-range index still throws from list.get.
        return list != null ? list.get(index) : null;
    }

    public static <K, V> boolean nonEmptyVal(Map<K, V> map) {
        return minSizeVal(map, 1);
    }

    public static <K, V> boolean minSizeVal(Map<K, V> map, int minSize) {
        return sizeOrNegativeVal(map, minSize) >= minSize;
    }

    public static <K, V> int sizeOrNegativeVal(Map<K, V> map) {
        // A minSize of -1 turns off the early stop, so every key is examined.
        return sizeOrNegativeVal(map, -1);
    }

    public static <K, V> int sizeOrNegativeVal(Map<K, V> map, int minSize) {
        Set<K> iterable = map != null ? map.keySet() : null;
        // A null map yields -1. keyIt is then null, so the loop is guarded by the nonNull check on
        // keyIt.
        int size = map != null ? 0 : -1;
        Iterator<K> keyIt = UtilsObjects.nonNull(iterable) ? iterable.iterator()
                : null;
        K tKey;
        while ((UtilsObjects.nonNull(keyIt)) && keyIt.hasNext()) {
            if (UtilsObjects.nonNull((tKey = keyIt.next())))
                size++;
            // Counting stops once minSize keys that pass UtilsObjects.nonNull are seen. With
            // minSize 1, the result is 1 for any map holding such a key, however many keys it has.
            if (minSize != -1 && size == minSize)
                break;
        }
        return size;
    }

    public static <K, V> boolean nonEmpty(Map<K, V> map) {
        return minSize(map, 1);
    }

    public static <K, V> boolean minSize(Map<K, V> map, int minSize) {
        // Unlike minSizeVal, this counts every entry through size(). A null map gives -1, so even
        // minSize 0 is false for null.
        return sizeOrNegative(map) >= minSize;
    }

    public static <K, V> int sizeOrNegative(Map<K, V> map) {
        return map != null ? map.size() : -1;
    }

    public static <K, V> boolean empty(Set<Map.Entry<K, V>> entries) {
        // A null set gives -1, so only an existing set with no entries is empty.
        return lengthOrNegative(entries) == 0;
    }

    public static <K, V> int lengthOrNegative(Set<Map.Entry<K, V>> entries) {
        return entries != null ? entries.size() : -1;
    }
}
