package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

/**
 * Class UtilsPref for misc Preference operations
 */
@Keep
public class UtilsPref {

    /**
     * Instantiates a new preferences manager.
     *
     * @param activity          the activity
     * @param initialReturnCode the initial return code
     * @return the preference manager or null if instantiation failed
     */
    public static PreferenceManager instantiatePreferencesManager(Activity activity, int initialReturnCode) {
        // Stays null when construction throws. Every exception is swallowed, so callers must check
        // for null.
        PreferenceManager manager = null;
        try {
            // This Activity/int constructor is not public, so it is reached by reflection. The
            // type array and the argument array must stay in the same order as the constructor's
            // parameters.
            manager = UtilsReflections.instantiate(
                    PreferenceManager.class,
                    new Class<?>[]{Activity.class, int.class},
                    new Object[]{activity, initialReturnCode});
        } catch (Exception ignored) {
        }
        return manager;
    }

    /**
     * Try find preference.
     *
     * @param <P>    the generic type for preference
     * @param pgroup the preference group
     * @param resKey the preference resource id
     * @param pref   the preference class
     * @return the preference or null if failed
     */
    @SuppressWarnings("unchecked")
    public static <P extends Preference> P tryFindPreference(final PreferenceGroup pgroup, final int resKey, final Class<P> pref) {
        // A null group gives a null context. findPreference then returns null for the null group,
        // whatever the key lookup yields.
        final Context ctx = getPrefContext(pgroup);
        String prefKey = tryGetString(ctx, resKey);
        Preference p = findPreference(pgroup, prefKey);
        return preferenceAs(p, pref);
    }

    /**
     * Find preference.
     *
     * @param pgroup  the preference group
     * @param prefKey the string key id
     * @return the preference
     */
    private static Preference findPreference(final PreferenceGroup pgroup, final String prefKey) {
        // Searches only when both the group and the key are non-null; otherwise returns null
        // without a search.
        return pgroup != null && prefKey != null ? pgroup.findPreference(prefKey) : null;
    }

    /**
     * Try get string.
     *
     * @param ctx    the context
     * @param resKey the string resource id
     * @return the string null if failed
     */
    public static String tryGetString(final Context ctx, final int resKey) {
        return UtilsResources.getString(ctx, resKey);
    }

    /**
     * Object as.
     *
     * @param <O> the generic type for generic object
     * @param p   the p
     * @param c   the object class
     * @return the casted if can null if casting failed
     */
    public static <O extends Preference> O preferenceAs(Preference p, final Class<O> c) {
        return UtilsObjects.aS(p, c);
    }

    /***
     * Gets the from all as preference.
     *
     * @param <T> the generic type
     * @param c   the class
     * @return the from all as if can null if casting failed
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFromAllAs(SharedPreferences p, final String key, final Class<T> c) {
        // Reads the whole stored map to fetch one key, so any stored type can be requested. A null
        // SharedPreferences passes a null map on.
        Map<String, ?> m = getAll(p);
        return UtilsMaps.getValueAs(m, key, c);
    }

    /**
     * Gets the all.
     *
     * @param p the p
     * @return the all null if p null
     */
    private static Map<String, ?> getAll(SharedPreferences p) {
        return p != null ? p.getAll() : null;
    }

    /**
     * Gets the boolean.
     *
     * @param sp         the sp
     * @param key        the key
     * @param defaultVal the default val
     * @return the boolean
     */
    public static boolean getBoolean(final SharedPreferences sp, final String key, final boolean defaultVal) {
        // A null SharedPreferences gives defaultVal. A value stored under the key with another
        // type makes the platform getter throw ClassCastException.
        return sp != null ? sp.getBoolean(key, defaultVal) : defaultVal;
    }

    /***
     * Sets the boolean.
     *
     * @param sp  the sp
     * @param key the key
     * @param set the set
     * @return true, if successful
     */
    public static boolean setBoolean(final SharedPreferences sp, final String key, final boolean set) {
        final SharedPreferences.Editor spe = getSharedPreferencesEditor(sp);
        if (spe != null) {
            // A key rejected by nonEmpty returns false and nothing is written. commit() writes
            // synchronously, and its result is what is returned.
            return (UtilsManipulation.nonEmpty(key) && spe.putBoolean(key, set).commit());
        }
        return false;
    }

    /**
     * Gets the string.
     *
     * @param sp         the sp
     * @param key        the key
     * @param defaultVal the default val
     * @return the string
     */
    public static String getString(final SharedPreferences sp, final String key, final String defaultVal) {
        // A null SharedPreferences gives defaultVal, which may itself be null.
        return sp != null ? sp.getString(key, defaultVal) : defaultVal;
    }

    /**
     * Gets the pref context.
     *
     * @param p the p
     * @return the pref context
     */
    public static Context getPrefContext(Preference p) {
        return p != null ? p.getContext() : null;
    }

