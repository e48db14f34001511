/*
 * Parses a ';'-separated coupon string into an ICoupon. Field 2 gives a date, field 6 a
 * "key=value" reintegro, and field 4 rows of numbers separated by '.', each row cut into
 * two-character groups. The date and reintegro are stored in this parser's property map, and the
 * returned coupon reads them back from that same map. as builds a new parser per string, and
 * parseSelf turns any parse exception into a null coupon. getDateFormatted then turns the stored
 * Spanish-style date into a hyphen-free numeric form.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner;

import android.support.annotation.Keep;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public class CouponParser implements IParser<ICoupon,String>{

    @Keep
    @Override
    public ICoupon parse(String string) throws IOException {

        // The split fields are also kept in _dataSplits on this instance.
        final String[] dataSplits = _dataSplits = UtilsManipulation.splitUsingIndex(string, ';');

        String dateLosStr = UtilsArrays.getAtSafe(dataSplits, 2, String.class);

        // Keeps the seven characters before the last two. For example, "XY05MAR24ZZ" (length 11)
        // gives substring(2, 9) = "05MAR24". Math.max clamps both ends for short input, so a
        // one-character field yields "".
        String dateStr = UtilsManipulation.nonEmpty(dateLosStr) ? dateLosStr.substring(Math.max(0, dateLosStr.length() - 9), Math.max(0, dateLosStr.length() - 2)) : null;



        // Values go into the parser's own map, so the coupon returned below sees them. Parsing
        // again with the same instance would overwrite them.
        CouponParser.this.propPut(ICoupon.PropertyKeys.DATE, dateStr);


        String reintegroStrEq = UtilsArrays.getAtSafe(dataSplits, 6, String.class);

        // For example, "R=7" splits into "R" and "7", giving reintegro 7. A missing field or a
        // missing value passes -1 as the fallback.
        String[] reintegroSplit = UtilsManipulation.splitUsingIndex(reintegroStrEq, '=');

        String reintegroStr = UtilsArrays.getAtSafe(reintegroSplit,1,String.class);

        CouponParser.this.propPut(ICoupon.PropertyKeys.REINTEGRO,UtilsInt.string2Int(reintegroStr,-1));

        final String numbersStr = UtilsArrays.getAtSafe(dataSplits, INDEX_NUMBERS, String.class);

        final String[] rows = UtilsManipulation.splitUsingIndex(numbersStr, '.');

        // A null or empty numbers field leaves the count non-positive, so numbers stays null and
        // both counts end at 0.
        final int setsCount = UtilsArrays.lengthOrNegative(rows);

        boolean hasCounts = setsCount>0;

        final int[][] numbers = hasCounts ? new int[setsCount][] : null;

        int indexY = 0,indexX = 0;

        if(hasCounts){
            for(String row : rows){
                // For example, "0512=" becomes "05", "12" and "=", three groups, so numbersCount
                // is 2. A row shorter than two characters makes divideString throw, which
                // parseSelf turns into a null coupon.
                final String[] digits = divideString(row,DIGITS_GROUP_COUNT);
                final int numbersCount = UtilsArrays.lengthOrNegative(digits) - 1;// one group is expected to hold '='
                // hasCounts is reused per row. A row with at most one group gets a null entry
                // while still counting toward indexY.
                hasCounts = numbersCount > 0;
                numbers[indexY] = hasCounts ? new int[numbersCount] : null;
                indexX = 0;
                if(hasCounts){
                    for(String strNumber : digits){
                        if(!UtilsManipulation.contains(strNumber,AsciiStrings.STRING_EQUAL))
                            numbers[indexY][indexX++] = UtilsInt.string2Int(strNumber,INVALID_NUMBER);
                    }
                }
                ++indexY;
            }
        }

        // digitsCountY equals the number of rows. digitsCountX is the count from the last row
        // only, because indexX is reset for every row.
        final int digitsCountX = indexX, digitsCountY = indexY;

        final int[][] matrix = numbers;

        // The anonymous coupon captures the matrix and counts by value, but reads properties live
        // from this parser's map.
        return new ICoupon() {

            @Override
            public int[][] getDigitsMatrix() {
                return matrix;
            }

            @Override
            public int getDigitsFixedLength() {
                return DIGITS_GROUP_COUNT;
            }

            @Override
            public int getDigitsCountX() {
                return digitsCountX;
            }

            @Override
            public int getDigitsCountY() {
                return digitsCountY;
            }

            @Override
            public <T> T getProperty(String propName, Class<T> forClass) {
                return CouponParser.this.getProp(propName,forClass);
            }

            @Override
            public <T> boolean hasProperty(String propName, Class<T> forClass) {
                // hasProperty is true only when getProperty returns a non-null value for the key
                // and class.
                T property = getProperty(propName, forClass);
                return UtilsObjects.nonNull(property);
            }
        };
    }

    /**
     * The map is created lazily on the first put. Null or empty keys are ignored, so nothing is
     * stored for them.
     */
    private HashMap<String, Object> _propertiesMap;

    private <T> void propPut(String key, T val){
        if(UtilsManipulation.nonEmpty(key)){
            if(UtilsObjects.isNull(_propertiesMap)){
                _propertiesMap = new HashMap<>();
            }
            _propertiesMap.put(key,val);
        }
    }

    /**
     * Returns null when nothing has been put yet, because the map does not exist.
     */
    private <T> T getProp(String key,Class<T> forClass){
        return UtilsObjects.aS(UtilsObjects.nonNull(_propertiesMap) ? _propertiesMap.get(key) : null,forClass);
    }

    private String [] _dataSplits;

    private final String _data;

    /**
     * Catches IOException and RuntimeException, so malformed input yields null from as() instead
     * of throwing.
     */
    private ICoupon parseSelf() {
        ICoupon couponModel = null;
        try {
            couponModel = parse(_data);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return couponModel;
    }

    private static final int INVALID_NUMBER = -1;

    private static final int DIGITS_GROUP_COUNT = 2;

    private static final int DATE_CHAR_COUNT = 7;

    private static final int INDEX_NUMBER = 0;
    private static final int INDEX_APUESTA = 1;
    private static final int INDEX_DATE = 2;
    private static final int INDEX_W = 3;
    private static final int INDEX_NUMBERS = 4;
    private static final int INDEX_PRICE = 5;
    private static final int INDEX_REINTEGRO = 6;

    public CouponParser(final String data){
        _data = data;
    }

    /**
     * Both counts must be positive. Because X comes from the last row, a coupon whose last row has
     * no numbers reports no coupon.
     */
    public static boolean hasCoupon(ICoupon with){
        return UtilsObjects.nonNull(with) &&
                with.getDigitsCountX() > 0 && with.getDigitsCountY() > 0;
    }

    /**
     * Parses a date such as "05MAR24" with the pattern ddMMMyy in the es-ES locale, then formats
     * it as dd-MM-yyy, where three y's print the full year. Each STRING_HYP match is then
     * replaced, as a regex, with "%2F", the URL encoding of '/'.
     */
    public static String getDateFormatted(final ICoupon with){
        String dateStr = getDateFormatted(
                UtilsObjects.nonNull(with) ? with.getProperty(ICoupon.PropertyKeys.DATE, String.class) : null,
                "ddMMMyy",
                "dd-MM-yyy",
                "es",
                "ES");
        return UtilsObjects.nonNull(dateStr) ? dateStr.replaceAll(AsciiStrings.STRING_HYP,"%2F") : null;
    }

    public static String getDateFormatted(final String dateStr, final String fromFormat, final String toFormat,
                                    String localeSp, String localeCountry){
        String d = null;
        // A null date returns null without parsing.
        if (UtilsObjects.isNull(dateStr)) {
            return d;
        }
        try {
            Locale locale = new Locale(localeSp,localeCountry);
            SimpleDateFormat spanishDateFormat = new SimpleDateFormat(fromFormat, locale);
            Date date = spanishDateFormat.parse(dateStr);
            SimpleDateFormat dest = new SimpleDateFormat(toFormat);
            d = dest.format(date);
        } catch (ParseException pe){
            pe.printStackTrace();
        }
        return d;
    }


    public static ICoupon as(String data) {
        // Each call uses a new parser, so coupons never share a property map.
        return new CouponParser(data).parseSelf();
    }

    /**
     * Cuts str into pieces and returns them in order. Any sequenceLengths are taken first, and the
     * rest is cut into strLength chunks, with a shorter remainder kept as the last piece. For
     * example, ("abcdefg", 2, 3) gives "abc", "de" and "fg".
     */
    public static String[] divideString(final String str,final int strLength, final int... sequenceLengths){
        final ArrayList<String> split = new ArrayList<>();
        String temp;
        final boolean dod = sequenceLengths.length == 0;
        if(dod){
            // Without sequenceLengths the first chunk is taken before the loop, so str must be at
            // least strLength long or substring throws.
            temp = str.substring(0,strLength);
            split.add(temp);
            temp = str.substring(strLength);
            while (temp.length() > 0) {
                if (temp.length() < strLength) {
                    split.add(temp);
                    break;
                } else {
                    split.add(temp.substring(0, strLength));
                    temp = temp.substring(strLength);
                }
            }
        }else {
            temp = str;
            for (int i = 0; i < sequenceLengths.length; i++) {
                final int lengthToNext = sequenceLengths[i];
                // If the text runs out before a listed length, the remainder becomes one piece and
                // the loop stops.
                if (temp.length() < lengthToNext) {
                    split.add(temp);
                    break;
                } else {
                    split.add(temp.substring(0, lengthToNext));
                    temp = temp.substring(lengthToNext);
                }
            }
            while (temp.length() > 0) {
                // A strLength of zero or less puts the whole remainder into one piece.
                if (temp.length() < strLength || strLength <= 0) {
                    split.add(temp);
                    break;
                } else {
                    split.add(temp.substring(0, strLength));
                    temp = temp.substring(strLength);
                }
            }
        }
        return split.toArray(new String[split.size()]);
    }
}
