/*
 * Collects string and collection helpers: value lookups in arrays and lists, extraction of numbers
 * by regex, and HTML text handling with jsoup and regex. The DIGITS_PATTERN wrappers reuse the
 * Pattern-based number getters and convert their lists to primitive arrays.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

public class TextUtils2 {
    /**
     * Built lazily on first call, without locking. Keys are regular expressions and values their
     * replacements; for example, whitespace before "(" becomes a newline. As a HashMap it iterates
     * in no fixed order.
     */
    private static Map<String, String> replaceRowMap;
    public final static Pattern DIGITS_PATTERN = Pattern.compile("\\d+");

    public static Map<String, String> replaceRowMap() {
        if (replaceRowMap == null) {
            replaceRowMap = new HashMap<String, String>();
            replaceRowMap.put("\\s\\(", "\n");
            replaceRowMap.put("\\)\\s", "\n");
            replaceRowMap.put(",\\s", "\n");
            replaceRowMap.put("\\(", "");
            replaceRowMap.put("\\)", "");
        }
        return replaceRowMap;
    }

    /**
     * Sorts the caller's array in place because binarySearch needs sorted input, so the array's
     * order is changed.
     */
    public static boolean inRange(int check, int[] array) {
        Arrays.sort(array);
        return Arrays.binarySearch(array, check) >= 0;
    }
    public static boolean inRange(int check,List<Integer> array){
        return array.contains(check);
    }

    /**
     * Throws IndexOutOfBoundsException only when the reflection lookup yields null or an empty
     * list. A value absent from a non-empty list returns false.
     */
    public static boolean inInterfaceRange(Class<?> clazz,int check)throws IndexOutOfBoundsException{
        List<Integer> list = UtilsReflections.getAllValueForClassType(clazz,Integer.TYPE);
        if(list!=null && list.size() >0)
            return inRange(check,list);
        else
            throw  new IndexOutOfBoundsException("Given int is not present in searching class");
    }

    /**
     * Check if any of values is equals to target
     */
    public static <T> boolean exists(T target, T... values) {
        for (T value : values) {
            if (target == null ? value == null : target.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean contains(final T[] array, final T v) {
        if (v == null) {
            for (final T e : array)
                if (e == null)
                    return true;
        } else {
            // Checks identity first and then v.equals(e), so a null element is never dereferenced.
            for (final T e : array)
                if (e == v || v.equals(e))
                    return true;
        }

        return false;
    }

    /**
     * Tests whether the target contains any array element as a substring, and without matchCase
     * only the target is lowercased. Example: target "Hello World" with {"world"} gives true, but
     * with {"World"} gives false.
     */
    public static boolean useLoopContains(String[] arr, String targetValue, boolean matchCase) {
        boolean found = false;
        String target = targetValue;
        if (!matchCase) {
            target = targetValue.toLowerCase();
        }
        for (String s : arr) {
            if (target.contains(s)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Each match is parsed as an int, so with DIGITS_PATTERN a digit run beyond int range throws
     * NumberFormatException.
     */
    public static ArrayList<Integer> getIntFromString(String strLine, Pattern p) throws NumberFormatException {
        ArrayList<Integer> mList = new ArrayList<Integer>();
        Matcher m = p.matcher(strLine);
        while (m.find()) {
            mList.add(Integer.parseInt(m.group()));
        }
        return mList;
    }

    public static ArrayList<Long> getLongFromString(String strLine, Pattern p) throws NumberFormatException {
        ArrayList<Long> mList = new ArrayList<Long>();
        Matcher m = p.matcher(strLine);
        while (m.find()) {
            mList.add(Long.parseLong(m.group()));
        }
        return mList;
    }

    /**
     * Matches that do not parse as a long are skipped instead of thrown.
     */
    public static ArrayList<Long> tryGetLongFromString(String strLine, Pattern p) {
        ArrayList<Long> mList = new ArrayList<Long>();
        Matcher m = p.matcher(strLine);
        while (m.find()) {
            try {
                long longValue = Long.parseLong(m.group());
                mList.add(longValue);
            } catch (NumberFormatException nfEx) {
            }
        }
        return mList;
    }

    /**
     * Returns the first number found: "a12b34" gives 12. A string with no digits throws
     * IndexOutOfBoundsException.
     */
    public static int getLastIntFromString(String str)
            throws IndexOutOfBoundsException {
        return getIntFromString(str, DIGITS_PATTERN).get(0);
    }

    public static int getIntFromStringByIndex(String str, int index)
            throws IndexOutOfBoundsException {
        return getIntFromString(str, DIGITS_PATTERN).get(index);
    }

    /**
     * Get array of int primitives from given String
     * pattern is searching for digits numbers e.g. "\\d+"
     */
    public static int[] getIntPrimArrayFromStrDefPattern(String str)
            throws NumberFormatException {
        return ArraysManipulation.toIntArray(getIntFromString(str, DIGITS_PATTERN));

    }

    public static long[] getLongPrimArrayFromStrDefPattern(String str)
            throws NumberFormatException {
        return ArraysManipulation.toLongArray(getLongFromString(str, DIGITS_PATTERN));

    }

    public static long[] tryGetLongPrimArrayFromStrDefPattern(String str) {
        return ArraysManipulation.toLongArray(tryGetLongFromString(str, DIGITS_PATTERN));

    }

    /**
     * True only for non-empty strings made of ASCII letters, spaces, apostrophes and characters
     * from U+00C0 to U+017E. Digits or other punctuation make it false.
     */
    public static boolean isUTF8(String s) {

        return s.matches("^[\u00c0-\u017e a-zA-Z']+$");
    }

    /**
     * Splits an element's inner HTML around its child elements and returns the text of each piece,
     * one more piece than there are children. Each child's outer HTML is searched from the end of
     * the previous one, so repeated identical children match in order. Example: <p>a<b>x</b>c</p>
     * gives ["a", "c"].
     */
    public static String[] splitElemText(Element elem) {
        int childCount = elem.children().size();
        String[] parts = new String[childCount + 1];
        String sAll = elem.html();

        int iBeg = 0, iChild = 0;
        for (Element ch: elem.children()) {
            String sChild = ch.outerHtml();
            int iEnd = sAll.indexOf(sChild, iBeg);
            if (iEnd < 0)
                throw new RuntimeException("Tag " + sChild + " not found in its parent: "+ sAll);
            parts[iChild] = htmlToText(sAll.substring(iBeg, iEnd));
            iBeg = iEnd + sChild.length();
            iChild++;
        }
        parts[iChild] = htmlToText(sAll.substring(iBeg));

        assert iChild == childCount;
        return parts;
    }

    public static String htmlToText(String sHtml) { // Helper
        Document doc = Jsoup.parse(sHtml);
        return doc.text();
    }
    public static String removeLastChar(String str) {
        if ((str != null) && (str.length() > 0)) {
            str = str.substring(0, str.length()-1);
        }
        return str;
    }
    /**
     * The tag goes into the regex unescaped. The lazy group takes the shortest content, needs at
     * least one character and, without DOTALL, does not cross line breaks.
     */
    public static Pattern getPattern(String tag)
    {
        return Pattern.compile("<"+tag+">(.+?)</"+tag+">");
    }

    private static List<String> getTagValues(final Pattern tagPattern, final String str) {
        final List<String> tagValues = new ArrayList<String>();
        final Matcher matcher = tagPattern.matcher(str);
        while (matcher.find()) {
            tagValues.add(matcher.group(1));
        }

        return tagValues;
    }
    public static List<String> getTagP(String str)
    {
        final Pattern p = getPattern("p");
        return getTagValues(p, str);
    }
    public static Pattern getVersionLogSplitPattern(){
        return Pattern.compile("((?<=(###.{7,10}###))|(?=(###.{7,10}###)))");
    }
}
