package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Keep;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

/**
 * Debug settings screen: the debug preferences, read and written in the debug preference file
 * (store 10) of the default settings, where DebugSettingsHelper and the settings read them.
 */
@Keep
public class DebugSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISettings settings = Settings.getDefaultNoThrow();
        String fileName = UtilsObjects.nonNull(settings) ? settings.getPreferenceFileName(10) : null;
        if (UtilsObjects.nonNull(fileName) && !fileName.isEmpty()) {
            getPreferenceManager().setSharedPreferencesName(fileName);
        }
        addPreferencesFromResource(R.xml.debug_preferences);
    }
}
