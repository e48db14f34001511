package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.preference.PreferenceActivity;

import pl.torvavik.base.android.activities.SessionActivityGuardedPreferenceActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IDeveloper;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.DebugSettingsFragment;

/**
 * Every subclass gets neither the fill-empty header nor the restart header unless it overrides
 * these.
 */
public abstract class DefaultSessionActivityGuardedPreferenceActivity extends SessionActivityGuardedPreferenceActivity {

	@Override
	protected boolean hasFeelEmptyHeader() {
		return false;
	}

	@Override
	protected boolean hasRestartHeader() {
		return false;
	}

	/**
	 * Get debug Settings preference header
	 * @return PreferenceActivity.Header
	 */
	protected PreferenceActivity.Header getDebugSettingsHeader() {
		return createHeaderGreenRedNoSummaryNoIcon(DebugSettingsFragment.class,
				R.id.debug_settings, R.string.debugSettingsFragment_title
		);
	}

	/**
	 * Get show developer apps header using default settings
	 * @return PreferenceActivity.Header
	 */
	protected static PreferenceActivity.Header getDefSettingShowDeveloperAppsHeader() {
		// With a null fallback, the header is built with a null name when the settings hold no
		// developer name.
		return getSettingsShowDeveloperAppsHeader(
				getDefaultSettings(),null
		);
	}

	protected static PreferenceActivity.Header getDefSettingShowDeveloperAppsHeader(String defDeveloperName) {
		final ISettings settings = getDefaultSettings();
		return getSettingsShowDeveloperAppsHeader(
				settings,defDeveloperName
		);
	}
	/**
	 * Get show developer apps header for the developer name from settings,
	 * falling back to the given default name when it is null or empty
	 *
	 * @param settings ISettings
	 * @param defDeveloperName fallback developer name
	 * @return Header
	 */
	protected static PreferenceActivity.Header getSettingsShowDeveloperAppsHeader(ISettings settings,String defDeveloperName) {
		String developerName = getDeveloperName(settings);

		// The name from settings wins; the fallback is used only when it is null or empty, and the
		// fallback itself may be null.
		return getShowDeveloperAppsHeader(!UtilsManipulation.nullOrEmpty(developerName)
				? developerName
				: defDeveloperName);

	}

	/**
	 * Get default developer name from settings
	 * @return String developerName
	 */
	protected static String getDefSettingsDeveloperName() {
		final ISettings settings = getDefaultSettings();
		return getDeveloperName(settings);
	}

	/**
	 * Get developer name from settings
	 * @param settings ISettings
	 * @return String developerName
	 */
	protected static String getDeveloperName(ISettings settings) {
		// A null settings object or a missing developer both yield null rather than throwing.
		final IDeveloper developer = settings != null
				? settings.getApplicationSafe().getDeveloper()
				: null;
		return developer != null
				? developer.getDeveloperName()
				: null;
	}
}
