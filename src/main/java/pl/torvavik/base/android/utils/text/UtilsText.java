/*
 * Turns a sequence of string, colour and size descriptions into one styled
 * StyleableSpannableStringBuilder. Callers make each piece with getColorSpanNormal,
 * getColorSpanSubscript or getSpan, which wrap their arguments in an anonymous IStringColorSize.
 * They then pass the array to getStyledSpannableStringBuilder, which appends every non-null piece
 * with its own set of CharacterStyles. A second overload styles a single string with an explicit
 * size.
 */
package pl.torvavik.base.android.utils.text;

import android.support.annotation.Keep;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import pl.torvavik.base.common.annotations.InRange;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.strings.StyleableSpannableStringBuilder;

@Keep
public class UtilsText {
    /**
     * Describes one piece of text to append: its content, its colour as a colour int, its size
     * relative to the surrounding text, and whether it gets the smaller, raised style.
     */
    @Keep
    public interface IStringColorSize {
        String getString();
        int getColor();
        @InRange(from = 0,to = 1)
        float getRelativeSize();
        boolean isSubscript();
    }

    @Keep
    public static IStringColorSize getColorSpanNormal(String string, int colorInt) {
        return getSpan(string,colorInt,false);
    }

    @Keep
    public static IStringColorSize getColorSpanSubscript(String string, int colorInt) {
        return getSpan(string,colorInt,true);
    }

    /**
     * The returned object captures the final arguments, so its getters always answer the values
     * given here.
     */
    @Keep
    public static IStringColorSize getSpan(final String string, final int colorInt, final boolean isSubscript) {
        IStringColorSize scs = new IStringColorSize() {
            @Override
            public String getString() {
                return string;
            }

            @Override
            public int getColor() {
                return colorInt;
            }

            @Override
            public float getRelativeSize() {
                // Flagged pieces are scaled to 0.8 of normal size, so 10sp text shows at 8sp;
                // other pieces keep factor 1.
                return isSubscript ? .8f : 1f;
            }

            @Override
            public boolean isSubscript() {
                return isSubscript;
            }
        };
        return scs;
    }

    @Keep
    public static StyleableSpannableStringBuilder getStyledSpannableStringBuilder(IStringColorSize[] stringWithColor) {
        StyleableSpannableStringBuilder sb = new StyleableSpannableStringBuilder();
        if(UtilsObjects.nonNull(stringWithColor)) {

            // A null array gives an empty builder and null entries are skipped, so the output
            // holds only the valid pieces, in array order.
            for(IStringColorSize sc : stringWithColor) {
                if(UtilsObjects.nonNull(sc)) {
                    String string = sc.getString();
                    int color = sc.getColor();
                    float relSize = sc.getRelativeSize();
                    boolean subscript = sc.isSubscript();
                    // A flagged piece gets a RelativeSizeSpan with its own factor, a
                    // SuperscriptSpan and its colour; an unflagged piece gets only the
                    // ForegroundColorSpan, so its getRelativeSize value is not used.
                    CharacterStyle relativeSize = subscript ? new RelativeSizeSpan(relSize) : null;
                    CharacterStyle superscript = subscript ? new SuperscriptSpan() : null;
                    CharacterStyle colorCharacterStyle = new ForegroundColorSpan(color);

                    CharacterStyle[] style = relativeSize != null
                            ? (superscript != null ?
                                    new CharacterStyle[]{relativeSize,superscript,colorCharacterStyle} :
                                    new CharacterStyle[]{colorCharacterStyle,relativeSize} )
                            : new CharacterStyle[]{colorCharacterStyle};
                    sb.appendWithStyle(style,string);

                }
            }
        }
        return sb;
    }

    /**
     * Always applies size, colour and SuperscriptSpan together to the whole string, unlike the
     * array overload, where raising depends on a flag.
     */
    @Keep
    public static StyleableSpannableStringBuilder getStyledSpannableStringBuilder(String string, int color, float relativeSize) {
        StyleableSpannableStringBuilder sb = new StyleableSpannableStringBuilder();
        CharacterStyle[] style = new CharacterStyle[]{
                    new RelativeSizeSpan(relativeSize),
                    new ForegroundColorSpan(color),
                    new SuperscriptSpan()
        };
        sb.appendWithStyle(style,string);
        return sb;
    }
}
