package pl.torvavik.base.common.utils.strings;

import android.support.annotation.Keep;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.ArrayReverser;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.constrains.codepage.AsciiSymbols;
import pl.torvavik.base.common.interfaces.on.IOn;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * 
 *  Operacje na stringach
 * 
 */
@Keep
public class UtilsManipulation {


    @Keep
    public static final char CHAR_NULL = 0x00;

    @Keep
    private static final int LENGTH_NULL = -1;

    public static int NO_LIMIT = -1;

    /**
     * Format daty uzywany na stronie
     */
    public static final SimpleDateFormat webpageDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * usuwajace spacje ze stringu
     */
    public static String removeSpaces(String string) {
        return replaceAll(string, AsciiStrings.STRING_SPACE, AsciiStrings.STRING_EMPTY);
    }

    /**
     * getReplacedString
     *
     * @param string
     * @param what
     * @param failWith
     * @return string zastapiony w okreslonej sytuacji innym stringiem
     */
    public static String getReplacedString(String string, String what, String failWith) {
        final String executeOn = string;
        if (!(null != what && null != failWith)) {
            return executeOn;
        }
        return replace(executeOn, failWith, what);
    }

    /**
     * zwraca ostatni niepusty fragment stringa po "/"
     *
     * @param addr
     * @return
     */
    public static String getLastSlashSegmentFromString(String addr) {
        return getLastPathNonDelimiter(addr, AsciiSymbols.STRING_SLASH.charAt(0));
    }

    /**
     * wyciaganie paczki danej np. org.mysoftware.updater
     *
     * @param addr
     * @return
     */
    public static String getLastPeriodSegmentFromString(String addr) {
        return getLastPathNonDelimiter(addr, AsciiSymbols.STRING_PERIOD.charAt(0));
    }

    /**
     * splits string using delimiter and returns last part of string which is non empty string
     * reversed iteration is used
     *
     * @param strToSplit - string to split
     * @param delimiter  - used delimiter
     * @return - if delimiter found - last non empty string or strToSplit
     */
    @NonNull
    public static String getLastPathNonDelimiter(@NonNull String strToSplit, char delimiter) {
        final String[] strings = splitUsingIndex(strToSplit, delimiter);
        final String string = getLastNonEmptyString(strings);
        return (string != null) ? string : strToSplit;
    }

    /**
     * iteration on strings[] reversed - end - to start of array
     * also iteration can be used if size of strings[] is unknown
     *
     * @param strings- reference to array of strings
     * @return - reference to string else null
     */
    @Nullable
    private static String getLastNonEmptyString(final String[] strings) {
        String result = null;
        for (String s : ArrayReverser.reversed(strings)) {
            if (nonEmpty(s)) {
                result = s;
                break;
            }
        }
        return result;
    }

    /**
     * get nth non empty path
     *
     * @param strToSplit
     * @param delimiter
     * @param location
     * @return
     */

    public static String getNthPathNonDelimiter(@NonNull String strToSplit, char delimiter, int location) {
        final String[] strings = splitUsingIndex(strToSplit, delimiter);
        final List<String> stringsNonEmpty = buildNonEmptyStringArr(strings);
        return UtilsArrays.getAtSafe(stringsNonEmpty, location);
    }

    @Nullable
    private static List<String> buildNonEmptyStringArr(final String[] strings) {
        final List<String> result = new ArrayList<>();
        for (String s : ArrayReverser.reversed(strings)) {
            if (nonEmpty(s)){
                result.add(s);
            }
        }
        return result;
    }

    /**
     * tworzenie wzoru
     *
     * @param charsToRemove
     * @return
     */
    public static java.util.regex.Pattern makePatternFromString(String charsToRemove) {
        return java.util.regex.Pattern.compile("[" + java.util.regex.Pattern.quote(charsToRemove) + "]*");
    }

    /**
     * Splits a given string by the {@code "separator"} - efficiently because it uses Java's internal indexOf method.
     *
     * @param strToSplit the string to split using the {@code "separator"}.
     * @param separator  that splits the strings.
     * @return String[] of the split values by the separator
     */
    public static String[] splitUsingIndex(@NonNull String strToSplit, char separator) {
        return splitUsingIndex(strToSplit, separator, Integer.MAX_VALUE, (int[]) null);
    }

    public static String[] splitUsingIndex(@NonNull String strToSplit, char separator, int limit) {
        return splitUsingIndex(strToSplit, separator, limit, (int[]) null);
    }

    public static String[] splitUsingIndex(@NonNull String strToSplit, char separator, int... indexOfs) {
        return splitUsingIndex(strToSplit, separator, Integer.MAX_VALUE, indexOfs);
    }

