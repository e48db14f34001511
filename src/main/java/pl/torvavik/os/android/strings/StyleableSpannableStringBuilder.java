package pl.torvavik.os.android.strings;

import android.support.annotation.Keep;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * A SpannableStringBuilder that appends text together with the styles that cover it.
 */
@Keep
public class StyleableSpannableStringBuilder extends SpannableStringBuilder {

    public StyleableSpannableStringBuilder() {
        super();
    }

    public StyleableSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    /**
     * Appends text and spans each style over exactly that text; null text appends nothing.
     */
    public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle[] styles, CharSequence text) {
        if (text == null) {
            return this;
        }
        int start = length();
        append(text);
        int end = length();
        if (styles != null) {
            for (CharacterStyle style : styles) {
                if (style != null) {
                    setSpan(style, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }

    public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle style, CharSequence text) {
        return appendWithStyle(new CharacterStyle[]{style}, text);
    }
}
