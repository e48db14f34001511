package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.activities.SessionActivityGuardedPreferenceActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * Default Settings preference activity with headers from settings_preferences_header_logged_in / settings_preferences_header_logged_out
 */
public class SettingsPreferenceActivity extends SessionActivityGuardedPreferenceActivity{


	private static final String appSettingsFragmentName = "pl.torvavik.dat3us.settings.AppSettingsFragment";
	private static final String restartHeaderFragment = "restart";
	private static final String feelEmptyHeaderFragment = "feel_empty";
	private static final String undefinedHeaderFragment = "header_fragment_is_undefined";

	public static final String extrasSuffix = ":extras";

	@Override
	protected String getTrackingScreenName() {
		return "SettingsPreferenceActivity";
	}

	public SettingsPreferenceActivity() {
		super();
	}

	/**
	 * Returning true makes the logged-out header list end with the feel-empty placeholder.
	 */
	@Override
	protected boolean hasFeelEmptyHeader() {
		return true;
	}

	/**
	 * Returning true adds the restart entry to every list, placed before the placeholder when one
	 * is present.
	 */
	@Override
	protected boolean hasRestartHeader() {
		return true;
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
	}


	/**
	 * The logged-in set is used only with a session manager whose current session is logged in. A
	 * null manager or a user without a session (the tor apps' eCoins user) gives the logged-out set.
	 */
	@Override
	protected int getValidHeaderResId(ISessionManager sessionManager) {
		return sessionManager!=null && sessionManager.getCurrentUser().getSession()!=null && sessionManager.getCurrentUser().getSession().isLoggedIn()?R.xml.settings_preferences_header_logged_in:R.xml.settings_preferences_header_logged_out;
	}

	public static SettingsPreferenceActivity asSettingsPreferenceActivity(Object o) {
		return as(o, SettingsPreferenceActivity.class);
	}


}
