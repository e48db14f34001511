/*
 * ImageView that scales its drawable through an image matrix so the image fills the frame with its
 * aspect ratio kept and its top-left corner fixed, cutting any overflow at the right or bottom.
 * Each setFrame call first asks the calculateMatrix hook. If that allows it, the view is switched
 * to MATRIX scale type once and the matrix is recomputed from the new frame before the frame is
 * applied. Protected helpers let subclasses measure against a spec or the parent, read the bitmap
 * behind the drawable, and, when the layoutMatrix flag is on, cap the view's maximum size to the
 * scaled bitmap.
 */
package pl.torvavik.projects.android.datezone.uncleaned.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.android.views.FitImageView;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class ImageViewScaleTypeTopCrop extends ImageView {


    /**
     * Set once setup has switched the scale type to MATRIX; setup(true) repeats the switch
     * regardless.
     */
    private boolean _setup;

    public ImageViewScaleTypeTopCrop(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        _setup = false;
        _layoutMatrix = false;
    }

    public ImageViewScaleTypeTopCrop(final Context context) {
        this(context, null);
    }

    public ImageViewScaleTypeTopCrop(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Keep
    private void setup(final boolean force) {
        if (!this._setup || force) {
            this._setup = true;
            this.setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    @Keep
    protected boolean setFrame(final int left, final int top, final int right, final int bottom) {
        // A subclass can return false from calculateMatrix to leave the current matrix and scale
        // type untouched.
        boolean result = calculateMatrix();
        if (result) {
            setup(false);
            setMatrixInter(left, top, right, bottom);
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Keep
    protected boolean calculateMatrix() {
        return true;
    }

    @Keep
    protected void setMatrixInter(final int left, final int top, final int right,
            final int bottom) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        final float frameWidth = right - left;
        final float frameHeight = bottom - top;
        final Matrix matrix = getImageMatrix();
        final float scaleFactorWidth = frameWidth / drawable.getIntrinsicWidth();
        final float scaleFactorHeight = frameHeight / drawable.getIntrinsicHeight();
        // Taking the larger factor makes the image cover the frame in both directions; a 200x100
        // frame and a 100x100 drawable give factors 2 and 1, so the image becomes 200x200 and its
        // lower 100 pixels fall outside.
        final float scaleFactor = (scaleFactorHeight > scaleFactorWidth) ?
                scaleFactorHeight : scaleFactorWidth;
        // Pivot (0,0) keeps the top-left corner in place, which is why the crop falls at the
        // bottom or right.
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
    }

    @Keep
    public Matrix getScaleWidthMatrix(int imageWidth, int viewWidth) {
        Matrix matrix = new Matrix();
        // Float division, so viewWidth 400 and imageWidth 200 give a uniform scale of 2.
        float scale = (float) viewWidth / imageWidth;
        matrix.setScale(scale, scale);
        return matrix;
    }

    // -- image view layout

    private boolean _layoutMatrix;

    @Keep
    protected boolean layoutMatrix() {
        return _layoutMatrix;
    }

    @Keep
    protected void layoutMatrix(boolean value) {
        _layoutMatrix=value;
    }

    @Keep
    protected void layoutImageView() {
        // Acts only after layoutMatrix(true); it caps the view at the bitmap size times the matrix
        // scale, so a 100x50 bitmap at scale 2 allows at most 200 wide and 100 high, and with no
        // bitmap both caps become 0.
        if (layoutMatrix()) {

            Bitmap bitmap = getBitmap();

            float[] values = new float[9];
            Matrix scaleMatrix = getImageMatrix();
            scaleMatrix.getValues(values);

            this.setMaxHeight(UtilsObjects.nonNull(bitmap) ?
                    (int) (bitmap.getHeight() * values[Matrix.MSCALE_Y])
                    : 0);

            this.setMaxWidth(UtilsObjects.nonNull(bitmap) ?
                    (int) (bitmap.getWidth() * values[Matrix.MSCALE_X])
                    : 0);

        }
    }

    @Keep
    protected boolean isBitmapDrawable() {
        Drawable d = getDrawable();
        Bitmap b = getBitmap();
        return UtilsObjects.nonNull(d) &&
                UtilsObjects.nonNull(b);
    }

    @Keep
    protected Bitmap getBitmap() {
        BitmapDrawable bitmapDrawable = UtilsObjects.aS(getDrawable(),BitmapDrawable.class);
        // Null when UtilsObjects.aS gives null; otherwise the drawable's bitmap.
        return UtilsObjects.nonNull(bitmapDrawable) ? bitmapDrawable.getBitmap() : null;
    }

    @Keep
    protected int measureDimension(int desiredSizeReq, int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the spec size, AT_MOST the smaller of desired and spec size, and
        // UNSPECIFIED the desired size; desired 300 with AT_MOST 200 gives 200 and logs the error
        // below.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = desiredSizeReq;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        if (result < desiredSizeReq) {
            Log.e(FitImageView.class.getSimpleName(), "The view is too small, the content might get cut");
        }
        return result;
    }

    protected int getMeasuredParentHeight() {
        // 0 when UtilsViewsBase finds no parent View; the width method below does the same.
        int height=0;
        View v = UtilsViewsBase.getParentAs(this,View.class);
        if (UtilsObjects.nonNull(v)) {
            height=v.getMeasuredHeight();
        }
        return height;
    }

    protected int getMeasuredParentWidth() {
        int width=0;
        View v = UtilsViewsBase.getParentAs(this,View.class);
        if (UtilsObjects.nonNull(v)) {
            width=v.getMeasuredWidth();
        }
        return width;
    }



}
