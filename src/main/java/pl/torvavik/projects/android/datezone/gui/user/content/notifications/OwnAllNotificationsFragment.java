/*
 * Pager page listing notifications of the group-one query type; it supplies only its title and
 * type, while CommonNotificationsFragment does the loading and display.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

public class OwnAllNotificationsFragment extends CommonNotificationsFragment {

	@Override
	public String onGetTitle(Context c) {
		return c.getResources().getString(R.string.ownAllNotificationFragment_title);
	}

	@Override
	protected String getNotificationType() {
		return NotificationThread.NotificationType.groupOneQuery;
	}
}
