package pl.torvavik.base.android.utils.networking;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookies of the app's web views.
 */
public final class UtilsCookies {

    private UtilsCookies() {
    }

    /**
     * Removes every cookie of the web views and writes the change out.
     *
     * @param context the context (not used by the platform cookie manager)
     * @return true if the cookie manager was available
     */
    public static boolean clearCookies(Context context) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
