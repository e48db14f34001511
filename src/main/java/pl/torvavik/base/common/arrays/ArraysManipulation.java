package pl.torvavik.base.common.arrays;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.RandomAccess;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

/**
 * Copying, joining, searching and converting of arrays. Methods taking an array to search treat a
 * null array as empty; getLength and asListImpl throw NullPointerException on null as the JDK does.
 */
@Keep
@SuppressWarnings("unused")
public class ArraysManipulation {

    /**
     * Fixed-size list view over an object array (writes go through to the array), like
     * Arrays.asList but a named type the adapters can keep.
     */
    @Keep
    public static class PrimArrayToListWrapper<T> extends AbstractList<T> implements RandomAccess, Serializable {

        private static final long serialVersionUID = 1L;

        private final T[] _array;

        public PrimArrayToListWrapper(T[] array) {
            if (array == null) {
                throw new NullPointerException("array");
            }
            _array = array;
        }

        @Override
        public T get(int index) {
            return _array[index];
        }

        @Override
        public T set(int index, T element) {
            T old = _array[index];
            _array[index] = element;
            return old;
        }

        @Override
        public int size() {
            return _array.length;
        }
    }

    // copying

    @Keep
    public static byte[] copyArray(byte[] src, int from, int count) {
        byte[] copy = new byte[count];
        System.arraycopy(src, from, copy, 0, count);
        return copy;
    }

    @Keep
    public static char[] copyArray(char[] src, int from, int count) {
        char[] copy = new char[count];
        System.arraycopy(src, from, copy, 0, count);
        return copy;
    }

    // searching

    @Keep
    public static <T> boolean contains(T[] array, T value) {
        return indexOf(array, value) != -1;
    }

