package pl.torvavik.base.android.drawables;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import pl.torvavik.base.android.drawables.wrappers.DrawableWrapperGingerbread;

/**
 * A wrapped drawable whose intrinsic size is the size of the bounds set on it, so views placing it
 * "with intrinsic bounds" use those bounds (e.g. an icon scaled to a given square).
 */
public class WrappedBoundsDrawable extends DrawableWrapperGingerbread {

    private boolean _boundsSet;

    public WrappedBoundsDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        _boundsSet = bounds != null && !bounds.isEmpty();
    }

    @Override
    public int getIntrinsicWidth() {
        return _boundsSet ? getBounds().width() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return _boundsSet ? getBounds().height() : super.getIntrinsicHeight();
    }
}
