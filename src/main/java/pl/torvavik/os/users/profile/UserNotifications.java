/*
 * A typed notification element carrying text, a date-time string and related users. Text,
 * date-time and users each have both a getter and a setter. Forum thread and image elements can
 * only be set, since no getters for them are declared here.
 */
package pl.torvavik.os.users.profile;

import java.util.List;

import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.threads.ForumElement2;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;

public interface UserNotifications extends ITypedElement {

	String getNotificationText();

	String getNotificationDateTime();

	List<IFriendElement> getNotificationUsers();

	void setNotificationText(String notificationText);

	void setNotificationDateTime(String notificationDateTime);

	void setNotificationUsers(List<IFriendElement> iNotificationUsers);

	/**
	 * Takes ForumElement2 items, the thread type used for forum notifications.
	 */
	void setNotificationForumElements(List<ForumElement2> threadsList);

	void setNotificationImageElements(List<IImageElement> imagesList);
}
