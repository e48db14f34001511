/*
 * Re-encodes strings by turning them into bytes with one charset and building a new string from
 * those bytes with another, which reinterprets text that was decoded with the wrong charset. Each
 * method returns null when a charset name is not supported and throws NullPointerException for a
 * null input.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.io.UnsupportedEncodingException;

public class EncodingConverter {
    /**
     * Example: the UTF-8 bytes of é, read as ISO-8859-1, show as two characters. Encoding those
     * back to ISO-8859-1 and decoding as UTF-8 gives é again.
     */
    public static String convertFromUTF8(String s) {
        String out = null;
        try {  out = new String(s.getBytes("ISO-8859-1"),"UTF-8"); } catch (UnsupportedEncodingException e) { }
        return out;
    }
    public static String convertFromUTF8(String s, String charset) {
        String out = null;
        try {  out = new String(s.getBytes(charset),"UTF-8"); } catch (UnsupportedEncodingException e) { }
        return out;
    }
    public static String convertToUTF8(String s) {
        String out = null;
        try {  out = new String(s.getBytes("UTF-8"),"ISO-8859-1"); } catch (UnsupportedEncodingException e) { }
        return out;
    }
    public static String convertTo(String s,String charsetDest) {
        String out = null;
        try {  out = new String(s.getBytes(charsetDest),"ISO-8859-1"); } catch (UnsupportedEncodingException e) { }
        return out;
    }
    public static String convert8ToUTF16(String s) {
        String out = null;
        try {  out = new String(s.getBytes("UTF-16"),"ISO-8859-1"); } catch (UnsupportedEncodingException e) { }
        return out;
    }
}
