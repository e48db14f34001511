package pl.torvavik.base.android.activities.preferences;

import android.support.annotation.Keep;
import android.view.View;

/**
 * Native ads placed into the app's own views (made by name in AdFactories).
 */
@Keep
public interface NativePreferences {

    /**
     * Adds the image ads to the holder view.
     *
     * @param holder the holder (a view group)
     */
    void addImageAds(View holder);
}
