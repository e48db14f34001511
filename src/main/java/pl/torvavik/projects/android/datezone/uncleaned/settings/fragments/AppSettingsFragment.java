/*
 * Builds the app-wide settings screen from an XML resource bound to settings preference file 1,
 * then adds extra preferences in code. It adds a log-size entry, a logcat switch and an
 * image-cache clear action into their categories, fills the default-user and language lists, and
 * writes custom summaries. A shared-preference listener is bound on resume and unbound on pause,
 * so summaries are refreshed only while the screen is active. Values from the file are also
 * snapshotted once at creation. The alarm-interval summary is rebuilt both at creation and after
 * each change to that key.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.fragments.SessionPreferenceFragment;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.activities.sessionguardedpreference.AppearancePreferenceActivity;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

public class AppSettingsFragment extends SessionPreferenceFragment {
    /**
     * Snapshot of every value in preference file 1, taken once at creation and not refreshed when
     * preferences later change.
     */
    Map<String,?> sharedPreferenceValues;
    Set keySet;
    public String defaultUserKey;
    public String noSummaryText;
    String nullUserLogin;
    private String alarmIntervalKey;
    private static Handler handler;
    private Loader loader;

    @Override
    public void onGuardCreateSuccess(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onGuardCreateSuccess(savedInstanceState);
        nullUserLogin = getActivity().getResources().getString(R.string.null_user_login_for_list);
        noSummaryText = getActivity().getResources().getString(R.string.sl_no_summary_text);
        defaultUserKey = getActivity().getString(R.string.slDefaultUserLogin_key);
        alarmIntervalKey = getActivity().getString(R.string.slAlarmReceiverInterval_key);
        // The file name must be set before addPreferencesFromResource, so that the inflated
        // preferences read and write file 1 rather than the default file.
        getPreferenceManager().setSharedPreferencesName(getSettings().getPreferenceFileName(1));
        sharedPreferenceValues = getSettings().getSharedPreferenceForName(1).getAll();
        addPreferencesFromResource(R.xml.app_preferences);
        // The default-user list is filled before initSummary runs, so its summary reflects the
        // chosen login.
        ListPreference slDefaultUser = (ListPreference) findPreference(defaultUserKey);
        populateLoginList(slDefaultUser);
        setAppearancePref();
        UtilsPref.initSummary(getPreferenceScreen());
        showAlarmInterval();
        /**
         * get global logger file size
         */
        File loggerFile = DLogger.get().getRootAllLoggerFile();
        // Integer division truncates, so a 5000-byte file shows as 4 KB; a missing logger file
        // shows 0.
        showLogsSize(this,loggerFile != null ? loggerFile.length() / 1024 : 0);
        includeLogcat(this);
        addClearImageCache(this);
    }

    /**
     * Appends a clickable entry to the advanced "other" category, and does nothing if that
     * category is absent from the XML. The settings object is captured when the entry is built,
     * and the click listener uses that same instance.
     */
    private void addClearImageCache(AppSettingsFragment appSettingsFragment) {
        final ISettings settings = appSettingsFragment.getSettings();
        Context context = appSettingsFragment.getActivity();
        Resources resources = context.getResources();
        String catKey = resources.getString(R.string.app_preferences_category_advanced_other_key);
        PreferenceScreen preferenceScreen = appSettingsFragment.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen.findPreference(catKey);
        if(preferenceLogsCategory != null) {
            Preference preference = new Preference(context);
            preference.setTitle(resources.getString(R.string.pref_clear_image_cache_title));
            preference.setKey(resources.getString(R.string.pref_clear_image_cache_key));
            preference.setSummary(resources.getString(R.string.pref_clear_image_cache_summary));
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(settings!=null) {
                        settings.clearIonCache();
                    }
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            preferenceLogsCategory.addPreference(preference);
        }
    }


    /**
     * Appends a read-only entry that shows the given size. It has no key, so nothing is persisted
     * for it.
     */
    private void showLogsSize(PreferenceFragment appSettingsFragment, long logFileSizeInKb) {
        Context context = appSettingsFragment.getActivity();
        Resources resources = context.getResources();
        String catKey = resources.getString(R.string.app_preferences_category_errors_key);
        PreferenceScreen preferenceScreen = appSettingsFragment.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen.findPreference(catKey);
        if(preferenceLogsCategory != null) {
            Preference preference = new Preference(context);
            preference.setTitle(R.string.log_file_size);
            // For example, a size of 2048 gives "2048" followed by the kilobites_shortcut text.
            preference.setSummary(Long.toString(logFileSizeInKb)+resources.getString(R.string.kilobites_shortcut));
            preferenceLogsCategory.addPreference(preference);
        }
    }


    /**
     * Adds a keyed switch to the errors category, so its state is stored in the preference file
     * like any XML preference. The application context must be a CatcherApp, or the cast in the
     * listener fails.
     */
    private void includeLogcat(PreferenceFragment appSettingsFragment) {
        final Context context = appSettingsFragment.getActivity();
        Resources resources = context.getResources();
        String catKey = resources.getString(R.string.app_preferences_category_errors_key);
        PreferenceScreen preferenceScreen = appSettingsFragment.getPreferenceScreen();
        PreferenceCategory preferenceLogsCategory = (PreferenceCategory) preferenceScreen.findPreference(catKey);
        if(preferenceLogsCategory != null) {
            SwitchPreference preference = new SwitchPreference(context);
            preference.setTitle(R.string.log_file_include);
            preference.setKey(context.getResources().getString(R.string.spIncludeLogcat_key));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((CatcherApp) context.getApplicationContext()).setIncludeLogCat((Boolean) newValue);
                    return true;
                }
            });
            preferenceLogsCategory.addPreference(preference);
        }
    }


    /**
     * The appearance and both language preferences must exist in the inflated XML, since their
     * lookups are used without null checks.
     */
    private void setAppearancePref() {
        String prefNotifyKey = getString(R.string.prefAppearance_key);
        Preference appearancePref = findPreference(prefNotifyKey);
        appearancePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = UtilsIntent.getFinishIntentWithAppCode(getActivity(),AppearancePreferenceActivity.class);
                // These open AppearanceSettingsFragment directly, without the header list.
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,AppearanceSettingsFragment.class.getName());
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS,true);
                startActivity(intent);
                return true;
            }
        });


        String prefSelectedContentLangKey = getString(R.string.user_selected_content_language_key);
        ListPreference contentLangPref = (ListPreference) findPreference(prefSelectedContentLangKey);
        // Entries and values are parallel arrays: the label at index i stores the value at index
        // i, so the third label stores "device".
        contentLangPref.setEntries(new CharSequence[]{getString(R.string.lang_pl), getString(R.string.lang_en), getString(R.string.lang_device)});
        contentLangPref.setEntryValues(new CharSequence[]{"pl", "en", "device"});
        contentLangPref.setDefaultValue("device");

        String prefSelectedGuiLangKey = getString(R.string.user_selected_gui_language_key);
        ListPreference guiLangPref = (ListPreference) findPreference(prefSelectedGuiLangKey);
        guiLangPref.setEntries(new CharSequence[]{getString(R.string.lang_pl),getString(R.string.lang_en),getString(R.string.lang_device)});
        guiLangPref.setEntryValues(new CharSequence[]{"pl", "en", "device"});
        guiLangPref.setDefaultValue("device");


    }


    /**
     * If the chosen default user equals the placeholder login text (ignoring case), the key is
     * removed, so the file stores no default user.
     */
    private void checkForNullDefaultUserSelected(SharedPreferences sharedPreferences, String key) {
        ListPreference listPreference = (ListPreference) findPreference(key);
        String value = listPreference.getValue();
        if(value.equalsIgnoreCase(nullUserLogin)){
            sharedPreferences.edit().remove(key).apply();
        }
    }


    @Override
    public void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // Unbinding here pairs with the bind in onGuardResumeSuccess, so the listener does not
        // receive changes while the screen is paused.
        getSettings().unBindCurrentListener(this);
    }

    @Override
    public void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        getSettings().bindCurrentListener(this,preferenceChangeListener);
    }

    SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
    new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the default-user key goes through the placeholder check.
            if(key.equals(defaultUserKey)){
                checkForNullDefaultUserSelected(sharedPreferences,key);
            }
            getLogger().debug("Preference changed - key name: {} ", key);
            // The generic summary update runs first; for the alarm interval, showAlarmInterval
            // then replaces that summary with its combined default-and-current text.
            UtilsPref.updatePrefSummaryWithContent(findPreference(key));
            if(key.equals(alarmIntervalKey)){
                showAlarmInterval();
            }
        }
    };

    /**
     * Despite its name, keySet must hold Map.Entry elements (such as a map's entrySet()), because
     * each element is cast to Map.Entry. Returns the value of the first entry whose key equals
     * keyToCheck, or null when the set is empty or has no match.
     */
    public Object returnKeyEntry(Set keySet, String keyToCheck) {
        if(!keySet.isEmpty()) {
            Iterator keySetIterator = keySet.iterator();
            while (keySetIterator.hasNext()){
                Map.Entry pairs = (Map.Entry) keySetIterator.next();
                if( pairs.getKey().equals(keyToCheck)){
                    return pairs.getValue();
                }
            }
        }
        return null;
    }

    /**
     * The interval list is looked up inside the mail category, so both must exist. The summary
     * joins the default label, the default interval converted from milliseconds, the current label
     * and the selected entry's display text.
     */
    private void showAlarmInterval(){
        String catKey = getString(R.string.AppPrefCategoryAdvancedMail_key);
        PreferenceCategory pc = (PreferenceCategory) findPreference(catKey);
        String key = alarmIntervalKey;
        ListPreference mailInterval = (ListPreference) pc.findPreference(key);
        String defaultInterval = UtilsTime.convertMillis(getSettings().getDefaultAlarmReceiverInterval());
        String currentInterval = String.valueOf(mailInterval.getEntry());
        String summaryText = getString(R.string.slAlarmReceiverInterval_summary_default)+defaultInterval+getString(R.string.slAlarmReceiverInterval_summary_current)+currentInterval;
        mailInterval.setSummary(summaryText);
    }

    /**
     * The same array serves as entries and values, so the text shown is the login that gets
     * stored. When nothing is stored yet, the last login in the list becomes the value. For
     * example, with ["a", "b", "c"] the value becomes "c". The list must not be empty, or the
     * last-index lookup throws.
     */
    private void populateLoginList(ListPreference slDefaultUser) {
        String[] loginList = getSessionManager().getUserSet().generateLoginList(slDefaultUser.getContext());
        slDefaultUser.setEntryValues(loginList);
        slDefaultUser.setEntries(loginList);
        String defVal = loginList[loginList.length - 1];
        if (slDefaultUser.getValue() == null)
            slDefaultUser.setValue(defVal);
        slDefaultUser.setSummary(slDefaultUser.getValue());
    }

}
