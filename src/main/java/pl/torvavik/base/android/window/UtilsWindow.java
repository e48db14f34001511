package pl.torvavik.base.android.window;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Null-safe helpers on windows.
 */
public final class UtilsWindow {

    private UtilsWindow() {
    }

    /**
     * @return the window's attributes, null for a null window
     */
    public static WindowManager.LayoutParams getAttributes(Window window) {
        return window != null ? window.getAttributes() : null;
    }

    /**
     * Sets the window background; null clears it.
     *
     * @return true if the window was not null
     */
    public static boolean setBackground(Window window, Drawable drawable) {
        if (window == null) {
            return false;
        }
        window.setBackgroundDrawable(drawable);
        return true;
    }

    /**
     * Sets the alpha of the whole window.
     *
     * @param alpha 0 (transparent) to 1 (opaque)
     * @return true if the window was not null
     */
    public static boolean setAlpha(Window window, float alpha) {
        WindowManager.LayoutParams attributes = getAttributes(window);
        if (attributes == null) {
            return false;
        }
        attributes.alpha = alpha;
        window.setAttributes(attributes);
        return true;
    }

    /**
     * @return the window's decor view (made if not yet), null for a null window
     */
    public static View getDecorView(Window window) {
        return window != null ? window.getDecorView() : null;
    }

    /**
     * @return the decor view as a view group, or null
     */
    public static ViewGroup getDecorViewAsViewGroup(Window window) {
        View decor = getDecorView(window);
        return decor instanceof ViewGroup ? (ViewGroup) decor : null;
    }

    /**
     * Sets the window's callback.
     *
     * @return true if the window was not null
     */
    public static boolean setCallbacks(Window window, Window.Callback callback) {
        if (window == null) {
            return false;
        }
        window.setCallback(callback);
        return true;
    }

    /**
     * Requests a window feature; it must be called before the content is set.
     *
     * @return true if the feature is granted
     */
    public static boolean requestFeature(Window window, int featureId) {
        try {
            return window != null && window.requestFeature(featureId);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
