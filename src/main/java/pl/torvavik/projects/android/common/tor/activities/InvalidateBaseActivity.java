package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Keep;

import pl.torvavik.base.common.logger.BaseLogger;

/**
 * Activity that invalidates a cache of its app (see {@link #doInvalidateSynchronous()}) as soon
 * as it is created, then, when asked, starts the launch intent it was given, and finishes. Other
 * apps start it in the target package through
 * {@link #startInvalidateIntent(Context, String, String, Intent, boolean)}.
 */
@Keep
public abstract class InvalidateBaseActivity extends Activity {

    private static final String TAG_AIB = "A.IB";

    /**
     * Extras key of the launch intent to start after the invalidation.
     */
    @Keep
    public static final String LAUNCH_INTENT_KEY = "invalidate_launch_intent_key";

    /**
     * Extras key of the flag asking to start the launch intent after the invalidation.
     */
    @Keep
    public static final String RESTART_AFTER_PURGE_KEY = "invalidate_restart_after_purge_key";

    /**
     * @return true to log the activity's steps
     */
    protected abstract boolean isTraceActivityEnabled();

    /**
     * Invalidates, on the calling (main) thread.
     *
     * @return true when something was invalidated
     */
    public abstract boolean doInvalidateSynchronous();

    /**
     * Starts the invalidate activity of a package.
     *
     * @param context           the context
     * @param app               the package holding the activity
     * @param activityClassName the invalidate activity class
     * @param launchIntent      the intent to start after the invalidation, may be null
     * @param restartAfterPurge true to start launchIntent after the invalidation
     * @throws android.content.ActivityNotFoundException when the package has no such activity
     */
    @Keep
    public static void startInvalidateIntent(Context context, String app, String activityClassName,
                                             Intent launchIntent, boolean restartAfterPurge) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app, activityClassName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (launchIntent != null) {
            intent.putExtra(LAUNCH_INTENT_KEY, launchIntent);
        }
        intent.putExtra(RESTART_AFTER_PURGE_KEY, restartAfterPurge);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean invalidated = doInvalidateSynchronous();
        if (isTraceActivityEnabled()) {
            BaseLogger.get().infoTagArg0("{}:onCreate() invalidated {}", new Object[]{TAG_AIB, invalidated});
        }
        boolean restart = intent != null && intent.getBooleanExtra(RESTART_AFTER_PURGE_KEY, false);
        Intent launchIntent = intent != null ? (Intent) intent.getParcelableExtra(LAUNCH_INTENT_KEY) : null;
        if (restart && launchIntent != null && isExportedTarget(launchIntent)) {
            try {
                launchIntent.setFlags(launchIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                startActivity(launchIntent);
            } catch (RuntimeException e) {
                BaseLogger.get().warnTagArg0("{}:onCreate() restart failed: {}", new Object[]{TAG_AIB, e.getMessage()});
            }
        }
        finish();
    }

    private boolean isExportedTarget(Intent launchIntent) {
        ActivityInfo info = launchIntent.resolveActivityInfo(getPackageManager(), 0);
        return info != null && info.exported;
    }
}
