/*
 * Preference screen whose headers come from the avatar preferences XML resource; its create
 * callback only defers to the base class, and it returns a fixed name for getTrackingScreenName.
 */
package pl.torvavik.os.android.activities.sessionguardedpreference;

import android.os.Bundle;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class AvatarPreferenceActivity extends DefaultSessionActivityGuardedPreferenceActivity {

	@Override
	protected String getTrackingScreenName() {
		return "SettingsAvatarPreferenceActivity";
	}

	/**
	 * The manager argument is never read, so the header layout does not vary with the session and
	 * a null manager is harmless here.
	 */
	@Override
	protected int getValidHeaderResId(@Nullable ISessionManager manager) {
		return R.xml.avatar_preferences_hader;
    }


	@Override
	protected void onGuardCreateSuccess(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);

	}
}
