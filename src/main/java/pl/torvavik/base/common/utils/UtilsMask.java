/*
 * Masks a string by keeping a leading share of its characters and replacing the rest with
 * asterisks; mask also logs a warning with a short call trace whenever its result is null or
 * empty.
 */
package pl.torvavik.base.common.utils;

import android.support.annotation.Keep;

import java.util.Arrays;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.streams.UtilsStreams;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public class UtilsMask {
    private static final String TAG_UMASK = "U.MASK";

    private static final int TRACE_DEPTH_MASK = 5;

    @Keep
    public static String maskHalf(String string2mask) {
        return mask(string2mask,0.5F);
    }

    @Keep
    public static String mask(String string2mask, float percenFloat) {
        String masked = null;
        if(UtilsObjects.nonNull(string2mask)) {
            // The cast truncates: length 6 at 0.5 keeps 3 characters, giving "abc***", while
            // length 2 at 0.4 gives 0.
            int toMask = (int) ((float) string2mask.length() * percenFloat);
            masked = getMasked(toMask, string2mask);
        }

        // Reached with null for a null input and with "" for an empty one; the warning is logged
        // through LoggableException, but the value is still returned.
        if (UtilsManipulation.nullOrEmpty(masked)) {
            String trace = StackTraceInfo.getLogTrace(TRACE_DEPTH_MASK);

            new LoggableException().warnS("{}:mask {} generated null or empty mask - trace:{}{}",
                    new Object[]{TAG_UMASK, percenFloat, AsciiStrings.STRING_CRLF, trace}, true);
        }
        return masked;
    }

    private static String getMasked(int toMask, String string2mask) {
        String toReturn = string2mask;
        int length = UtilsManipulation.lengthOrNegative(string2mask);
        // Nothing is masked when toMask is 0 or less, or not below length, so the input comes back
        // unchanged.
        if (length > toMask && toMask > 0) {
            toReturn = string2mask.substring(0, toMask) + getAsterix(length - toMask);
        }
        return toReturn;
    }

    private static String getAsterix(int size) {
        char[] mask = new char[size <0 ? 0 : size];
        Arrays.fill(mask, '*');
        return UtilsStreams.nativeCharsToString(mask);
    }
}
