/*
 * Extends the raw serializable response callback with profile results: a success flag with the
 * fetched Profile, and a call carrying a UserProfile and a Profile for friends list generation.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;

public interface FriendsProfileListener extends GetRawSerializableResponse.RawSerializableCallback {
	void onProfileInfo(boolean success, Profile sucProfile);
	void onNewFriendsListGeneration(UserProfile sucProfile, Profile who);
}
