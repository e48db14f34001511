/*
 * Purges TorNetClassLoader's cache when this invalidation activity runs, and offers a static
 * helper that starts the same invalidation for a list of app packages. doInvalidateSynchronous
 * does the purge, and invalidateAll builds each package's launch intent and passes it to
 * startInvalidateIntent with this class as the target.
 */
package pl.torvavik.projects.android.common.tor.activities.invalidate;

import android.content.Context;
import android.content.Intent;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.projects.android.common.loaders.TorNetClassLoader;
import pl.torvavik.projects.android.common.tor.activities.InvalidateBaseActivity;

public class InvalidateTorLoaderActivity extends InvalidateBaseActivity {
    /**
     * Tag placed in front of the warnings logged by invalidateAll.
     */
    private static final String TAG_AITR = "A.ITR";

    @Override
    protected boolean isTraceActivityEnabled() {
        return true;
    }

    @Override
    public boolean doInvalidateSynchronous() {
        final TorNetClassLoader loader = TorNetClassLoader.peekLoader();
        // Reports false when no loader is present, otherwise whatever purgeAll returns.
        return loader!=null && loader.purgeAll();
    }

    /**
     * Does nothing when context or targetApps is null; each package is tried on its own, so one
     * failure is logged with its component and the loop moves on.
     */
    public static void invalidateAll(Context context, String[] targetApps, boolean restartAfterPurge) {
        if(targetApps!=null && context!=null) {
            for(String app:targetApps) {
                final Intent in = UtilsIntent.getLaunchingIntentForPackage(context.getPackageManager(), app, true);
                try {
                    startInvalidateIntent(context, app, InvalidateTorLoaderActivity.class.getName(), in, restartAfterPurge);
                } catch (Exception e) {
                    new LoggableException(e).warn("{}:invalidateAll failed for component {}",
                            new Object[]{TAG_AITR, in!=null?in.getComponent():null});
                }
            }
        }
    }
}
