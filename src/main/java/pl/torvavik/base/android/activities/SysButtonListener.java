package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Keep;

/**
 * Activity lifecycle callbacks that count the started activities of the app, so a stop of the
 * last one (home or recents system button) reads as the app going to background. Subclasses
 * override the callbacks they need, calling super.
 */
@Keep
public class SysButtonListener implements Application.ActivityLifecycleCallbacks {

    private int _startedCount;

    /**
     * @return true while at least one activity of the app is started
     */
    @Keep
    public final boolean isAppInForeground() {
        return _startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        _startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (_startedCount > 0) {
            _startedCount--;
        }
        if (_startedCount == 0 && !activity.isChangingConfigurations()) {
            onAppToBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Called when the last started activity stopped, other than for a configuration change.
     *
     * @param lastActivity the activity stopped last
     */
    @Keep
    protected void onAppToBackground(Activity lastActivity) {
    }
}
