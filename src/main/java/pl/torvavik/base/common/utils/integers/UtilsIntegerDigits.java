package pl.torvavik.base.common.utils.integers;

import java.io.UnsupportedEncodingException;

/**
 * Digit strings (pins, codes).
 */
public class UtilsIntegerDigits {

    private static final String DIGITS_CHARSET = "US-ASCII";

    /**
     * The digits of the string as their ASCII bytes, e.g. "0912" gives {'0','9','1','2'}, so that
     * new String(bytes) gives the string back.
     *
     * @throws NumberFormatException        when the string is empty or holds anything but the
     *                                      digits 0-9
     * @throws UnsupportedEncodingException when the platform lacks US-ASCII
     */
    public static byte[] createArrayDigitsBytes(String digits) throws NumberFormatException, UnsupportedEncodingException {
        if (digits == null || digits.isEmpty()) {
            throw new NumberFormatException("no digits");
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                throw new NumberFormatException("not a digit at " + i + " of " + digits);
            }
        }
        return digits.getBytes(DIGITS_CHARSET);
    }
}
