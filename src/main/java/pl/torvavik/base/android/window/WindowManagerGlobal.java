package pl.torvavik.base.android.window;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the windows of the process from the platform's window manager global: the root (decor)
 * views added, in the order added, and the callbacks of their windows (activities, dialogs).
 */
public final class WindowManagerGlobal {

    private static final String DECOR_WINDOW_FIELD = "mWindow";

    private WindowManagerGlobal() {
    }

    /**
     * @return the root views of the windows added by the process, in the order added; empty when
     * the platform list can't be read
     */
    public static List<View> getWindowViews() {
        try {
            List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
            return views != null ? new ArrayList<>(views) : new ArrayList<View>();
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * The window of a root view: the decor view's window, read from its field.
     *
     * @param rootView the root view
     * @return the window or null
     */
    public static Window getRootViewWindow(View rootView) {
        for (Class<?> c = rootView != null ? rootView.getClass() : null; c != null && c != View.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(DECOR_WINDOW_FIELD);
                f.setAccessible(true);
                Object w = f.get(rootView);
                return w instanceof Window ? (Window) w : null;
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the callbacks of the windows of the root views, by index of the root view; indexes
     * without a window callback are left out
     */
    public static Map<Integer, Window.Callback> getCallbacksMap() {
        Map<Integer, Window.Callback> map = new LinkedHashMap<>();
        List<View> views = getWindowViews();
        for (int i = 0; i < views.size(); i++) {
            Window w = getRootViewWindow(views.get(i));
            Window.Callback cb = w != null ? w.getCallback() : null;
            if (cb != null) {
                map.put(i, cb);
            }
        }
        return map;
    }

    /**
     * The window callbacks that are of the class, by index of their root view.
     *
     * @param forClass the class (e.g. a dialog class)
     * @param <T>      the class type
     * @return the callbacks of that class, empty when none
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<Integer, T> getCallbacksMapAs(Class<T> forClass) {
        Map<Integer, T> map = new LinkedHashMap<>();
        for (Map.Entry<Integer, Window.Callback> e : getCallbacksMap().entrySet()) {
            if (forClass != null && forClass.isInstance(e.getValue())) {
                map.put(e.getKey(), (T) e.getValue());
            }
        }
        return map;
    }

    /**
     * Whether the window added last has a callback of the class (e.g. the top window is such a
     * dialog).
     *
     * @param forClass the class
     * @return true if so
     */
    public static boolean isLastCallbackAs(Class<?> forClass) {
        List<View> views = getWindowViews();
        if (views.isEmpty() || forClass == null) {
            return false;
        }
        Window w = getRootViewWindow(views.get(views.size() - 1));
        return w != null && forClass.isInstance(w.getCallback());
    }

    /**
     * @param activity the activity
     * @return the callback of the activity's window, or null
     */
    public static Window.Callback getWindowCallback(Activity activity) {
        Window w = activity != null ? activity.getWindow() : null;
        return w != null ? w.getCallback() : null;
    }
}
