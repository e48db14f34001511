/*
 * Adds a caller's view to the screen as an overlay window through the WindowManager system
 * service. Its height comes from the display size returned by UtilsGraphics, and its token comes
 * from the caller's binder. Flags and translucent format let the window float without taking
 * focus.
 */
package pl.torvavik.base.android.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import pl.torvavik.base.android.utils.graphics.UtilsGraphics;

public class OverlayWindow {

    /**
     * Adds the given view as an overlay window, full width and 70% of the display height,
     * placed at the left edge and centered vertically.
     */
    public static void addWindow(Context context, IBinder newBinder, View addView) {
        Point sz = UtilsGraphics.getDisplayMetricsAsPoint(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Integer math multiplies before dividing, so a 1920-pixel display height gives 13440 / 10
        // = 1344.
        params.height = sz.y*7/10;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.token = newBinder;
        params.type = 2007;
        // Not focusable keeps key input with other windows; not touch-modal passes touches outside
        // this window to windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        wm.addView(addView, params);
    }
}