    @Keep
    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int v : array) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> int indexOf(T[] array, T value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                T at = array[i];
                if (at == value || (at != null && at.equals(value))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same as {@link #contains(Object[], Object)} for strings.
     */
    @Keep
    public static boolean in(String[] array, String value) {
        return contains(array, value);
    }

    /**
     * True when str contains at least one of the non-null parts.
     */
    @Keep
    public static boolean checkStringContainsOneOf(String str, String[] parts) {
        if (str != null && parts != null) {
            for (String part : parts) {
                if (part != null && str.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    // joining

    @Keep
    public static int[] concat(int[] first, int[] second) {
        int[] a = first != null ? first : new int[0];
        int[] b = second != null ? second : new int[0];
        int[] result = new int[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * The result has the component type of first (or of second when first is null).
     */
    @Keep
    public static <T> T[] concat(T[] first, T[] second) {
        if (first == null) {
            return second != null ? second.clone() : null;
        }
        if (second == null) {
            return first.clone();
        }
        T[] result = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    @Keep
    @SafeVarargs
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        T[] result = first;
        if (rest != null) {
            for (T[] next : rest) {
                result = concat(result, next);
            }
        }
        return result;
    }

    /**
     * Returns the interfaces with ensured appended, unless they already hold it.
     */
    @Keep
    public static Class<?>[] concatEnsureInput(Class<?>[] array, Class<?> ensured) {
        if (array == null) {
            return new Class<?>[]{ensured};
        }
        if (contains(array, ensured)) {
            return array;
        }
        return concat(array, new Class<?>[]{ensured});
    }

    @Keep
    public static Object[] prepend(Object[] array, String first) {
        Object[] src = array != null ? array : new Object[0];
        Object[] result = new Object[src.length + 1];
        result[0] = first;
        System.arraycopy(src, 0, result, 1, src.length);
        return result;
    }

    /**
     * A reversed copy; null gives an empty array.
     */
    @Keep
    public static int[] reverse(int[] array) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[array.length - 1 - i];
        }
        return result;
    }

    // comparing

    /**
     * Compares element by element, as version numbers (major, minor, patch); a missing element
     * counts as 0. Positive when first is greater.
     */
    @Keep
    public static int compare(int[] first, int[] second) {
        int[] a = first != null ? first : new int[0];
        int[] b = second != null ? second : new int[0];
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    // converting

    @Keep
    public static <T> PrimArrayToListWrapper<T> asListImpl(T[] array) {
        return new PrimArrayToListWrapper<T>(array);
    }

    @Keep
    public static <T> PrimArrayToListWrapper<T> asListImplOrNull(T[] array) {
        return array != null ? new PrimArrayToListWrapper<T>(array) : null;
    }

    /**
     * Null elements become 0; a null list gives null.
     */
    @Keep
    public static int[] toIntArray(List<Integer> list) {
        if (list == null) {
            return null;
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            Integer v = list.get(i);
            result[i] = v != null ? v : 0;
        }
        return result;
    }

    @Keep
    public static long[] toLongArray(List<Long> list) {
        if (list == null) {
            return null;
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            Long v = list.get(i);
            result[i] = v != null ? v : 0L;
        }
        return result;
    }

    @Keep
    public static int[] Int2int(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] != null ? array[i] : 0;
        }
        return result;
    }

    @Keep
    public static long[] Long2long(Long[] array) {
        if (array == null) {
            return null;
        }
        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i] != null ? array[i] : 0L;
        }
        return result;
    }

    /**
     * Keeps the first occurrence of each value, in order.
     */
    @Keep
    public static List<Integer> clearListFromDuplicateInteger(List<Integer> list) {
        if (list == null) {
            return null;
        }
        return new ArrayList<Integer>(new LinkedHashSet<Integer>(list));
    }

    /**
     * Copies the elements into an array of the given component type (values.toArray() gives an
     * Object[]). Null gives null.
     */
    @Keep
    @SuppressWarnings("unchecked")
    public static <T> T[] getArrayForClass(T[] array, Class<T> componentType) {
        if (array == null) {
            return null;
        }
        T[] result = (T[]) Array.newInstance(componentType, array.length);
        for (int i = 0; i < array.length; i++) {
            result[i] = componentType.cast(array[i]);
        }
        return result;
    }

    /**
     * An array (primitive or not) of length elements of the given type, as Object.
     */
    @Keep
    public static Object createArray(Class<?> componentType, int length) {
        return Array.newInstance(componentType, length);
    }

    @Keep
    public static boolean isArray(Class<?> clazz) {
        return clazz != null && clazz.isArray();
    }

    // reading

    @Keep
    public static <T> int getLength(T[] array) {
        return array.length;
    }

    @Keep
    public static int getLength(int[] array) {
        return array.length;
    }

    @Keep
    public static <T> T getAtAsFor(T[] array, int index, Class<T> clazz) throws IndexOutOfBoundsException {
        return clazz.cast(array[index]);
    }

    /**
     * The element at index when it is of type clazz, else null.
     */
    @Keep
    public static <T, C> C getAtAsForMixed(T[] array, int index, Class<C> clazz) throws IndexOutOfBoundsException {
        T at = array[index];
        return clazz.isInstance(at) ? clazz.cast(at) : null;
    }

    /**
     * The element at index, or null for a null array or an index out of range.
     */
    @Keep
    public static <T> T getAtAsUnchecked(T[] array, int index) {
        return array != null && index >= 0 && index < array.length ? array[index] : null;
    }

    // text

    @Keep
    public static String arrayAsCommaSeparatedString(Object[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(AsciiStrings.STRING_COMMA);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Bytes as unsigned decimals separated by commas, e.g. {1,-1} gives "1,255".
     */
    @Keep
    public static String arrayAsCommaSeparatedUnsignedString(byte[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(array.length * 4);
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(AsciiStrings.STRING_COMMA);
            }
            sb.append(array[i] & 0xff);
        }
        return sb.toString();
    }

    /**
     * The reverse of {@link #arrayAsCommaSeparatedUnsignedString(byte[])}.
     *
     * @throws NumberFormatException on a part that is not a number
     */
    @Keep
    public static byte[] getBytesFromComaUnsinedString(String str) throws NumberFormatException {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        if (trimmed.isEmpty()) {
            return new byte[0];
        }
        String[] parts = trimmed.split(AsciiStrings.STRING_COMMA);
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    /**
     * Each element on its own line (CRLF-ended), prefixed with its position, e.g. "0: a".
     */
    @Keep
    public static String arrayAsStringCRLFP(Object[] array) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(i).append(AsciiStrings.STRING_COLON).append(AsciiStrings.STRING_SPACE)
                    .append(array[i]).append(AsciiStrings.STRING_CRLF);
        }
        return sb.toString();
    }

    @Keep
    public static String getAsCrlfStr(List<?> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(o).append(AsciiStrings.STRING_CRLF);
        }
        return sb.toString();
    }
}
