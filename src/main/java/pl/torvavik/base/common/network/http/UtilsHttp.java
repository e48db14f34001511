/*
 * Builds and encodes URL query strings. getPair and its variants form key-value pairs, turning a
 * null key or value into empty text and optionally URL-encoding each side as UTF-8. joinPairs
 * links the pairs with the ampersand constant, and getEncodeUrl turns a full URL into its URI
 * ASCII form. Most methods return null or empty text on failure rather than throw.
 */
package pl.torvavik.base.common.network.http;

import android.support.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public class UtilsHttp {
    /**
     * With encode true, key "a b" and value null give a+b, the equal constant, then nothing,
     * because URLEncoder turns a space into plus.
     */
    @Keep
    public static String getPair(String key, String value, boolean encode) throws UnsupportedEncodingException {
        return (encode ?
                new StringBuilder()
                        .append(URLEncoder.encode(key == null ? AsciiStrings.STRING_EMPTY : key, "UTF-8"))
                        .append(AsciiStrings.STRING_EQUAL)
                        .append(URLEncoder.encode(value == null ? AsciiStrings.STRING_EMPTY : value, "UTF-8"))
                        .toString() : getPairUnEncoded(key, value));
    }

    @Keep
    public static String getPairUnEncoded(String key, String value) {
        return new StringBuilder()
                .append(key == null ? AsciiStrings.STRING_EMPTY : key)
                .append(AsciiStrings.STRING_EQUAL)
                .append(value == null ? AsciiStrings.STRING_EMPTY : value)
                .toString();
    }


    @Keep
    public static String getPairEncoded(String key, String value) throws UnsupportedEncodingException {
        return getPair(key, value, true);
    }

    @Keep
    public static String getPairEncodedQuiet(String key, Object value) {
        String objStr = UtilsObjects.toStringOrNull(value);
        return getPairEncodedQuiet(key, objStr);
    }

    @Keep
    public static String getPairEncodedQuiet(String key, String value) {
        // Stays null if UTF-8 is reported unsupported; the stack trace is printed instead of the
        // exception being thrown.
        String ret = null;
        try {
            ret = getPairEncoded(key, value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Keep
    public static String joinPairs(String... pairs) {
        return UtilsManipulation.join(AsciiStrings.STRING_AMPERSAND, pairs);
    }

    @Keep
    public static String joinPairsForGet(String... pairs) {
        return AsciiStrings.STRING_QUESTION_MARK + joinPairs(pairs);
    }

    /**
     * A malformed URL gives empty text, while a valid URL with no query gives null from
     * URL.getQuery.
     */
    public static String encodeUrlToQuery(String urlStr) {
        String query;
        try {
            URL url = new URL(urlStr);
            query = url.getQuery();
        } catch (MalformedURLException e) {
            query = AsciiStrings.STRING_EMPTY;
        }
        return query;
    }

    /**
     * Always inserts '?', even when url already has a query.
     */
    public static String getUrl(String url, String query) {
        String urlQuery = url + '?' + query;
        return getEncodeUrl(urlQuery);
    }

    public static String getEncodeUrl(String url, String query) {
        // A URL that already carries the question-mark constant is extended with the ampersand
        // constant, not given a second query.
        String urlQuery = url + (url.contains(AsciiStrings.STRING_QUESTION_MARK) ? AsciiStrings.STRING_AMPERSAND : '?') + query;
        return getEncodeUrl(urlQuery);
    }

    public static String getEncodeUrl(String urlStr) {
        String ret;
        try {
            URL url = new URL(urlStr);
            // toURI rejects characters such as spaces; the catch turns that, like a malformed URL,
            // into empty text.
            ret = url.toURI().toASCIIString();
        } catch (Exception e) {
            ret = AsciiStrings.STRING_EMPTY;
        }
        return ret;
    }

    /**
     * Re-encodes each pair with charset; a pair with no value part gets an empty value from
     * getValueAt, and a pair whose encoding fails is skipped.
     */
    public static String encodeWhole(String nonEncodedString, String charset) {
        String[] split = UtilsManipulation.split(nonEncodedString, AsciiStrings.STRING_AMPERSAND);
        String ret = AsciiStrings.STRING_EMPTY;
        if (split != null) {
            for (String pair : split) {
                String[] kv = UtilsManipulation.split(pair, AsciiStrings.STRING_EQUAL);
                try {
                    // The join starts from empty text, so it leaves one leading separator, which
                    // replaceFirst removes at the end.
                    ret = UtilsHttp.joinPairs(ret, URLEncoder.encode(getValueAt(kv, 0), charset)
                            + AsciiStrings.STRING_EQUAL + URLEncoder.encode(getValueAt(kv, 1), charset));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret.replaceFirst(AsciiStrings.STRING_AMPERSAND, AsciiStrings.STRING_EMPTY);
    }

    private static String getValueAt(String[] kv, int i) {
        return kv != null && kv.length > i ? kv[i] : AsciiStrings.STRING_EMPTY;
    }

    /**
     * Encodes with the platform default charset and then restores &, = and +, so "a=b c&d+e"
     * becomes "a=b+c&d+e": both a space and a literal plus end up as +.
     */
    public static String queryEncode(String urlQuery) {
        return URLEncoder.encode(urlQuery)
                .replaceAll("%26", "&")
                .replaceAll("%3D", "=")
                .replaceAll("%2B", "+");
    }

    /**
     * Only a null param gives empty text; an empty param still yields the equal constant followed
     * by val.
     */
    public static String getPairUnEncodedWhileEmptyParam(String paramOrNullEmpty, String val) {
        return paramOrNullEmpty != null ? getPairUnEncoded(paramOrNullEmpty, val) : AsciiStrings.STRING_EMPTY;
    }
}
