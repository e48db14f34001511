/*
 * Starts ShowProfileActivity with a profile action code in its extras, plus the profile name when
 * one is given. The two-argument constructor uses SHOW_PROFILE_FOR_NAME as the action.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;
import android.content.Intent;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ProfileActionsActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

public class ShowProfileByName implements Runnable
{
	private final Context _context;
	private final String _profileName;
	private int _action;
	public ShowProfileByName(Context context, String profileName, int action) {
		_context = context;
		_profileName = profileName;
		_action = action;
	}

	public ShowProfileByName(Context context, String profileName) {
		this(context,profileName, Profile.ProfileActions.SHOW_PROFILE_FOR_NAME);
	}

	
	@Override
	public void run()
	{
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(_context, ShowProfileActivity.class);
        intent.putExtra(ProfileActionsActivity.profileActionKey,_action);
        // setFlags replaces any flags the intent came with, so NEW_TASK is added after it.
        // CLEAR_TOP with SINGLE_TOP brings an existing instance forward, clearing what is above
        // it, and delivers the intent to it instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(_profileName != null) {
			intent.putExtra(ProfileActionsActivity.profileNameKey, _profileName);
		}
		_context.startActivity(intent);
	}
}