    public static String[] splitUsingIndex(@NonNull String strToSplit, char separator, int limit, int... indexOfs) {
        List<String> valuesList = null;
        int currentIndex = 0;
        int startIndex = 0;
        int previousIndex = 0;
        int occurrence = 0;
        if (strToSplit != null) {
            // Finds the first occurrence
            while ((currentIndex = strToSplit.indexOf(separator, previousIndex)) > -1 && limit > 0) {
                occurrence++;
                // only the selected occurrences (or all if none given) split the string
                if (isOccurrence(indexOfs, occurrence)) {
                    if (startIndex != currentIndex) {
                        String stringPartAsSubstring = strToSplit.substring(startIndex, currentIndex);
                        if (valuesList == null) {
                            valuesList = new ArrayList<>();
                        }
                        // Add the new string value to the List
                        valuesList.add(stringPartAsSubstring);
                    }
                    startIndex = currentIndex + 1;
                    limit--;
                }
                previousIndex = currentIndex + 1;
            }
            if (valuesList == null) {
                valuesList = new ArrayList<>();
            }
            final String last = strToSplit.substring(startIndex);
            // Retrieve the last substring as the last item or the only/first item value
            valuesList.add(last);
        }
        // Return the created values array
        return valuesList != null ? valuesList.toArray(new String[0]) : new String[0];
    }

    private static boolean isOccurrence(int[] indexOfs, int occurrence) {
        return indexOfs == null || containsPosition(indexOfs, occurrence);
    }

