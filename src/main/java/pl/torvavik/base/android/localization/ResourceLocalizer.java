/*
 * Returns a resource string in the given language code, creating a new ExtendedResources with
 * English as the default on every call.
 */
package pl.torvavik.base.android.localization;

import android.content.Context;

import java.util.Locale;

public class ResourceLocalizer {

    public static CharSequence getLocalizedText(Context context, int resourceId, String language) {
        ExtendedResources res = new ExtendedResources(context
                , new Locale("en")
                , new Locale(language));
        return res.getString(resourceId);
    }
}
