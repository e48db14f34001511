package pl.torvavik.os.android.preferences.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.data.UserAccountAccess;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;

/**
 * The eCoins account screen: login, password and whether the account is used, kept in the
 * virtual currency account preference file. Edits are mapped onto the current user's virtual
 * currency account, and the account's data can be written back into the file.
 */
@Keep
public class ECoinsAccountPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ECAPF";

    /**
     * SettingsImpl's file id of the virtual currency account preferences.
     */
    static final int VIRTUAL_CURRENCY_ACCOUNT_PREFS = 4;

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISettings settings = ItraActivity.getDefaultSettings();
        if (settings != null) {
            getPreferenceManager().setSharedPreferencesName(settings.getPreferenceFileName(VIRTUAL_CURRENCY_ACCOUNT_PREFS));
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        }
        addPreferencesFromResource(R.xml.ecoins_account_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Context context = getActivity();
        if (context != null && (key.equals(context.getString(R.string.ecoins_account_user_data_login_key))
                || key.equals(context.getString(R.string.ecoins_account_user_data_password_key))
                || key.equals(context.getString(R.string.ecoins_account_enabled_key)))) {
            boolean mapped = mapSharedPrefsToVirtualAccount(context, ItraActivity.getDefaultSettings(), true);
            getLogger().info("{}:onSharedPreferenceChanged() {} mapped to account: {}", TAG, key, mapped);
        }
    }

    /**
     * Opens this screen in the app's settings activity.
     *
     * @return true when the activity was started
     */
    public static boolean openEcoinsAccountSettings(Context context, ISettings settings) {
        return context != null && settings != null
                && settings.openPreferenceActivityFragment(context, settings.getPreferenceActivityClassName(1),
                ECoinsAccountPreferenceFragment.class, null, 0);
    }

    /**
     * Sets the current user's virtual currency account from the preference file (login,
     * password, enabled) and, with settleUser, settles that user with the itra service.
     *
     * @return true when the account took the data
     */
    public static boolean mapSharedPrefsToVirtualAccount(Context context, ISettings settings, boolean settleUser) {
        SharedPreferences prefs = settings != null ? settings.getSharedPreferenceForName(VIRTUAL_CURRENCY_ACCOUNT_PREFS) : null;
        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
        if (context == null || prefs == null || vca == null) {
            getLogger().warn("{}:mapSharedPrefsToVirtualAccount() context({}) prefs({}) account({}) missing", TAG,
                    context != null, prefs != null, vca != null);
            return false;
        }
        String login = prefs.getString(context.getString(R.string.ecoins_account_user_data_login_key), null);
        String password = prefs.getString(context.getString(R.string.ecoins_account_user_data_password_key), null);
        boolean enabled = prefs.getBoolean(context.getString(R.string.ecoins_account_enabled_key), true);
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            return false;
        }
        // The account takes the login and password as its own code maps them (a datezone user's
        // account takes nothing through set), keeping the rest of its data, and stores them.
        vca.mapFromExistingAccountPreserveRest(new UserAccountAccess.CachedUserAccount(login, password,
                vca.getAccountDomain(), vca.getAccountDomainVersion(), vca.getLevel(),
                vca.isAdDisablingEnabled(), vca.isForceAdWithPacketValid()));
        vca.setEnabled(enabled);
        ISessionManager sessionManager = SM.getDefaultNoThrow();
        vca.update(sessionManager != null ? sessionManager.getUserSet() : null);
        if (settleUser) {
            ItraActivity.settleUser(settings, vca, context, true, null);
        }
        return true;
    }

    /**
     * Writes the account's login, password and enabled state into the preference file.
     *
     * @return true when written
     */
    public static boolean mapVirtualAccountDataToSharedPrefs(ISettings settings, IVirtualCurrencyAccount vca) {
        Context context = settings != null ? settings.getContext() : null;
        SharedPreferences prefs = settings != null ? settings.getSharedPreferenceForName(VIRTUAL_CURRENCY_ACCOUNT_PREFS) : null;
        if (context == null || prefs == null || vca == null) {
            return false;
        }
        return prefs.edit()
                .putString(context.getString(R.string.ecoins_account_user_data_login_key), vca.getUserName())
                .putString(context.getString(R.string.ecoins_account_user_data_password_key), vca.getPassword())
                .putBoolean(context.getString(R.string.ecoins_account_enabled_key), vca.isAccountEnabled())
                .commit();
    }
}
