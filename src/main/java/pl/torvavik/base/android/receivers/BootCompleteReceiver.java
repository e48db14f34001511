package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Base of the manifest receivers of the boot completed broadcast. Subclasses call super first,
 * then do their restart work.
 */
@Keep
public abstract class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG_BCR = "R.BC";

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Whether the intent is a boot completed broadcast (also the quick boot and the locked boot
     * ones).
     */
    @Keep
    public static boolean isBootCompleted(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action);
    }

    @Override
    @Keep
    public void onReceive(Context context, Intent intent) {
        getLogger().info("{}:onReceive() {} action: {}", new Object[]{TAG_BCR,
                getClass().getName(), intent != null ? intent.getAction() : null});
    }
}
