package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;

import java.util.Map;
import java.util.TreeMap;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

/**
 * Appearance settings (preference file 8, appearance_preferences): the theme, the text size and
 * the number picker input. Opened from AppSettingsFragment in an AppearancePreferenceActivity
 * without headers.
 * <p>
 * Only the themes the settings enable are offered. A new theme is applied to the settings at once,
 * but the screens already built keep their colours, so the user is offered a restart.
 */
public class AppearanceSettingsFragment extends SessionPreferenceFragment implements UserRestartInformer {

    private String themeKey;

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        themeKey = getString(R.string.slTheme_key);
        // Must run before addPreferencesFromResource so the preferences bind to the appearance
        // file, the one the settings read the theme and the text size from.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(8));
        addPreferencesFromResource(R.xml.appearance_preferences);
        ListPreference themePref = (ListPreference) findPreference(themeKey);
        if (themePref != null) {
            populateThemes(themePref, getSettings());
        }
        UtilsPref.initSummary(getPreferenceScreen());
    }

    /**
     * Entries and values are the enabled themes, by id: the label at index i stores the id at
     * index i. A stored theme that is no longer enabled is shown as the first enabled one.
     */
    private void populateThemes(ListPreference themePref, ISettings settings) {
        Map<Integer, String> themes = new TreeMap<>(settings.getEnabledThemes());
        CharSequence[] entries = new CharSequence[themes.size()];
        CharSequence[] values = new CharSequence[themes.size()];
        int i = 0;
        for (Map.Entry<Integer, String> theme : themes.entrySet()) {
            entries[i] = theme.getValue();
            values[i] = String.valueOf(theme.getKey());
            i++;
        }
        themePref.setEntries(entries);
        themePref.setEntryValues(values);
        if (values.length > 0 && themePref.findIndexOfValue(themePref.getValue()) < 0) {
            themePref.setValueIndex(0);
        }
    }

    /**
     * The listener is bound only while resumed and unbound in onGuardPauseSuccess.
     */
    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(this, preferenceChangeListener);
    }

    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        getSettings().unBindCurrentListener(this);
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (key != null && key.equals(themeKey)) {
                        String theme = sharedPreferences.getString(key, null);
                        Activity activity = getActivity();
                        if (theme != null && activity != null) {
                            getLogger().debug("Appearance theme changed to {}", theme);
                            // A theme that can't be applied leaves the old one and asks for no
                            // restart.
                            if (getSettings().setTheme(activity, theme)) {
                                informUserNeedRestart(activity, getSessionManager());
                            }
                        }
                    }
                    UtilsPref.updatePrefSummaryWithContent(findPreference(key));
                }
            };

    /**
     * Asks whether to restart now; a restart relaunches the app's launch activity.
     */
    @Override
    public void informUserNeedRestart(final Context c, ISessionManager sm) {
        if (c == null) return;
        ExtendedDialog dialog = sm != null
                ? ExtendedDialog.createThemedDialog(c, sm, R.string.pref_restart_app_title, R.string.appearance_restart_needed)
                : ExtendedDialog.createThemedDialog(c, R.string.pref_restart_app_title, R.string.appearance_restart_needed);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.pref_restart_app_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                ActivityManagerDefault.restartAppViaUInstrumentationAdLaunchDefault(c);
            }
        });
        dialog.setDismissButton(R.string.close);
        dialog.show();
    }
}
