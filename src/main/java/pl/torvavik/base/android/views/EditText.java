/*
 * A text view that behaves as an editable field: it is editable by default, moves its cursor with
 * the arrow keys, saves its text with the instance state, and keeps that text in an Editable
 * buffer. The static getText gives a String copy of the text and returns null for a null view.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

/**
 * The library's editable text: its {@link TextView} (margins, themes) made editable, in the
 * platform edit text style.
 */
public class EditText extends TextView {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @return the text of the edit text as a string, null for a null view
     */
    public static String getText(EditText editText) {
        Editable text = editText != null ? editText.getText() : null;
        return text != null ? text.toString() : null;
    }

    /**
     * Always true, so the text is saved with the instance state, as the platform edit text's is.
     */
    @Override
    public boolean getFreezesText() {
        return true;
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    @Override
    public Editable getText() {
        CharSequence text = super.getText();
        if (text == null) {
            return null;
        }
        if (text instanceof Editable) {
            return (Editable) text;
        }
        // Text that reached the view without passing through the overridden setText is converted
        // to an Editable here once, so later calls return that same buffer.
        super.setText(text, BufferType.EDITABLE);
        return (Editable) super.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Whatever buffer type the caller asks for, the text is stored as EDITABLE, which the cast
        // in getText relies on.
        super.setText(text, BufferType.EDITABLE);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return android.widget.EditText.class.getName();
    }
}