    private static boolean containsPosition(int[] positions, int i) {
        boolean result = false;
        if(positions==null) {
            positions = new int[0];
        }
        for (int position : positions) {
            if (position == i) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * najbardziej oszczedny wrzglednie split2 tzn nie uzywa split
     *
     * @param str
     * @param marker
     * @return
     */
    public static String[] splitUsingSubstr(String str, char marker) {
        int count = 1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == marker) {
                count++;
            }
        }
        String[] splitted = new String[count];
        int start = 0;
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == marker) {
                splitted[counter++] = str.substring(start, i);
                start = i + 1;
            }
        }
        splitted[counter++] = str.substring(start);
        return splitted;
    }

    /**
     *
     *
     * podzial stringa tez tylko zlozony z jednego znaku np ":"
     *
     * @param str
     * @param what
     * @return
     */
    public static String[] split(String str, String what) {
        return java.util.regex.Pattern.compile(what, java.util.regex.Pattern.LITERAL).split(str);
    }

    /**
     * laczy tablice stringow. Jesli jest pusta zwraca ""
     *
     * @param sep
     * @param list
     * @return
     */
    public static String join(String sep, String... list) {
        if (null == list || list.length == 0) {
            return AsciiStrings.STRING_EMPTY;
        }
        char[] separator = sep.toCharArray();
        int realSize, real_sep_len;
        realSize = 0 + (list.length - 1) * separator.length;
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                list[i] = AsciiStrings.STRING_EMPTY;
            } else {
                realSize += list[i].length();
            }
        }
        char[] value = new char[realSize];
        real_sep_len = 0;
        for (int i = 0, last = list.length - 1; i < last; i++) {
            System.arraycopy(list[i].toCharArray(), 0, value, real_sep_len, list[i].length());
            real_sep_len += list[i].length();
            System.arraycopy(separator, 0, value, real_sep_len, separator.length);
            real_sep_len += separator.length;
        }
        System.arraycopy(list[list.length - 1].toCharArray(), 0, value, real_sep_len, list[list.length - 1].length());
        return new String(value);
    }

    public static String join(String[] str, int start, String delim) {
        final StringBuffer retStr = new StringBuffer();
        for (int i = start; i < str.length; i++) {
            // For a separator
            if (i != start) {
                retStr.append(delim);
            }
            retStr.append(str[i]);
        }
        return retStr.toString();
    }

    /**
     * usuwa fragment stringa pomiedzy before a after
     *
     * @param str
     * @param before
     * @param after
     * @return
     */
    public static String removeFromInside(String str, String before, String after) {
        return replaceAll(str, "(?s)" + Pattern.quote(before) + ".*?" + Pattern.quote(after), "");
    }

    /**
     * zwraca fragment stringa pomiedzy before a after
     *
     * @param str    przeszukiwany string
     * @param before co przed fragmentem
     * @param after  co po
     * @return string lub pusty string gdy brak before
     */
    @NonNull
    public static String trimAfterAndBefore(String str, String before, String after) {
        final String temp = getStringAfter(str, before);
        return temp == null ? AsciiStrings.STRING_EMPTY : trimAfter(temp, after);
    }

    /**
     * obcina stringa od after wlacznie do konca
     *
     * @param str
     * @param after
     * @return
     * @throws IndexOutOfBoundsException
     */
    public static String trimAfter(String str, String after) throws IndexOutOfBoundsException {
        final int indexOf = str != null ? str.indexOf(after) : -1;
        return indexOf != -1 ? str.substring(0, indexOf) : str;
    }

    /**
     * getMiddleStringBetween
     *
     * @param str
     * @param after
     * @param returnStringIfAbsent Returns default String if "after" is not contained in str
     * @return string that comes after str
     */
    public static String getStringAfter(String str, String after, boolean returnStringIfAbsent, boolean asLast) {
        String returned = null;
        if (str != null && str.indexOf(after) != -1) {
            if (asLast) {
                returned = str.substring(str.lastIndexOf(after) + after.length(), str.length());
            } else {
                returned = str.substring(str.indexOf(after) + after.length(), str.length());
            }
        } else if (returnStringIfAbsent) {
            returned = str;
        }
        return returned;
    }

    public static String getStringAfter(String str, String after) {
        return getStringAfter(str, after, false, false);
    }

    public static String getStringAfterWithDefault(String str, String after) {
        return getStringAfter(str, after, true, false);
    }

    public static String getStringAfterLast(String str, String after) {
        return getStringAfter(str, after, false, true);
    }


    public static int convertNegativeStringLimitParameter(String limit) {
        int max;
        try {
            max = Integer.parseInt(limit);
            if (max == NO_LIMIT) {
                throw new NumberFormatException("Conversion Limit = -1 -> setting max limit");
            }
        } catch (NumberFormatException e) {
            max = Integer.MAX_VALUE;
        }
        return max;
    }

    public static int convertNegativeIntLimitParameter(int limit) {
        return limit == NO_LIMIT ? Integer.MAX_VALUE : limit;
    }

    public static String long2string(long timestamp) {
        synchronized (webpageDateFormat) {
            return webpageDateFormat.format(new Date(timestamp));
        }
    }

    public static long string2long(String timestamp) {
        long result = 0L;
        if (timestamp != null) {
            try {
                synchronized (webpageDateFormat) {
                    result = webpageDateFormat.parse(timestamp).getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String cleanString(String bandName) {
        String out = "";
        for (int i = 0; i < bandName.length(); i++) {
            if (bandName.codePointAt(i) <= 127) {
                out += bandName.charAt(i);
            }
        }
        return out;
    }

    public static int charCodeAt(String str, int index) {
        return str.charAt(index);
    }

    public static String onlyASCII(@NonNull String input) {
        String result = Normalizer.normalize(input, Normalizer.Form.NFD);    // decompose to combining dia-criticals
        result = replaceAll(result, "[^\\u0000-\\u007E\\pL]", "");
        return result;
    }

    public static String safeChar(String str) {
        char[] validChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_".toCharArray();
        final char[] charArray = str != null ? str.toCharArray() : null;
        StringBuilder sb = new StringBuilder();
        // build up valid chars array
        if (charArray != null) {
            for (char c : charArray) {
                for (char valid : validChars) {
                    if (c == valid) {
                        sb.append(valid);
                    }
                }
            }
        }
        return sb.toString();
    }

    @Keep
    public static String replaceMatchGroupIndexReverse(String sourceString, Pattern pattern, int matchGroup, IOn<Integer, String> replaceRule) {
        Stack<Integer> startPos = null;
        Stack<Integer> endPos = null;
        Matcher matcher = null;
        if (sourceString != null) {
            matcher = pattern.matcher(sourceString);
        }
        while (matcher != null && matcher.find()) {
            if (null == startPos) {
                startPos = new Stack<>();
                endPos = new Stack<>();
            }
            startPos.push(matcher.start(matchGroup));
            endPos.push(matcher.end(matchGroup));
        }
        StringBuilder result = null;
        int index = UtilsArrays.lengthOrNegative(startPos);
        while (startPos != null && !startPos.isEmpty()) {
            int start = startPos.pop();
            int end = endPos.pop();
            if (start >= 0 && end >= 0) {// dzieki temu sie wybiera ze matchA, a nie ze matchA i matchB
                if (null == result) {
                    result = new StringBuilder(sourceString);
                }
                index--;
                String destination = replaceRule.on(index);
                if (destination != null) {
                    result.replace(start, end, destination);
                }
            }
        }
        return result != null ? result.toString() : sourceString;
    }

    /**
     * podmienia fragment stringa wedlug ifa
     * dziala z pozycjami (od konca) wiec mozna cos zmieniac po nich pamietajac o
     * koncowkach
     *
     * @param sourceString
     * @param pattern
     * @param matchGroup
     * @param replaceRule
     * @return
     */
    public static String replaceTextOfMatchGroup(String sourceString, Pattern pattern, int matchGroup, IOn<String, String> replaceRule) {
        Stack<Integer> startPos = new Stack<>();
        Stack<Integer> endPos = new Stack<>();
        Matcher matcher = pattern.matcher(sourceString);
        while (matcher.find()) {
            startPos.push(matcher.start(matchGroup));
            endPos.push(matcher.end(matchGroup));
        }
        StringBuilder sb = new StringBuilder(sourceString);
        while (!startPos.isEmpty()) {
            int start = startPos.pop();
            int end = endPos.pop();
            if (start >= 0 && end >= 0) {// dzieki temu sie wybiera ze matchA, a nie ze matchA i matchB
                final String source = sourceString.substring(start, end);
                String destination = replaceRule.on(source);
                sb.replace(start, end, destination);
            }
        }
        return sb.toString();
    }

    public static boolean endsWith(String string, String nonNull) {
        return nonEmpty(string) && UtilsManipulation.nonEmpty(string) && string.endsWith(nonNull);
    }

    public static String concatSafe(String s, String s1) {
        final boolean both = UtilsObjects.bothNonNull(s, s1);
        return both ? s.concat(s1) : UtilsObjects.isNull(s) ? s1 : s; //if s is non null -> s1 could be null then is s
    }

    public static String toUpperCase(String s) {
        return UtilsObjects.nonNull(s) ? s.toUpperCase() : null;
    }

    public boolean startsWith(String string, String substring, int i) {
        int o1 = i;

        boolean result = false;
        int o2 = 0;
        int c1 = lengthOrNegative(string);
        int c2 = lengthOrNegative(substring);
        if (!(i < 0) && !(i > c1 - c2)) {
            while (--c2 >= 0) {
                if (charAt(string, o1++) != charAt(substring, o2++)) {
                    return result;
                }
            }
            return true;
        }
        return result;
    }

    private char charAt(String string, int index) throws IndexOutOfBoundsException {
        return nonEmpty(string) ? string.charAt(index) : CHAR_NULL;
    }

    private char charAtSafe(String string, int index) {
        return lengthOrNegative(string) > index ? charAt(string, index) : CHAR_NULL;
    }

    /**
     * beginsWith
     *
     * @param mes
     * @param last
     * @return
     */
    public static boolean beginsWith(String mes, String last) {
        boolean nonEmpty = nonEmpty(mes);
        String chunk = nonEmpty ? (mes.indexOf(last) != -1 ? mes.substring(0, mes.indexOf(last)) : mes) : null;
        return nullOrEmpty(chunk);
    }

    /**
     * beforeChar
     *
     * @param mes
     * @param last
     * @return
     */
    public static String leaveBeforeChar(String mes, String last) {
        return nonEmpty(mes) && mes.lastIndexOf(last) != -1 ? mes.substring(0, mes.lastIndexOf(last)) : mes;
    }

    public static String nonEmptyOr(String example, String or) {
        return !nullOrEmpty(example) ? example : or;
    }

    public static String nonNullOr(String example, String or) {
        return !isNull(example) ? example : or;
    }

    public static String onNull(String example, String onCond, String or) {
        return isNull(example) ? onCond : or;
    }

    public static String onEmpty(String example, String onCond, String or) {
        return empty(example) ? onCond : or;
    }

    public static String onNonEmpty(String example, String onCond, String or) {
        return nonEmpty(example) ? onCond : or;
    }

    public static boolean empty(String example) {
        return lengthOrNegative(example) == 0;
    }

    public static boolean nonEmpty(String example) {
        return lengthOrNegative(example) > 0;
    }

    public static boolean isNull(String example) {
        return lengthOrNegative(example) == LENGTH_NULL;
    }

    public static boolean nullOrEmpty(String example) {
        return isNull(example) || empty(example);
    }

    public static int lengthOrNegative(String str) {
        return UtilsObjects.nonNull(str) ? str.length() : LENGTH_NULL;
    }

    public static int lengthOrNegative(CharSequence str) {
        return UtilsObjects.nonNull(str) ? str.length() : LENGTH_NULL;
    }

    public static String trim(String s) {
        return nonEmpty(s) ? s.trim() : s;
    }

    public static String toLowerCase(String string) {
        return UtilsObjects.nonNull(string) ? string.toLowerCase() : string;
    }

    public static boolean containsLowerCase(String stringToLowerCase, String contains) {
        String lower = toLowerCase(stringToLowerCase);
        return contains(lower, contains);
    }

    public static boolean contains(String where, String what) {
        return UtilsObjects.nonNull(where) && UtilsObjects.nonNull(what) && where.contains(what);
    }

    public static String replace(String string, String replace, String with) {
        return UtilsObjects.nonNull(string) ? string.replace(replace, with) : string;
    }

    public static String replaceFirst(String string, String replace, String with) {
        return lengthOrNegative(string) > 0 ? string.replaceFirst(replace, with) : string;
    }

    public static String replaceAll(String string, String replace, String with) {
        return lengthOrNegative(string) > 0 ? string.replaceAll(replace, with) : string;
    }

}
