package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.os.Bundle;

import pl.torvavik.base.android.activities.actionactivity.ActionsActivity;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.projects.android.datezone.dao.Profile;

public abstract class ProfileActionsActivity extends ActionsActivity {

	/**
	 * profile action key name
	 */

	public static final String profileActionKey = "profile_action_key";

	/**
	 * profile name key
	 */
	public static final String profileNameKey = "profile_name_key";

	/**
	 * profile action from intent
	 */
	protected final @Profile.ProfileActions
	int getProfileActionFromIntent() {
		Bundle args = getIntent().getExtras();
		// Returns -1 when there are no extras or the key is absent, so callers must treat -1 as no
		// action.
		return args != null ? args.getInt(profileActionKey, -1) : -1;
	}

	/**
	 * profile name from intent
	 */
	protected final String getProfileNameFromIntent() {
		Bundle args = getIntent().getExtras();
		// Returns null when there are no extras or no name; a non-String value under this key
		// fails the cast.
		return args != null ? (String) args.get(profileNameKey) : null;
	}

	/**
	 * @param action             requested action
	 * @param savedInstanceState inner state bundle
	 */
	@Override
	protected void onNewAction(int action, Bundle savedInstanceState) {
		// The action argument is not used; the profile action always comes from the launching
		// intent.
		getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.ACTION_ACTIVITY_OPENED);
		int profileAction = getProfileActionFromIntent();
		onNewProfileAction(profileAction);
	}

	/**
	 * on new profile action request {@link #onNewAction(int, Bundle)}
	 */
	@SuppressWarnings("WeakerAccess")
	protected void onNewProfileAction(@Profile.ProfileActions int profileAction) {

	}

}
