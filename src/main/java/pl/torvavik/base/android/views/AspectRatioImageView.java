/*
 * Measures the image view as the platform does, then, when the aspect ratio is enabled and the
 * drawable has a positive intrinsic size, replaces one side so that width and height follow the
 * drawable's proportions. The setters store the new mode or flag and request a layout, so
 * onMeasure uses them on the next pass.
 */
package pl.torvavik.base.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view keeping the aspect ratio of its drawable: the dominant measurement (width or
 * height) is measured as usual and the other follows the drawable's ratio.
 */
public class AspectRatioImageView extends ImageView {

    /**
     * The width is measured, the height follows.
     */
    public static final int MEASUREMENT_WIDTH = 0;

    /**
     * The height is measured, the width follows.
     */
    public static final int MEASUREMENT_HEIGHT = 1;

    private int _dominantMeasurement = MEASUREMENT_WIDTH;

    /**
     * False by default, so the view measures like a plain ImageView until
     * setAspectRatioEnabled(true) is called.
     */
    private boolean _aspectRatioEnabled;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param dominantMeasurement {@link #MEASUREMENT_WIDTH} or {@link #MEASUREMENT_HEIGHT}
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        // Any other value is rejected before the field changes, so onMeasure only ever sees one of
        // the two constants.
        if (dominantMeasurement != MEASUREMENT_WIDTH && dominantMeasurement != MEASUREMENT_HEIGHT) {
            throw new IllegalArgumentException("Invalid measurement type: " + dominantMeasurement);
        }
        _dominantMeasurement = dominantMeasurement;
        requestLayout();
    }

    public int getDominantMeasurement() {
        return _dominantMeasurement;
    }

    public void setAspectRatioEnabled(boolean enabled) {
        _aspectRatioEnabled = enabled;
        requestLayout();
    }

    public boolean isAspectRatioEnabled() {
        return _aspectRatioEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size reports -1, and a zero would break the division below;
        // in these cases the platform's measurement stands.
        if (!_aspectRatioEnabled || drawable == null
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        int width;
        int height;
        if (_dominantMeasurement == MEASUREMENT_WIDTH) {
            width = getMeasuredWidth();
            // Example: a 200x100 drawable gives a ratio of 0.5, so a measured width of 300 becomes
            // a height of 150; the height spec's limits are not applied again.
            height = Math.round(width * ratio);
        } else {
            height = getMeasuredHeight();
            width = Math.round(height / ratio);
        }
        setMeasuredDimension(width, height);
    }
}
