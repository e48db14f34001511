package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Companion of a preference activity that hands the activity's results to the preferences that
 * started another activity (e.g. an image picker), and gives them the activity's root view.
 * <p>
 * The activity calls dispatchActivityResult from its onActivityResult. The activity is held
 * weakly; without it getRootView returns null.
 */
public class ExtendedPreferenceManager {

    /**
     * Preference (or other object) that wants the results of activities started from a
     * preference screen.
     */
    public interface OnActivityResultListener {
        /**
         * @return true when the result was handled, which ends the dispatch
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final WeakReference<Activity> _activityRef;
    private final List<OnActivityResultListener> _activityResultListeners = new ArrayList<>();

    public ExtendedPreferenceManager(Activity activity) {
        _activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return _activityRef.get();
    }

    /**
     * Adds the listener once; registering it again has no effect.
     */
    public void registerOnActivityResultListener(OnActivityResultListener listener) {
        if (listener == null) return;
        synchronized (_activityResultListeners) {
            if (!_activityResultListeners.contains(listener)) {
                _activityResultListeners.add(listener);
            }
        }
    }

    public void unregisterOnActivityResultListener(OnActivityResultListener listener) {
        synchronized (_activityResultListeners) {
            _activityResultListeners.remove(listener);
        }
    }

    /**
     * Passes the result to the listeners in registration order until one handles it. A copy is
     * iterated, so a listener may unregister itself from its callback.
     *
     * @return true when a listener handled the result
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        List<OnActivityResultListener> listeners;
        synchronized (_activityResultListeners) {
            listeners = new ArrayList<>(_activityResultListeners);
        }
        for (OnActivityResultListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the activity's content view (android.R.id.content), its decor view when the content
     * is not there yet, or null without an activity or window
     */
    public View getRootView() {
        Activity activity = getActivity();
        Window window = activity != null ? activity.getWindow() : null;
        if (window == null) return null;
        View content = window.findViewById(android.R.id.content);
        return content != null ? content : window.getDecorView();
    }
}
