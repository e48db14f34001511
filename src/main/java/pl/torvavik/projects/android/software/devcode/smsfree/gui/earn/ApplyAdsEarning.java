/*
 * An activity built on a MoPub ad base class. It reports itself active while it is not paused,
 * sets no ad-unit properties of its own, and on creation logs which package and activity started
 * it.
 */
package pl.torvavik.projects.android.software.devcode.smsfree.gui.earn;

import android.content.ComponentName;
import android.os.Bundle;

import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;

public class ApplyAdsEarning extends MoPubBaseActivity {
    private static final String TAG = "A.AAE";


    @Override
    protected boolean isActive() {
        return !isPaused();
    }

    @Override
    protected void applyMoPubUnitProperties() {

    }

    @Override
    protected void onItraCreate(Bundle savedInstanceState) {
        super.onItraCreate(savedInstanceState);

        // Android gives a calling package and calling activity only when this activity was started
        // for a result; otherwise both are null.
        String packageName = getCallingPackage();
        ComponentName componentName = getCallingActivity();
        // The ternary keeps a null calling activity from throwing, and a null is logged instead.
        getLogger().debug("{}:onItraCreate() calling package: {} / activity: {}",
                TAG,
                packageName,
                componentName != null ? componentName.getPackageName() : null);
    }
}