    /**
     * Recurses through nested groups, so only leaf preferences get a summary. Group summaries are
     * left as they are.
     */
    public static void initSummary(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); ++i) {
                initSummary(pGrp.getPreference(i));
            }
        } else {
            updatePrefSummaryWithContent(p);
        }
    }

    public static void updatePrefSummaryWithContent(Preference p) {
        updatePrefSummaryWithContent(p, null, null);
    }


    public static void updatePrefSummaryWithContent(Preference p, String ifEmptyText) {
        updatePrefSummaryWithContent(p, ifEmptyText, null);
    }


    @Keep
    public static void updatePrefSummaryWithContent(Preference p, String ifEmptyText, String ifPassword) {
        // Shows the entry label, not the stored value. getEntry() is null when there is no value
        // or the value is not among the entry values, and then the resource text is shown.
        if (p != null && ListPreference.class.isAssignableFrom(p.getClass())) {
            ListPreference listPref = (ListPreference) p;
            CharSequence t = listPref.getEntry();
            if (t == null) {
                t = p.getContext().getResources().getString(R.string.sl_no_summary_text);
            }
            p.setSummary(t);
        }
        // These checks are separate ifs. The three platform classes do not extend one another, so
        // at most one branch runs.
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            // Requires a non-null title and key. The title is checked first, and the key is read
            // only when the title does not match.
            if (p.getTitle().toString().toLowerCase().contains("password") ||
                    p.getKey().toLowerCase().contains("password")) {
                // For matching preferences the stored text is never shown. The summary is six
                // asterisks unless ifPassword is given.
                p.setSummary(ifPassword == null ? "******" : ifPassword);
            } else {
                String t = editTextPref.getText();
                // Only null or empty text is replaced, and only when ifEmptyText is non-null.
                // Otherwise the summary is set to the empty or null text.
                if ((t == null || t.isEmpty()) && ifEmptyText != null) {
                    t = ifEmptyText;
                }
                p.setSummary(t);
            }
        }

        if (p instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) p;
            Set<String> values = multiSelectPref.getValues();
            // Joined in the set's iteration order, for example {"a","b"} gives "a, b". A null set
            // leaves t null.
            String t = values != null ? TextUtils.join(", ", values) : null;
            if ((t == null || t.isEmpty()) && ifEmptyText != null) {
                t = ifEmptyText;
            }
            p.setSummary(t);
        }
    }

    /**
     * Gets the default settings boolean.
     *
     * @param c          the context
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default value of boolean
     * @return the default settings boolean
     */
    public static boolean getDefaultSettingsBoolean(Context c, int spName, int spKey, final boolean defaultVal) {
        // With no default settings available, defaultVal is returned.
        final ISettings settings = getDefaultSettings();
        return getSettingsBoolean(c, settings, spName, spKey, defaultVal);
    }

    /**
     * Gets the settings boolean.
     *
     * @param c          the c
     * @param settings   the settings
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default val
     * @return the settings boolean
     */
    public static boolean getSettingsBoolean(Context c, ISettings settings, int spName, int spKey, final boolean defaultVal) {
        // A missing settings object, a missing named preferences file or an unresolved key all
        // give defaultVal.
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        return sp != null && key != null ? sp.getBoolean(key, defaultVal) : defaultVal;
    }

    /**
     * Sets the settings boolean.
     *
     * @param c        the context
     * @param settings the settings
     * @param spName   the shared preferences name
     * @param spKey    the string resource id for key
     * @param value    the boolean value
     * @return true, if successful
     */
    public static boolean setSettingsBoolean(Context c, ISettings settings, int spName, int spKey, boolean value) {
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        // setBoolean returns false when sp is null (no editor) or the key is empty.
        return setBoolean(sp, key, value);
    }

    /**
     * Gets the default settings.
     *
     * @return the default settings
     */
    protected static ISettings getDefaultSettings() {
        // Default settings are used only while the "S-D" state is set. Otherwise every getDefault*
        // method gets null settings and returns its default, or null for strings.
        return Settings.getState("S-D") ? Settings.getDefault() : null;
    }

    /**
     * Gets the default settings long.
     *
     * @param c          the context
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default value of long
     * @return the default settings long
     */
    public static long getDefaultSettingsLong(Context c, int spName, int spKey, final long defaultVal) {
        final ISettings settings = getDefaultSettings();
        return getSettingsLong(c, settings, spName, spKey, defaultVal);
    }

    /**
     * Gets the settings long.
     *
     * @param c          the c
     * @param settings   the settings
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default val
     * @return the settings long
     */
    public static long getSettingsLong(Context c, ISettings settings, int spName, int spKey, final long defaultVal) {
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        // A value stored as another type, such as an int, makes getLong throw ClassCastException.
        return sp != null && key != null ? sp.getLong(key, defaultVal) : defaultVal;
    }

    /**
     * Gets the default settings integer.
     *
     * @param c          the context
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default value of integer
     * @return the default settings int
     */
    public static int getDefaultSettingsInt(Context c, int spName, int spKey, final int defaultVal) {
        final ISettings settings = getDefaultSettings();
        return getSettingsInt(c, settings, spName, spKey, defaultVal);
    }

    /**
     * Gets the settings integer.
     *
     * @param c          the c
     * @param settings   the settings
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param defaultVal the default val
     * @return the settings integer
     */
    public static int getSettingsInt(Context c, ISettings settings, int spName, int spKey, final int defaultVal) {
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        return sp != null && key != null ? sp.getInt(key, defaultVal) : defaultVal;
    }

    /**
     * Gets the default settings string.
     *
     * @param c      the context
     * @param spName the shared preferences name
     * @param spKey  the string resource id for key
     * @return the default settings string
     */
    public static String getDefaultSettingsString(Context c, int spName, int spKey) {
        final ISettings settings = getDefaultSettings();
        return getSettingsString(c, settings, spName, spKey);
    }


    /**
     * Gets the settings string.
     *
     * @param c        the context
     * @param settings the settings
     * @param spName   the shared preferences name
     * @param spKey    the string resource id for key
     * @return the settings string
     */
    public static String getSettingsString(Context c, ISettings settings, int spName, int spKey) {
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        // Passes null as the default, so any missing part gives null.
        return getString(sp, key, null);
    }

    /**
     * Gets the default settings as object.
     *
     * @param c          the context
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param objectType the object type class
     * @return the settings as object
     */
    public static <T> T getDefaultSettingsAs(Context c, int spName,
                                             int spKey, Class<T> objectType) {
        final ISettings settings = getDefaultSettings();
        return getSettingsAs(c, settings, spName, spKey, objectType);
    }

    /**
     * Gets the settings as object.
     *
     * @param c          the context
     * @param settings   the settings
     * @param spName     the shared preferences name
     * @param spKey      the string resource id for key
     * @param objectType the object type class
     * @return the settings as object
     */
    public static <T> T getSettingsAs(Context c, ISettings settings, int spName, int spKey, final Class<T> objectType) {
        SharedPreferences sp = settings != null ? settings.getSharedPreferenceForName(spName) : null;
        String key = UtilsResources.getString(c, spKey);
        // Goes through getAll and a typed map lookup instead of a typed getter.
        return getFromAllAs(sp, key, objectType);
    }

    /**
     * Gets the parameter with a specified shared preferences.
     *
     * @param preference the PreferenceManager object.
     * @return the parameter with a specified shared preferences.
     */
    public static SharedPreferences getSharedPreferences(PreferenceManager preference) {
        return UtilsObjects.nonNull(preference) ? preference.getSharedPreferences() : null;
    }

    /**
     * Gets the parameter with a specified shared preferences.
     *
     * @return the parameter with a specified shared preferences.
     */
    public static SharedPreferences getSharedPreferences(Preference preference) {
        return UtilsObjects.nonNull(preference) ? preference.getSharedPreferences() : null;
    }

    /**
     * return preference manager.
     *
     * @param preference the Preference object.
     * @return the preference manager.
     */
    public static PreferenceManager getPreferenceManager(Preference preference) {
        return UtilsObjects.nonNull(preference) ? preference.getPreferenceManager() : null;
    }


    public static SharedPreferences.Editor getPreferenceEditor(Preference preference) {
        return UtilsObjects.nonNull(preference) ? preference.getEditor() : null;
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(SharedPreferences preferences) {
        // Each call creates a new editor. Only changes made on the editor that is later committed
        // are saved.
        return UtilsObjects.nonNull(preferences) ? preferences.edit() : null;
    }


    /**
     * Sprawdz czy istnieje klucz w preferencjach
     *
     * @param ctx
     * @param prefName
     * @param resKey
     */
    @Keep
    public static boolean hasSettingsPrefKey(Context ctx, ISettings settings, int prefName, int resKey) {
        String rKey = UtilsResources.getString(ctx,resKey);
        SharedPreferences sharedPrefs = settings != null ? settings.getSharedPreferenceForName(prefName) : null;
        // False when the settings, the named file or a non-empty key is missing. Otherwise true
        // only if the key is stored.
        return UtilsObjects.nonNull(sharedPrefs) && UtilsManipulation.nonEmpty(rKey) && sharedPrefs.contains(rKey);
    }


    /**
     * Clean preferences.
     *
     * @return true, if successful
     */
    @Keep
    public static boolean cleanAll(SharedPreferences preferences){
        SharedPreferences.Editor e = getSharedPreferencesEditor(preferences);
        // Removes every key in this preferences file and writes synchronously. Returns false for
        // null preferences or a failed write.
        return UtilsObjects.nonNull(e) && e.clear().commit();
    }


}
