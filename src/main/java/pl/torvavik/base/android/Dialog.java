package pl.torvavik.base.android;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * The platform dialog, giving its subclasses the window manager it shows its window with.
 */
public class Dialog extends android.app.Dialog {

    private static final String WINDOW_MANAGER_FIELD = "mWindowManager";

    private static final String WINDOW_FIELD = "mWindow";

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
     * Replaces the dialog's window (e.g. with one bound to another token); the window should have
     * the dialog as its callback.
     *
     * @return true if replaced
     */
    protected boolean setWindow(Window window) {
        try {
            Field f = android.app.Dialog.class.getDeclaredField(WINDOW_FIELD);
            f.setAccessible(true);
            f.set(this, window);
            return true;
        } catch (Exception e) {
            return false;
        }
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
