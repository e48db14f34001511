/*
 * Replaces ten fixed percent-encoded sequences in a string with the characters they stand for,
 * leaving every other text unchanged.
 */
package pl.torvavik.base.common.utils.strings;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DecodeHtml {

    static Map<String,String> htm_special_utf8 = new Hashtable<String,String>();
    static {
        htm_special_utf8.put("%22", "\"");
        htm_special_utf8.put("%2E", ".");
        htm_special_utf8.put("%2C", ",");
        htm_special_utf8.put("%7B", "{");
        htm_special_utf8.put("%7D", "}");
        htm_special_utf8.put("%3A", ":");
        htm_special_utf8.put("%3B", ";");
        htm_special_utf8.put("%3C", "<");
        htm_special_utf8.put("%3D", "=");
        htm_special_utf8.put("%3E", ">");
    }

    public static String decode(String s) {
        Set<String> keys = htm_special_utf8.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            String val = htm_special_utf8.get(key);
            // The keys hold no regex metacharacters and the values hold no $ or backslash, so each
            // replacement is literal. Matching is case-sensitive: "a%3Db%2C" becomes "a=b,", but
            // "%2e" stays as it is.
            s = s.replaceAll(key,val);
        }
        return s;
    }
}
