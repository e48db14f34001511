/*
 * Contract for turning one drawable into another, kept from shrinking.
 */
package pl.torvavik.base.android.drawables;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

@Keep
public interface ExtTransformation {
    @Keep
    Drawable transform(Drawable source);
}
