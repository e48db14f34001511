package pl.torvavik.base.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The platform switch, showing the text of its state: the on text when checked, the off text
 * otherwise (when set).
 */
public class ExSwitch extends Switch {

    private CharSequence _textStateOn;

    private CharSequence _textStateOff;

    public ExSwitch(Context context) {
        super(context);
    }

    public ExSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the texts shown for the on and off state.
     */
    public void setStateTexts(CharSequence on, CharSequence off) {
        _textStateOn = on;
        _textStateOff = off;
        applyStateText();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        applyStateText();
    }

    private void applyStateText() {
        CharSequence text = isChecked() ? _textStateOn : _textStateOff;
        if (text != null) {
            setText(text);
        }
    }
}
