package pl.torvavik.projects.android.software.devcode.smsfree.gui.settings;

import android.preference.PreferenceActivity;
import android.support.annotation.Keep;

import java.util.List;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.sessionguardedpreference.ThemedGuardedPreferenceActivity;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.HOFSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppSettingsFragment;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

/**
 * Settings of the SmsFree app: a themed header list built in code. A header shows only when its
 * id is in the enabled header list the app gave the settings (SmsFreeApp.getEnabledHeadersIds):
 * app settings, hall of fame, eCoins account, more apps of the developer, debug settings and,
 * last, restart.
 */
@Keep
public class SettingsActivity extends ThemedGuardedPreferenceActivity {

    @Override
    protected boolean applyTheme() {
        return true;
    }

    @Override
    protected boolean hasRestartHeader() {
        return isHeaderEnabled(R.id.restart);
    }

    /**
     * No header resource: every header is injected in code.
     */
    @Override
    protected int getValidHeaderResId(ISessionManager sessionManager) {
        return NO_HEADERS_RES;
    }

    @Override
    protected void onInjectHeaders(List<PreferenceActivity.Header> headers) {
        if (UtilsObjects.nonNull(headers)) {
            if (isHeaderEnabled(R.id.app_settings)) {
                headers.add(createHeaderGreenRedNoSummaryNoIcon(AppSettingsFragment.class,
                        R.id.app_settings, R.string.app_settings_header_title));
            }
            if (isHeaderEnabled(R.id.hof_settings)) {
                headers.add(createHeaderGreenRedNoSummaryNoIcon(HOFSettingsFragment.class,
                        R.id.hof_settings, R.string.hof_settings_header_title));
            }
            if (isHeaderEnabled(R.id.ecoins)) {
                headers.add(createHeaderGreenRedNoSummaryNoIcon(ECoinsAccountPreferenceFragment.class,
                        R.id.ecoins, R.string.ecoins_account_header_title));
            }
            if (isHeaderEnabled(R.id.show_more_dev_apps)) {
                headers.add(getDefSettingShowDeveloperAppsHeader());
            }
            if (isHeaderEnabled(R.id.debug_settings)) {
                headers.add(getDebugSettingsHeader());
            }
        }
        // the restart header goes last
        super.onInjectHeaders(headers);
    }

    /**
     * Only the fragments of the headers above may be opened.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return AppSettingsFragment.class.getName().equals(fragmentName)
                || HOFSettingsFragment.class.getName().equals(fragmentName)
                || ECoinsAccountPreferenceFragment.class.getName().equals(fragmentName)
                || pl.torvavik.projects.android.common.tor.activities.fragments.settings.DebugSettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * @return true when the header id is in the enabled header list of the default settings
     */
    private static boolean isHeaderEnabled(int headerId) {
        ISettings settings = getDefaultSettings();
        int[] enabled = UtilsObjects.nonNull(settings) ? settings.getSafeEnabledPreferenceHeaderList() : null;
        if (UtilsObjects.nonNull(enabled)) {
            for (int id : enabled) {
                if (id == headerId) {
                    return true;
                }
            }
        }
        return false;
    }
}
