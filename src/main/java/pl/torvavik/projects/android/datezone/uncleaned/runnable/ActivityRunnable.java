/*
 * Adds lookups to ContextRunnable that resolve the weakly held context, through UtilsActivities,
 * to an activity or another requested type. Each lookup returns null instead of throwing once the
 * context has been collected, so callers must check the result before using it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;
import android.content.Context;

import pl.torvavik.base.android.activities.ISessionActivity;
import pl.torvavik.os.android.activities.UtilsActivities;

public abstract class ActivityRunnable extends ContextRunnable {


    /**
     * Unlike the other lookups, the target type here need not be an Activity; unwrapAs receives
     * both the context and the class.
     */
    public <A> A getAsOrNull(Class<A> activityClass) {
        A activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.unwrapAs(context,activityClass);
        } catch (ContextUnavailableException ex) {
        }
        return activity;
    }

    public Activity getActivityOrNull() {
        Activity activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.getActivityOnContext(context);
        } catch (ContextUnavailableException ex) {
        }
        return activity;
    }

    public <A extends Activity> A getActivityOrNull(Class<A> activityClass) {
        A activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.getActivityOnContext(context,activityClass);
        } catch (ContextUnavailableException ex) {
        }
        return activity;
    }

    /**
     * The target type here is bounded by ISessionActivity rather than by Activity.
     */
    public <A extends ISessionActivity>  A getSessionActivityOrNull(Class<A> activityClass) {
        A activity = null;
        try {
            Context context = getContext();
            activity = UtilsActivities.getSessionActivityOnContext(context,activityClass);
        } catch (ContextUnavailableException ex) {
        }
        return activity;
    }

    public ActivityRunnable(Context context) {
        super(context);
    }
}
