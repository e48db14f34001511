package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;
import android.content.Intent;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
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
		// Defaults the profile action to 1.
		this(context,profileName, 1);
	}

	
	@Override
	public void run()
	{
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(_context, ShowProfileActivity.class);
        intent.putExtra("profile_action_key",_action);
        // setFlags replaces any flags the helper already set. NEW_TASK is added afterwards so a
        // non-activity context can start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The name extra is left out when null.
		if(_profileName != null) {
			intent.putExtra("profile_name_key", _profileName);
		}
		_context.startActivity(intent);
	}
}
