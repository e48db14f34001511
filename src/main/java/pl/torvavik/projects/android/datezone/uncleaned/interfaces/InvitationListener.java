/*
 * Adds sending an invitation, and its int result, to the profile callbacks, and redeclares the
 * inherited getCookies.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.projects.android.datezone.dao.Profile;

public interface InvitationListener extends FriendsProfileListener {

	void onInvitationSend(int resultCode);

	void sendInvitationOrAddToFollowing(Profile with, int with_what);

	@Override
	String getCookies();

}
