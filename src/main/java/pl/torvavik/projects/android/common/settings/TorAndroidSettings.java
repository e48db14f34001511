package pl.torvavik.projects.android.common.settings;

import android.content.SharedPreferences;
import android.support.annotation.Keep;

import pl.torvavik.base.android.instrumentations.UtilsContext;

import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.settings.ISettings.PreferenceFileIds;
import pl.torvavik.os.settings.ITheme;

/**
 * Settings of the tor app family, built from the boot thread like {@link MinimalAndroidSettings}.
 * An app may override the default theme: the overriding theme then wins over the one chosen from
 * the appearance preferences.
 */
@Keep
public class TorAndroidSettings extends SettingsImpl {

	/**
	 * Name of the tor family's core preference file (id 100: the eCoins automation flags and the
	 * cached service data), which the apps of the family read besides the per-area files.
	 */
	private static final String CORE_SETTINGS_FILE_NAME = "ecoinsAutoSettings";

	/**
	 * Theme given through overrideDefaultTheme, null when none.
	 */
	private ITheme _overriddenTheme;

	public TorAndroidSettings(IBootThread thread) {
		super(MinimalAndroidSettings.getSettingsName(thread), MinimalAndroidSettings.getAppContext(thread));
	}

	/**
	 * Replaces the default theme of these settings.
	 *
	 * @param theme the theme, null to fall back to the theme from the preferences
	 * @return the theme it replaced, may be null
	 */
	protected ITheme overrideDefaultTheme(ITheme theme) {
		ITheme old = _overriddenTheme;
		_overriddenTheme = theme;
		return old;
	}

	@Override
	public String getPreferenceFileName(@PreferenceFileIds int preference) {
		return preference == PreferenceFileIds.CORE_FILE ? CORE_SETTINGS_FILE_NAME : super.getPreferenceFileName(preference);
	}

	@Override
	public SharedPreferences getSharedPreferenceForName(@PreferenceFileIds int preference) {
		return preference == PreferenceFileIds.CORE_FILE
				? UtilsContext.getSharedPreferencesPrivate(getContext(), CORE_SETTINGS_FILE_NAME)
				: super.getSharedPreferenceForName(preference);
	}

	@Override
	public ITheme getTheme() {
		ITheme theme = _overriddenTheme;
		return theme != null ? theme : super.getTheme();
	}
}
