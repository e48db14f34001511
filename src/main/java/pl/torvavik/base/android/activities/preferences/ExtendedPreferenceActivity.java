package pl.torvavik.base.android.activities.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtendedPreferenceManager;

/**
 * Preference activity with a toolbar the preference fragments can use, and a preference manager
 * handing the activity's results to the preferences that asked for them.
 */
@Keep
public abstract class ExtendedPreferenceActivity extends PreferenceActivity {

    private ExtendedPreferenceManager _extendedPreferenceManager;

    private Toolbar _toolbar;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * @return the object cast to the class, or null when it is not of that class
     */
    protected static <A> A as(Object o, Class<A> forClass) {
        return forClass != null && forClass.isInstance(o) ? forClass.cast(o) : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtendedPreferenceManager();
    }

    /**
     * @return the manager of the preferences' activity results
     */
    public ExtendedPreferenceManager getExtendedPreferenceManager() {
        if (_extendedPreferenceManager == null) {
            _extendedPreferenceManager = new ExtendedPreferenceManager(this);
        }
        return _extendedPreferenceManager;
    }

    /**
     * @return the toolbar set on the activity, or null
     */
    public Toolbar getToolbar() {
        return _toolbar;
    }

    /**
     * Sets the toolbar of the activity.
     */
    public void setToolbar(Toolbar toolbar) {
        _toolbar = toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getExtendedPreferenceManager().dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragments of the app's own packages (and the platform's) may be shown.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName != null && (fragmentName.startsWith("pl.torvavik.")
                || fragmentName.startsWith("android."));
    }
}
