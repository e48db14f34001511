package pl.torvavik.base.android.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Same rounded drawing, but the rectangle and radius are fixed at construction from the bitmap's
 * pixel size, not from the bounds. For example, a 300 by 200 bitmap with a negative radius gets
 * 0.15 * 200 = 30.
 */
public class RoundedCornersDrawable extends BitmapDrawable {
	/**
	 * This initializer runs after the superclass constructor, so getBitmap already returns the
	 * bitmap.
	 */
	private final BitmapShader _bitmapShader = new BitmapShader(getBitmap(),
			Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	private final Paint _p;
	private final RectF _rect;
	private final float _borderRadius;

	public RoundedCornersDrawable(Resources resources, Bitmap bitmap,
			float borderRadius) {
		super(resources, bitmap);
		Bitmap b = getBitmap();
		this._p = getPaint();
		_p.setAntiAlias(true);
		_p.setShader(_bitmapShader);

		int w = b.getWidth();
		int h = b.getHeight();
		this._rect = new RectF(0, 0, w, h);

		// a negative radius means 15% of the shorter side
		this._borderRadius = (borderRadius < 0 ? (0.15f * Math.min(w, h))
				: borderRadius);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(_rect, _borderRadius, _borderRadius, _p);
	}
}
