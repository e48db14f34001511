package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class AppearancePreferenceActivity extends DefaultSessionActivityGuardedPreferenceActivity {


    @Override
    protected String getTrackingScreenName() {
        // The tracking name differs from the class name; keep it unchanged so analytics reports
        // stay continuous.
        return "SettingsAppearanceActivity";
    }

	@Override
	protected int getValidHeaderResId(@Nullable ISessionManager manager) {
		return R.xml.appearance_preferences_hader;
	}


	/**
	 * Overrides method of super class and is executet onCreate on successfully validated
	 *
	 * @param savedInstanceState possibly saved instance
	 */
	@Override
	protected void onGuardCreateSuccess(@android.support.annotation.Nullable Bundle savedInstanceState) {
		// Adds nothing beyond the guarded create of the base class.
		super.onGuardCreateSuccess(savedInstanceState);
	}
}
