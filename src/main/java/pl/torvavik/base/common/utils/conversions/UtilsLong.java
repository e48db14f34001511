package pl.torvavik.base.common.utils.conversions;

import android.support.annotation.Keep;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Utils to handle long
 */
@Keep
@SuppressWarnings({"WeakerAccess", "unused"})
public class UtilsLong {

    /**
     * Tries to cast String to long
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static Long string2Long(String stringValue, Long defaultOne) {
        return string2Long(stringValue,defaultOne,false);
    }

    /**
     * Tries to cast String to Long
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static Long string2Long(String stringValue, Long defaultOne,boolean tryAsNumber) {
        try {
            // A null string skips parsing. parseLong failures, including values outside long
            // range, keep defaultOne. With tryAsNumber a Locale.US NumberFormat is used instead.
            defaultOne = ((tryAsNumber)?
                    string2LongViaNumber(stringValue, defaultOne)
                    :((stringValue!=null)?Long.valueOf(Long.parseLong(stringValue)):defaultOne));
        } catch (NumberFormatException e) {
            // no need to handle it :)
        }
        return defaultOne;
    }

    /**
     * Tries to cast String to long (primitive)
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static long string2PrimLong(String stringValue, long defaultOne) {
        return string2PrimLong(stringValue,defaultOne,false);
    }

    /**
     * Tries to cast String to long (primitive)
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static long string2PrimLong(String stringValue, long defaultOne,boolean tryAsNumber) {
        // Passes null as the default so failure can be detected, then substitutes the primitive
        // default. This avoids unboxing null.
        Long resp = string2Long(stringValue,null,tryAsNumber);
        return  (resp!=null)?resp:defaultOne;
    }

    /**
     * Tries to cast String to Long via NumberFormat.getInstance(Locale.US).parse(stringValue)
     * and number.longValue()
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    private static Long string2LongViaNumber(String stringValue, Long defaultOne) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            // Integer-only parsing reads the leading number: "12.9" gives 12, "5kg" gives 5, and
            // "1,234" gives 1234.
            numberFormat.setParseIntegerOnly(true);
            Number number = (stringValue != null) ? numberFormat.parse(stringValue) : null;
            if (number != null) {
                defaultOne = number.longValue();
            }

        } catch (ParseException e) {
            // Text with no leading number ends here; the stack trace is printed and defaultOne is
            // returned.
            e.printStackTrace();
        }
        return defaultOne;
    }

    /**
     * Converts long or int or String to Long instance
     */
    @Keep
    public static Long toLong(Object maybeLongOrInt) {
        Long longConv = (maybeLongOrInt != null && Long.class.isAssignableFrom(maybeLongOrInt.getClass()))
                ? (Long) maybeLongOrInt : null;
        String longConvStr = (longConv == null && maybeLongOrInt != null
                && String.class.isAssignableFrom(maybeLongOrInt.getClass())) ? (String) maybeLongOrInt : null;
        if(longConvStr != null) {
            longConv=  string2Long(longConvStr, null);
        }
        // Integer is tried only after Long and String both gave null, then widened to long. Short,
        // Byte and other types still give null.
        Integer longConvInt = (longConv == null) ? UtilsInt.toInt(maybeLongOrInt) : null;
        return longConvInt != null ? Long.valueOf(longConvInt.longValue()) : longConv;
    }

    /**
     * Converts maybe long, int or String to long value
     */
    @Keep
    public static long toLong(Object maybeLongOrInt, long defValue) {
        Long longConv = toLong(maybeLongOrInt);
        // Null, unsupported or unparsable input returns defValue.
        return longConv!=null ? longConv: (maybeLongOrInt!=null && long.class.isAssignableFrom(maybeLongOrInt.getClass()))
            ? ((Long) maybeLongOrInt)
            : defValue;
    }
}
