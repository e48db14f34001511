package pl.torvavik.base.common.utils.conversions;

import android.support.annotation.Keep;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import pl.torvavik.base.common.exceptions.LoggableException;

@SuppressWarnings("ALL")
public class UtilsInt {

    /**
     * Converts Integer to its Binary String representation
     * whith given Group Size
     *
     * @param number    - int number to format
     * @param groupSize - size of char groups
     * @return formated number as String
     */
    public static String intToString(int number, int groupSize) {
        // Emits all 32 bits, most significant first, with a space after every bit whose index is
        // divisible by groupSize. groupSize 8 gives four 8-bit groups. groupSize 0 throws
        // ArithmeticException.
        StringBuilder result = new StringBuilder();
        for (int i = 31; i >= 0; i--) {
            int mask = 1 << i;
            result.append((number & mask) != 0 ? "1" : "0");
            if (i % groupSize == 0)
                result.append(" ");
        }
        // Bit 0 always matches i % groupSize == 0, so the last character is always a separator
        // space; this removes it.
        result.replace(result.length() - 1, result.length(), "");
        return result.toString();
    }

    /**
     * Returns int as String specified length filling leafing Zeros
     *
     * @param num     - number to convert to String
     * @param moduloK - string size
     * @return number string
     */
    public static String intToStringLeafingZeros(int num, int moduloK) {
        // A pattern of moduloK zeros makes DecimalFormat pad to at least moduloK digits, so 7 with
        // moduloK 3 gives "007". Longer numbers are not cut.
        char[] c = new char[moduloK];
        Arrays.fill(c, '0');
        DecimalFormat df = new DecimalFormat(String.valueOf(c));
        return df.format(num);
    }

    /**
     * Prints digits to standard output and returns nothing. Digits are collected least significant
     * first, then printed in reverse.
     */
    public static void toBase(int number, int base) {

        String binary = "";
        int temp = number / 2 + 1;
        int j;
        for (j = 0; j < temp && (j == 0 || number != 0); j++) {
            try {
                binary += Character.forDigit(number % base, base);
                number = (number / base);

            } catch (Exception e) {
            }
        }
        for (j = binary.length() - 1; j >= 0; j--) {
            System.out.print(binary.charAt(j));
        }
    }

    /**
     * Circular rotate right
     *
     * @param value   value to rotate
     * @param nbits   shifts
     * @return rotated value
     */
    public static int rotateCircRight(int value, int nbits) {
        // The unsigned shift fills with zeros, so bits leaving on the right come back on the left
        // through the left shift. Java masks shift counts to 5 bits, so nbits 0 or 32 returns
        // value unchanged. Example: rotateCircRight(1, 1) = 0x80000000.
        return (value >>> nbits) | (value << (32 - nbits));
    }

    /**
     * Circular rotate left
     *
     * @param value   value to rotate
     * @param nbits   shifts
     * @return rotated value
     */
    public static int rotateCircLeft(int value, int nbits) {
        // Rotating left by n equals rotating right by 32 - n, e.g. rotateCircLeft(0x80000000, 1) =
        // 1.
        return rotateCircRight(value, 32 - nbits);
    }

    /**
     * Counts bits
     *
     * @param value   integer value to be counted
     * @return int value
     */
    public static int countBits(int value) {
        // Parallel bit count that adds neighbouring fields of width 1, 2, 4, 8 and 16. The masks
        // drop sign-extended bits, so -1 gives 32 and 0xF gives 4.
        value = (value & 0x55555555) + ((value >> 1) & 0x55555555);
        value = (value & 0x33333333) + ((value >> 2) & 0x33333333);
        value = (value & 0x0f0f0f0f) + ((value >> 4) & 0x0f0f0f0f);
        value = (value & 0x00ff00ff) + ((value >> 8) & 0x00ff00ff);
        value = (value & 0x0000ffff) + ((value >> 16) & 0x0000ffff);
        return value;
    }

    /**
     * Counting leading zeros
     *
     * @param i Param from where to start
     * @return Integer
     */
    public static int leadingZeros(int i) {
        // Each pass drops the lowest bit until nothing is left, so the result is 32 minus the bit
        // length: 0 gives 32, 1 gives 31, negatives give 0. The unsigned shift lets negatives
        // reach zero.
        int lz = 32;
        for (; i != 0; i >>>= 1) {
            lz--;
        }
        return lz;
    }

    /**
     * Counts leading zeros of a 32 bit int
     *
     * @param i value to be checked
     * @return how many zeros in binary start
     */
    public int leadingZerosInt(int i) {
        // Instance method; the recursive helper synchronizes on this instance.
        return leadingZeros(i, 32);
    }

