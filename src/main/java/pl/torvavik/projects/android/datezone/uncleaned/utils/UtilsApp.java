package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers for the app as a whole: the soft keyboard, the phone's developer option that
 * destroys every activity left behind, and the network state.
 */
public class UtilsApp {

    /**
     * The platform line separator, "\n" when the property is not set.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private UtilsApp() {
    }

    /**
     * Hides the soft keyboard of the activity the context belongs to (a dialog's context leads to
     * its activity). Without a context or an activity nothing happens.
     */
    public static void hideSoftInput(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        IBinder token = null;
        // A dialog's context wraps its activity, so the wrappers are unwound to find it.
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) break;
            base = next;
        }
        if (base instanceof Activity) {
            View focus = ((Activity) base).getCurrentFocus();
            Window window = ((Activity) base).getWindow();
            if (focus != null) token = focus.getWindowToken();
            else if (window != null) token = window.getDecorView().getWindowToken();
        }
        // Without an activity no window is known to hide the keyboard from, so nothing happens
        // (toggling instead could open a hidden keyboard).
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or of its decor view when nothing
     * holds the focus). A null activity does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) view = activity.getWindow().getDecorView();
        hideSoftKeyboard(view);
    }

    /**
     * Hides the soft keyboard of the view's window. A null view, or one with no window yet, does
     * nothing.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        IBinder token = view.getWindowToken();
        if (token == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(token, 0);
    }

    /**
     * Makes room for a view shown at the bottom of the activity (a liner): the window resizes
     * for the keyboard, the root takes the focus ahead of its children, so the edit field lets it
     * go, and the keyboard is hidden.
     */
    public static void adjustSoftInput(Activity activity) {
        if (activity == null || activity.getWindow() == null) return;
        Window window = activity.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View focus = activity.getCurrentFocus();
        View root = window.getDecorView().getRootView();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            group.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            group.setFocusableInTouchMode(true);
            group.requestFocus();
        }
        hideSoftKeyboard(focus != null ? focus : root);
    }

    /**
     * True when the developer option "Don't keep activities" is on: every activity is destroyed
     * as soon as the user leaves it.
     */
    public static boolean isAlwaysFinishActivitiesOptionEnabled(Context context) {
        if (context == null) return false;
        ContentResolver resolver = context.getContentResolver();
        int value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            value = Settings.Global.getInt(resolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            //noinspection deprecation
            value = Settings.System.getInt(resolver, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return value != 0;
    }

    /**
     * True when the phone has a network that is connected or connecting. Without a context or a
     * connectivity service the phone counts as offline.
     */
    public static boolean isOnline(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
