/*
 * Draws a bitmap clipped to a rounded rectangle. prepare runs once in the constructor and puts a
 * clamping BitmapShader on the drawable's own paint. Each draw first recomputes the rectangle and
 * corner radius from the current bounds, then fills that rectangle through the shader. Most
 * overrides only delegate to the superclass.
 */
package pl.torvavik.base.android.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

@Keep
public class RoundCornersDrawable extends BitmapDrawable {
    private BitmapShader _bitmapShader;
    private float _borderRadius;
    private Paint _p;
    private RectF _rect;
    private final float _wantsBorderRadius;

    public RoundCornersDrawable(Bitmap bitmap) {
        // A radius of 0 draws plain square corners.
        this((Resources)null, bitmap, 0.0F);
    }

    public RoundCornersDrawable(Bitmap bitmap, float borderRadius) {
        this((Resources)null, bitmap, borderRadius);
    }

    public RoundCornersDrawable(Resources resources, Bitmap bitmap, float borderRadius) {
        super(resources, bitmap);
        this._wantsBorderRadius = borderRadius;
        this.prepare();
    }

    @Keep
    private void prepare() {
        // The shader maps bitmap pixels 1:1 from the canvas origin. CLAMP repeats the edge pixels
        // where the rectangle is larger than the bitmap.
        this._bitmapShader = new BitmapShader(this.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this._p = this.getPaint();
        this._p.setAntiAlias(true);
        // The shader on this paint supplies the pixels that draw fills.
        this._p.setShader(this._bitmapShader);
        int intrinsicWidth = this.getIntrinsicWidth();
        int intrinsicHeight = this.getIntrinsicHeight();
        Rect bounds = this.getBounds();
        int boundsWidth = bounds != null?bounds.width():0;
        int boundsHeight = bounds != null?bounds.height():0;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    @Override
    public Rect getDirtyBounds() {
        return super.getDirtyBounds();
    }

    @Override
    public void getHotspotBounds(Rect outRect) {
        super.getHotspotBounds(outRect);
    }

    @Keep
    private void computeBounds(Canvas canvas) {
        int intrinsicWidth = this.getIntrinsicWidth();
        int intrinsicHeight = this.getIntrinsicHeight();
        Rect bounds = this.getBounds();
        int w = bounds != null?bounds.width():0;
        int h = bounds != null?bounds.height():0;
        // The rectangle always starts at 0,0, whatever the left and top of the bounds are.
        this._rect = new RectF(0.0F, 0.0F, (float)w, (float)h);
        // a negative radius means 15% of the shorter side
        this._borderRadius = this._wantsBorderRadius < 0.0F?0.15F * (float)Math.min(w, h):this._wantsBorderRadius;
    }

    @Override
    @Keep
    public void draw(Canvas canvas) {
        // Recomputing here means new bounds take effect on the next draw, without any
        // bounds-change handling.
        computeBounds(canvas);
        canvas.drawRoundRect(this._rect, this._borderRadius, this._borderRadius, this._p);
    }

    @Override
    public Drawable mutate() {
        return super.mutate();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return super.onStateChange(stateSet);
    }
}
