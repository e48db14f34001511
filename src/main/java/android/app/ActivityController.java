package android.app;

import android.content.Intent;
import android.support.annotation.Keep;

import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Activity watcher the app sets on the activity manager (needs SET_ACTIVITY_WATCHER): it logs
 * the activity starts, resumes and app crashes it is told of, and lets the system go on as
 * usual (starts allowed, crashes and ANRs handled by the system).
 */
@Keep
public class ActivityController extends IActivityController.Stub {

    private static final String TAG_AC = "A.CTRL";

    @Override
    public boolean activityStarting(Intent intent, String pkg) {
        DLogger.get().getRootLogger().debug("{}:activityStarting() {} {}", new Object[]{TAG_AC, pkg, intent});
        return true;
    }

    @Override
    public boolean activityResuming(String pkg) {
        DLogger.get().getRootLogger().debug("{}:activityResuming() {}", TAG_AC, pkg);
        return true;
    }

    @Override
    public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg,
                              long timeMillis, String stackTrace) {
        DLogger.get().getRootLogger().warn("{}:appCrashed() {} pid {}: {}", new Object[]{TAG_AC, processName, pid, shortMsg});
        // true: the system shows its crash dialog as usual
        return true;
    }

    @Override
    public int appEarlyNotResponding(String processName, int pid, String annotation) {
        return 0;
    }

    @Override
    public int appNotResponding(String processName, int pid, String processStats) {
        // 0: the system shows its ANR dialog as usual
        return 0;
    }

    @Override
    public int systemNotResponding(String msg) {
        // -1: the system goes on with its own handling (reboot)
        return -1;
    }
}
