package pl.torvavik.base.android;

import android.content.Context;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * The platform dialog, giving its subclasses the window manager it shows its window with.
 */
public class Dialog extends android.app.Dialog {

    private static final String WINDOW_MANAGER_FIELD = "mWindowManager";

    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected Dialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * @return the window manager the dialog adds its window with; the context's when the
     * dialog's own can't be read
     */
    public WindowManager getWindowManager() {
        try {
            Field f = android.app.Dialog.class.getDeclaredField(WINDOW_MANAGER_FIELD);
            f.setAccessible(true);
            Object wm = f.get(this);
            if (wm instanceof WindowManager) {
                return (WindowManager) wm;
            }
        } catch (Exception ignore) {
            // fall back to the context's
        }
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
