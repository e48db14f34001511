package pl.torvavik.base.common.utils.conversions;

import android.support.annotation.Keep;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Handles double
 */
@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class UtilsDouble {

    /**
     * Tries to cast String to Double
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static Double string2Double(String stringValue, Double defaultOne) {
        return string2Double(stringValue,defaultOne,false);
    }

    /**
     * Tries to cast String to Double
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static Double string2Double(String stringValue, Double defaultOne,boolean tryAsNumber) {
        try {
            // With tryAsNumber the text goes through a Locale.US NumberFormat. Otherwise
            // Double.parseDouble is used, so "1,5" falls back to defaultOne. A null string skips
            // parsing and returns defaultOne. A NumberFormatException leaves defaultOne unchanged.
            defaultOne = ((tryAsNumber)?
                    string2DoubleViaNumber(stringValue, defaultOne)
                    :((stringValue!=null)?Double.valueOf(Double.parseDouble(stringValue)):defaultOne));
        } catch (NumberFormatException e) {
            // no need to handle it :)
        }
        return defaultOne;
    }

    /**
     * Tries to cast String to Double (primitive)
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static double string2PrimDouble(String stringValue, double defaultOne) {
        return string2PrimDouble(stringValue,defaultOne,false);
    }

    /**
     * Tries to cast String to Double (primitive)
     * returns default value instead
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    public static double string2PrimDouble(String stringValue, double defaultOne,boolean tryAsNumber) {
        // Passes null as the default so a failed parse can be detected, then substitutes the
        // primitive default. This avoids unboxing null.
        Double resp = string2Double(stringValue,null,tryAsNumber);
        return  (resp!=null)?resp:defaultOne;
    }

    /**
     * Tries to cast String to Double via NumberFormat.getInstance(Locale.US).parse(stringValue)
     * (integer part only) and number.doubleValue()
     *
     * @param defaultOne - default value
     * @return result or default value
     */
    @Keep
    private static Double string2DoubleViaNumber(String stringValue, Double defaultOne) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
            // Integer-only parsing reads the leading number and ignores the rest: "12.75" gives
            // 12.0, "3abc" gives 3.0, and with US grouping "1,234" gives 1234.0.
            numberFormat.setParseIntegerOnly(true);
            Number number = (stringValue != null) ? numberFormat.parse(stringValue) : null;
            if (number != null) {
                defaultOne = number.doubleValue();
            }

        } catch (ParseException e) {
            // Text with no leading number ends here; the stack trace is printed and defaultOne is
            // returned.
            e.printStackTrace();
        }
        return defaultOne;
    }

    /**
     * Converts maybe Double or String to Double instance
     */
    @Keep
    public static Double toDouble(Object maybeDouble) {
        // Only a Double or a String converts. Integer, Float and other types give null.
        Double longConv = (maybeDouble != null && Double.class.isAssignableFrom(maybeDouble.getClass()))
                ? (Double) maybeDouble : null;
        String doubleConv = (longConv == null && maybeDouble != null
                && String.class.isAssignableFrom(maybeDouble.getClass())) ? (String) maybeDouble : null;
        if(doubleConv != null) {
            longConv=  string2Double(doubleConv, null);
        }
        return longConv;
    }

    /**
     * Converts maybe Double or String to double value
     */
    @Keep
    public static double toDouble(Object maybeDouble, double defValue) {
        Double longConv = toDouble(maybeDouble);
        // Null, unsupported or unparsable input returns defValue.
        return longConv!=null ? longConv: (maybeDouble!=null && double.class.isAssignableFrom(maybeDouble.getClass()))
                ? ((Double) maybeDouble)
                : defValue;
    }
}
