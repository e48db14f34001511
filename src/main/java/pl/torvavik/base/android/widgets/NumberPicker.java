package pl.torvavik.base.android.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;

/**
 * The platform number picker, themed from the app's settings.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the theme of the settings: the text gets the colour of the theme's primary
     * drawable. Without settings or theme nothing changes.
     *
     * @param settings the settings, may be null
     */
    public void setSettings(ISettings settings) {
        ITheme theme = settings != null ? settings.getTheme() : null;
        if (theme != null && theme.getPrimExDrawable() != null) {
            setTextColor(theme.getPrimExDrawable().getBoundedColor());
        }
    }

    /**
     * Sets the colour of the values, the selected one (its input) included.
     */
    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
        }
        setInputTextColor(this, color);
        invalidate();
    }

    private static void setInputTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setInputTextColor((ViewGroup) child, color);
            }
        }
    }
}
