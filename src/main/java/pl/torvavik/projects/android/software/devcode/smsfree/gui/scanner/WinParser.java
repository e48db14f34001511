/*
 * Turns an HTTP response, read as a UTF-8 document, into a win result. It finds the first element
 * with the coupon-data class and reads the integer text of its left-region list items into a
 * digits array. It also stores the first span number from the right region and from the middle
 * region as properties. Those properties go into a map owned by the parser instance, and the
 * returned result reads that same map on each call. The static as method wraps a response in a new
 * parser and parses it, giving null if an IOException occurs.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.scanner;

import android.support.annotation.Keep;

import java.io.IOException;
import java.util.HashMap;

import pl.torvavik.base.common.constrains.codepage.SelectorSeparators;
import pl.torvavik.base.common.parsers.IDocument;
import pl.torvavik.base.common.parsers.IElement;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.base.common.parsers.IParser;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public class WinParser implements IParser<IWinResult, IHttpRawResponse> {

    private static final java.lang.String CLASS_COUPON_DATA = "cuerpoRegion";
    private static final java.lang.String LI_UL_CLASS_COUPON_DIGITS = "cuerpoRegionIzq>ul>li";
    private static final java.lang.String SPAN_LI_UL_CLASS_COUPON_DIGIT_REINTEGRO = "cuerpoRegionDerecha>ul>li>span";
    private static final java.lang.String SPAN_LI_UL_CLASS_COUPON_DIGIT_COMPLEMENT = "cuerpoRegionMed>ul>li>span";
    /**
     * Read only by parseSelf; parse works on its own argument instead.
     */
    private final IHttpRawResponse _data;
    /**
     * Created on the first propPut and null until then, so getProp hands null to aS when no
     * property was ever stored.
     */
    private HashMap<String, Object> _propertiesMap;

    public WinParser(IHttpRawResponse data) {
        _data = data;
    }

    @Override
    @Keep
    public final IWinResult parse(IHttpRawResponse data) throws IOException {
        IDocument html;
        IElements els;
        IElement coupon;
        IElement el;
        html = getIHTMLParser(data);
        els = UtilsObjects.nonNull(html) ? html.select(SelectorSeparators.CLASS_SEPARATOR + CLASS_COUPON_DATA) : null;
        // all further lookups are made inside the first coupon element
        coupon = UtilsObjects.nonNull(els) ? els.first() : null;
        // Stays null when there is no response, no coupon element or no matching list items.
        int[] digits = null;
        els = UtilsObjects.nonNull(coupon) ? coupon.select(SelectorSeparators.CLASS_SEPARATOR + LI_UL_CLASS_COUPON_DIGITS) : null;
        if (UtilsObjects.nonNull(els) && !els.isEmpty()) {
            // Sized from every matched element, but null elements are skipped without advancing i,
            // so any unused trailing slots keep 0. Each text goes to string2Int with -1 as the
            // fallback, so items "4", "x" and "7" would give {4, -1, 7} if "x" falls back.
            digits = new int[els.size()];
            int i = 0;
            for (IElement d : els) {
                if (UtilsObjects.nonNull(d)) {
                    String dN = d.text();
                    digits[i] = UtilsInt.string2Int(dN, -1);
                    i++;
                }
            }
        }
        els = UtilsObjects.nonNull(coupon) ? coupon.select(SelectorSeparators.CLASS_SEPARATOR + SPAN_LI_UL_CLASS_COUPON_DIGIT_REINTEGRO) : null;
        el = UtilsObjects.nonNull(els) ? els.first() : null;
        if (UtilsObjects.nonNull(el)) {
            String reNo = el.text();
            // Only the first matching span is read, and its number is stored boxed as an Integer.
            propPut(ICoupon.PropertyKeys.REINTEGRO, UtilsInt.string2Int(reNo, -1));
        }
        els = UtilsObjects.nonNull(coupon) ? coupon.select(SelectorSeparators.CLASS_SEPARATOR + SPAN_LI_UL_CLASS_COUPON_DIGIT_COMPLEMENT) : null;
        el = UtilsObjects.nonNull(els) ? els.first() : null;
        if (UtilsObjects.nonNull(el)) {
            String coNo = el.text();
            propPut(ICoupon.PropertyKeys.COMPLEMENT, UtilsInt.string2Int(coNo, -1));
        }
        final int[] finalDigits = digits;
        // Properties are not copied here; each getter call reads the parser's map, so a later
        // parse on the same parser changes what this result returns.
        return new IWinResult() {
            @Override
            public int[] getDigits() {
                return finalDigits;
            }

            @Override
            public <T> T getProperty(String key, Class<T> forClass) {
                return getProp(key, forClass);
            }

            @Override
            public <T> boolean hasProperty(String key, Class<T> forClass) {
                // True only when the stored value exists and aS yields a non-null value for the
                // requested class.
                return UtilsObjects.nonNull(this.getProperty(key, forClass));
            }
        };
    }

    private IDocument getIHTMLParser(IHttpRawResponse data) {
        return UtilsObjects.nonNull(data) ? data.getAsIDocumentForUTF8() : null;
    }

    private <T> void propPut(String key, T object){
        // Empty keys are ignored, so nothing is stored and the map is not created.
        if (UtilsManipulation.nonEmpty(key)){
            if(UtilsObjects.isNull(_propertiesMap))
                _propertiesMap = new HashMap<>();
            _propertiesMap.put(key,object);
        }
    }

    private <T> T getProp(String key, Class<T> forClass){
        return UtilsObjects.aS(UtilsObjects.nonNull(_propertiesMap) ?
                _propertiesMap.get(key) : null, forClass);
    }

    private IWinResult parseSelf() {
        IWinResult ticket = null;
        try {
            ticket = parse(_data);
        } catch (IOException e) {
            // The stack trace is printed and null is returned, so callers of as must handle a null
            // result.
            e.printStackTrace();
        }
        return ticket;
    }

    @Keep
    public static IWinResult as(IHttpRawResponse data) {
        return new WinParser(data).parseSelf();
    }

}
