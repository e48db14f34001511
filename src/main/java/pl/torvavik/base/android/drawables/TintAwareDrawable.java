/*
 * Tinting contract: a single color, a color state list, or the Porter-Duff blend mode; meant for
 * the library group only.
 */
package pl.torvavik.base.android.drawables;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface TintAwareDrawable {
    void setTint(@ColorInt int tintColor);

    void setTintList(ColorStateList tint);

    void setTintMode(PorterDuff.Mode tintMode);
}