    /**
     * Recursive method to count leading zeros
     *
     * @param i       Param from where to start
     * @param maxBits numbner of bits
     * @return how many seros in binary start
     */
    private synchronized int leadingZeros(int i, int maxBits) {
        // One call per significant bit, so recursion depth is at most 32.
        int cr = (i >>> 1);
        return (i != 0) ? leadingZeros(cr, maxBits - 1) : maxBits;
    }

    /**
     * Returns factor from 0-1 for given % as float (0-100)
     *
     * @param requiredPercent percent, out of range values count as 100
     * @return factor
     */
    public static float percent100ToFactor(float requiredPercent) {
        // Only values in (0, 100] are kept. Zero, negatives, values over 100 and NaN become 100,
        // giving 1.0. For example, 25 gives 0.25.
        return ((requiredPercent <= 100f && requiredPercent > 0f) ? requiredPercent : 100f) / 100f;
    }

    /**
     * Tries to cast String to Integer
     * returns int value instead if fails
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    public static int string2Int(String stringValue, int defaultOne) {
        return string2Int(stringValue, defaultOne,false);
    }

    /**
     * Tries to cast String to Integer
     * returns int value instead if fails
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    public static int string2Int(String stringValue, int defaultOne,boolean tryAsNumber) {
        try {
            // Integer.parseInt throws NumberFormatException for null and for values outside int
            // range, so both return defaultOne.
            defaultOne = ((tryAsNumber)?
                    string2IntViaNumber(stringValue, defaultOne)
                    :(Integer.parseInt(stringValue)));
        } catch (NumberFormatException e) {
            // no need to handle it :)
        }
        return defaultOne;
    }

    /**
     * Tries to cast String to Integer
     * returns Integer value instead if fails
     *
     * @param defaultOne - default value
     * @return result or default value (could be null)
     */
    public static Integer string2Int(String stringValue, Integer defaultOne) {
        return string2Int(stringValue,defaultOne,false);
    }
    /**
     * Tries to cast String to Integer
     * returns Integer value instead if fails
     *
     * @param defaultOne - default value
     * @return result or default value (could be null)
     */
    public static Integer string2Int(String stringValue, Integer defaultOne,boolean tryAsNumber) {
        try {
            // Boxed variant; defaultOne may be null, so the result may be null.
            defaultOne = ((tryAsNumber)?
                    string2IntViaNumber(stringValue, defaultOne)
                    :(Integer.valueOf(stringValue)));
        } catch (NumberFormatException e) {
            // no need to handle it :)
        }
        return defaultOne;
    }

    /**
     * Tries to cast String to Integer via NumberFormat.getInstance(Locale.US).parse(stringValue)
     * and number.intValue()
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    private static int string2IntViaNumber(String stringValue, int defaultOne) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            // Integer-only parsing turns "12.9" into 12. intValue then keeps the low 32 bits, so
            // "4294967297" gives 1.
            numberFormat.setParseIntegerOnly(true);
            Number number = (stringValue != null) ? numberFormat.parse(stringValue) : null;
            defaultOne = (number!=null)?number.intValue():defaultOne;

        } catch (ParseException e) {
            // Text with no leading number is reported through LoggableException and defaultOne is
            // kept.
            new LoggableException(e).warn(true);
        }
        return defaultOne;
    }
    /**
     * Tries to cast String to Integer via NumberFormat.getInstance(Locale.US).parse(stringValue)
     * and number.intValue()
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    private static Integer string2IntViaNumber(String stringValue, Integer defaultOne) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setParseIntegerOnly(true);
            Number number = (stringValue != null) ? numberFormat.parse(stringValue) : null;
            defaultOne = (number!=null)?Integer.valueOf(number.intValue()):defaultOne;

        } catch (ParseException e) {
            new LoggableException(e).warn(true);
        }
        return defaultOne;
    }

    /**
     * Converts maybe int or String to Integer instance
     */
    @Keep
    public static Integer toInt(Object maybeInt) {
        // Only an Integer or a String converts. Long, Short and other types give null.
        Integer intConv = (maybeInt != null && Integer.class.isAssignableFrom(maybeInt.getClass()))
                ? (Integer) maybeInt : null;
        String intConvStr = (intConv == null && maybeInt != null
                && String.class.isAssignableFrom(maybeInt.getClass())) ? (String) maybeInt : null;
        if(intConvStr != null) {
            intConv=  string2Int(intConvStr, null);
        }
        return intConv;
    }

    /**
     * Converts maybe int or String to int value
     */
    @Keep
    public static int toInt(Object maybeInt, int defValue) {
        Integer longConv = toInt(maybeInt);
        // Null, unsupported or unparsable input returns defValue.
        return longConv!=null ? longConv: (maybeInt!=null && int.class.isAssignableFrom(maybeInt.getClass()))
                ? ((Integer) maybeInt)
                : defValue;
    }

}
