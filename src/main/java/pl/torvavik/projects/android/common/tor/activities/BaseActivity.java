package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.activities.ResultCallbackActivity;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;

/**
 * Base activity of the tor app family. On create, resume and new intent it tells its subclasses
 * whether the intent came through the app's instrumentation: the *Instrumented hooks get the
 * result of that check; when the app runs without an instrumentation no check can be made and the
 * *InstrumentedUnchecked hooks run instead.
 */
@Keep
public abstract class BaseActivity extends ResultCallbackActivity {

    private static final String TAG_A_B = "A.B";

    /**
     * Result of the check made on create, reused on resume. Stays false without an
     * instrumentation.
     */
    private boolean _instrumented;

    /**
     * Gets the base logger.
     *
     * @return the base logger
     */
    @Keep
    protected BaseLogger getBaseLogger() {
        return BaseLogger.get(TAG_A_B);
    }

    @Override
    @Keep
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        return FinishableActivity.requestToGetActivityRegisteredCode(getClass(), this);
    }

    /**
     * The context, or the activity it belongs to, as a permission requester.
     *
     * @param context the context
     * @return the permission requester or null when it is none
     */
    @Keep
    public static IOnRequestPermissions asOnPermissionCallback(Context context) {
        IOnRequestPermissions direct = UtilsObjects.aS(context, IOnRequestPermissions.class);
        return UtilsObjects.nonNull(direct) ? direct
                : UtilsObjects.aS(UtilsActivitiesBase.getActivityOnContext(context), IOnRequestPermissions.class);
    }

    /**
     * Finishes the activity the context belongs to, when it is alive and not finishing yet.
     *
     * @param context    the context of the activity
     * @param removeTask true to remove the activity's task too
     * @return true when a finish was requested
     */
    @Keep
    public static boolean tryFinishContextBaseActivity(Context context, boolean removeTask) {
        Activity activity = UtilsActivitiesBase.getActivityOnContext(context);
        boolean finish = UtilsObjects.nonNull(activity) && UtilsActivitiesBase.isAliveNotFinishing(activity);
        if (finish) {
            if (removeTask) {
                activity.finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }
        return finish;
    }

    /**
     * Finishes the activity the context belongs to, see
     * {@link #tryFinishContextBaseActivity(Context, boolean)}.
     */
    @Keep
    protected boolean tryFinishContextActivity(Context context, boolean removeTask) {
        return tryFinishContextBaseActivity(context, removeTask);
    }

    /**
     * @return true when the app runs under its instrumentation, so the intent can be checked
     */
    @Keep
    protected final boolean isInstrumentationCheckable() {
        return UtilsObjects.nonNull(
                BaseInstrumentedApp.getInstrumentation(getApplicationContext(), BaseAppInstrumentation.class));
    }

    /**
     * @return true when the intent came through the app's instrumentation
     */
    @Keep
    protected final boolean isIntentInstrumented(Intent intent) {
        return BaseAppInstrumentation.isIntentInstrumented(this, intent, false, true);
    }

    /**
     * @return the result of the instrumentation check made on create
     */
    @Keep
    protected final boolean isInstrumented() {
        return _instrumented;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInstrumentationCheckable()) {
            _instrumented = isIntentInstrumented(getIntent());
            onCreateInstrumented(savedInstanceState, _instrumented);
        } else {
            onCreateInstrumentedUnchecked(savedInstanceState);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isInstrumentationCheckable()) {
            onPostCreateInstrumented(savedInstanceState, null, _instrumented);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInstrumentationCheckable()) {
            onResumeInstrumented(_instrumented);
        } else {
            onResumeInstrumentedUnchecked();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isInstrumentationCheckable()) {
            onPostResumeInstrumented(_instrumented);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isInstrumentationCheckable()) {
            onNewIntentInstrumented(intent, isIntentInstrumented(intent));
        } else {
            onNewIntentInstrumentedUnchecked(intent);
        }
    }

    /**
     * On create, when the intent was checked.
     *
     * @param savedInstanceState the saved state
     * @param instrumented       true when the intent came through the instrumentation
     */
    @Keep
    protected void onCreateInstrumented(Bundle savedInstanceState, boolean instrumented) {
        getBaseLogger().infoTagArg0("{}:onCreateInstrumented() instrumented {}", new Object[]{TAG_A_B, instrumented});
    }

    /**
     * On create, when the app runs without an instrumentation.
     *
     * @param savedInstanceState the saved state
     */
    @Keep
    protected void onCreateInstrumentedUnchecked(Bundle savedInstanceState) {
        getBaseLogger().infoTagArg0("{}:onCreateInstrumentedUnchecked()", TAG_A_B);
    }

    /**
     * On post create, when the intent was checked.
     *
     * @param savedInstanceState the saved state
     * @param persistentState    the persistent state, may be null
     * @param instrumented       true when the intent came through the instrumentation
     */
    @Keep
    protected void onPostCreateInstrumented(Bundle savedInstanceState, android.os.PersistableBundle persistentState, boolean instrumented) {
    }

    /**
     * On resume, when the intent was checked on create.
     *
     * @param instrumented true when the intent came through the instrumentation
     */
    @Keep
    protected void onResumeInstrumented(boolean instrumented) {
    }

    /**
     * On resume, when the app runs without an instrumentation.
     */
    @Keep
    protected void onResumeInstrumentedUnchecked() {
    }

    /**
     * On post resume, when the intent was checked on create.
     *
     * @param instrumented true when the intent came through the instrumentation
     */
    @Keep
    protected void onPostResumeInstrumented(boolean instrumented) {
    }

    /**
     * On a new intent, when it was checked.
     *
     * @param intent       the new intent
     * @param instrumented true when the new intent came through the instrumentation
     */
    @Keep
    protected void onNewIntentInstrumented(Intent intent, boolean instrumented) {
    }

    /**
     * On a new intent, when the app runs without an instrumentation.
     *
     * @param intent the new intent
     */
    @Keep
    protected void onNewIntentInstrumentedUnchecked(Intent intent) {
    }
}
