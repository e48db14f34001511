package pl.torvavik.base.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Text view drawing its text with an outline (stroke) of a colour and size, under the text.
 */
public class TextViewOutline extends android.widget.TextView {

    private int _outlineColor = Color.BLACK;

    private int _outlineSize;

    private boolean _drawingOutline;

    public TextViewOutline(Context context) {
        super(context);
    }

    public TextViewOutline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOutline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param colorResId the colour resource of the outline
     */
    public void setOutlineColor(int colorResId) {
        _outlineColor = getResources().getColor(colorResId, getContext().getTheme());
        invalidate();
    }

    /**
     * @param size the outline width in pixels, 0 for none
     */
    public void setOutlineSize(int size) {
        _outlineSize = Math.max(0, size);
        invalidate();
    }

    @Override
    public void invalidate() {
        // colour changes made while drawing the outline must not schedule a new draw
        if (!_drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_outlineSize > 0) {
            TextPaint paint = getPaint();
            ColorStateList textColors = getTextColors();
            _drawingOutline = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(_outlineSize);
            setTextColor(_outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            _drawingOutline = false;
        }
        super.onDraw(canvas);
    }
}
