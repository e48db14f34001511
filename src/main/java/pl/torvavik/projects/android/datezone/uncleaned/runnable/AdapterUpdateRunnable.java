/*
 * Adds an array of profiles to a profile list adapter and then tells the adapter that its data
 * changed. A null adapter makes run do nothing.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import ch.qos.logback.classic.Logger;

import java.util.Arrays;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.adapters.ProfileListAdapter;

public class AdapterUpdateRunnable implements Runnable
{
	private final ProfileListAdapter adapter;
	private final ProfileItem2[] profiles;
    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

	
	public  AdapterUpdateRunnable(ProfileListAdapter adapter,ProfileItem2[] profileList) {
		this.adapter = adapter;
		this.profiles = profileList;
	}

	@Override
	public void run()
	{
		if(adapter!=null) {
            getRootLogger().debug("UPDATE ADAPTER FROM  SEARCH RESULT SET RUNNABLE {}",getClass().getName());
            // profiles must be non-null whenever the adapter is set, since Arrays.asList throws on
            // a null array.
            adapter.addProfilesList(Arrays.asList(profiles));
			adapter.notifyDataSetChanged();
		}
	}
}
