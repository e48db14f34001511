package pl.torvavik.base.android.drawables;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.ColorInt;

public class BorderedButtonDrawable extends LayerDrawable {

    /**
     * a LayerDrawable provides a simple border on this button
     *
     * @param target : source drawable
     * @param borderColor : the border color
     * @param borderWidth : the border width
     */
    public BorderedButtonDrawable(Drawable target, @ColorInt int borderColor, int borderWidth) {
        // The layer array has one slot for the target and one for the border; each holds an empty
        // placeholder until the layers with ids 0 and 1 below take their drawables.
        super(new Drawable[]{new ShapeDrawable(), new ShapeDrawable()});

        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(borderColor);
        border.getPaint().setStyle(Paint.Style.STROKE);
        // The stroke width is in pixels and is centred on the rectangle edge.
        border.getPaint().setStrokeWidth(borderWidth);

        setId(0, 0);
        setId(1, 1);
        setDrawableByLayerId(0, target);
        setDrawableByLayerId(1, border);
    }

}
