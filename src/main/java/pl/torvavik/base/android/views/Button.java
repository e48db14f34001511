/*
 * A text view built on the library's TextView that uses the platform button style when no style
 * attribute is given, and reports itself to accessibility services as a platform Button.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's button: its {@link TextView} (margins, themes) in the platform button style.
 */
public class Button extends TextView {

    public Button(Context context) {
        this(context, null);
    }

    /**
     * The one- and two-argument constructors chain here, which makes buttonStyle the default style
     * attribute.
     */
    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return android.widget.Button.class.getName();
    }
}
