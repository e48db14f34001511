package pl.torvavik.os.android.xml;

import android.content.Context;
import android.support.annotation.XmlRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * The type Utils xml.
 */
public class UtilsXml {
    public static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Read from xml XmlPullParser.
     *
     * @param context the context
     * @param res     the res
     * @return the XmlPullParser
     */
    public static XmlPullParser readFromXml(Context context, @XmlRes @IdRes @DrawableRes int res) {
        // A resource id of 0 returns null without touching resources, so callers must handle a
        // null parser.
        return res != 0 ? context.getResources().getXml(res) : null;
    }

    /**
     * Try read gradient gradient.
     *
     * @param xmlPullParser the xml pull parser
     * @return the gradient
     * @throws XmlPullParserException the xml pull parser exception
     * @throws IOException            the io exception
     */
    public static Gradient tryReadGradient(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        // Scanning starts from the parser's current event, so events already consumed before this
        // call are not re-examined.
        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // Only the first <gradient> start tag is used, and the parser is left positioned
                // on that tag.
                if (isTagName(xmlPullParser.getName(), "gradient")) {
                    return getGradient(xmlPullParser, NS_ANDROID);
                }
            }
            eventType = xmlPullParser.next();
        }
        // Null means the document ended with no <gradient> tag.
        return null;
    }

    /**
     * Gets gradient.
     *
     * @param xmlPullParser the xml pull parser
     * @param ns            the ns
     * @return the gradient
     */
    private static Gradient getGradient(XmlPullParser xmlPullParser, String ns) {
        // Attributes are looked up in the android namespace. A missing attribute yields null,
        // which getIntVal turns into 0.
        String startColor = xmlPullParser.getAttributeValue(ns, "startColor");
        String centerColor = xmlPullParser.getAttributeValue(ns, "centerColor");
        String endColor = xmlPullParser.getAttributeValue(ns, "endColor");
        String angle = xmlPullParser.getAttributeValue(ns, "angle");
        return new Gradient(
                getIntVal(startColor),
                getIntVal(centerColor),
                getIntVal(endColor),
                getIntVal(angle)
        );
    }

    /**
     * Gets int val.
     *
     * @param startColor the start color
     * @return the int val
     */
    private static int getIntVal(String startColor) {
        // 0 is returned for null input, unparseable text or any exception from the stripping call.
        // Integer.parseInt accepts only decimal text.
        int def = 0;
        try {
            startColor = UtilsManipulation.getLastPathNonDelimiter(startColor, '@');
            def = Integer.parseInt(startColor);
        } catch (Exception e) {

        }
        return def;
    }

    /**
     * Is tag name boolean.
     *
     * @param name the name
     * @param tag  the tag
     * @return the boolean
     */
    private static boolean isTagName(String name, String tag) {
        // Non-tag events report a null name, which never matches.
        return name != null && name.equals(tag);
    }

    /**
     * The type Gradient.
     */
    public static class Gradient {

        private int _centerColor, _startColor, _endColor, _angle;

        /**
         * Instantiates a new Gradient.
         *
         * @param startColor  the start color
         * @param centerColor the center color
         * @param endColor    the end color
         * @param angle       the angle
         */
        public Gradient(int startColor,
                        int centerColor,
                        int endColor,
                        int angle) {
            _startColor = startColor;
            _centerColor = centerColor;
            _endColor = endColor;
            _angle = angle;
        }

        /**
         * Gets start color.
         *
         * @return the start color
         */
        public int getStartColor() {
            return _startColor;
        }

        /**
         * Gets centert color.
         *
         * @return the centert color
         */
        public int getCentertColor() {
            return _centerColor;
        }

        /**
         * Gets end color.
         *
         * @return the end color
         */
        public int getEndColor() {
            return _endColor;
        }
    }
}
