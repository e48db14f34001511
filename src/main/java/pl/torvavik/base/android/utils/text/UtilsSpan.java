/*
 * Builds a Spannable that gives one fragment of a text a foreground and a background colour;
 * setSpan puts that result straight into a TextView.
 */
package pl.torvavik.base.android.utils.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class UtilsSpan {

    public static Spannable getSpan(String fulltext, String subtext, int foregroundColor,int bgColor) {

        Spannable spannable = new SpannableString(fulltext);

        // Only the first occurrence of subtext is coloured, over the range [start, end);
        // EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their edges.
        int start = fulltext.indexOf(subtext);

        int end = start + subtext.length();

        spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new BackgroundColorSpan(bgColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static void setSpan(TextView target,String fulltext, String subtext, int foregroundColor,int bgColor) {

        target.setText(getSpan(fulltext,subtext,foregroundColor,bgColor), TextView.BufferType.SPANNABLE);

    }
}
