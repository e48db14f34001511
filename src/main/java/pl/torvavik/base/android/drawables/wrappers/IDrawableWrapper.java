package pl.torvavik.base.android.drawables.wrappers;

import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;

/**
 * Interface exposed by a {@link Drawable} that wraps another Drawable. This can be used to
 * retrieve the wrapped Drawable.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface IDrawableWrapper {

    /**
     * Sets the wrapped drawable
     */
    public void setWrappedDrawable(Drawable drawable);

    /**
     * Gets the wrapped drawable.
     */
    public Drawable getWrappedDrawable();
}
