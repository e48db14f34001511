/*
 * Adds a small translucent ImageView window at the top-left of the screen when the service is
 * created, and removes it when the service is destroyed. Binding is not supported, since onBind
 * returns null.
 */
package pl.torvavik.base.android.services.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import pl.torvavik.base.common.annotations.Nullable;

public class OverlayService extends Service {

    private ImageView imageView;
    private WindowManager windowManager;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addWindowTOWindowManager();
    }


    protected void addWindowTOWindowManager() {
        imageView = new ImageView(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // These flags keep key input away from the window, let touches outside the view reach the
        // windows behind it, and allow it to extend past the screen bounds.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                       WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        windowManager.addView(imageView,params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
    }

    private void removeView() {
        // Both fields stay null until addWindowTOWindowManager has run, so removal is skipped in
        // that case.
        if (imageView!=null && windowManager!=null) {
            windowManager.removeView(imageView);
        }
    }
}
