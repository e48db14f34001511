/*
 * Serializable profile summary with a name, the date it was added and an avatar image source.
 */
package pl.torvavik.os.users.profile;

import java.io.Serializable;

public interface UserProfileSummary extends Serializable {
	String getProfileName();

	String getAddedDate();

	String getAvatarImgSrc();
}
