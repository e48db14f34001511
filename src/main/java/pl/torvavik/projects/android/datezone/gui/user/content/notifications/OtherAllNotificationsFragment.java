/*
 * Pager page listing notifications of the group-two query type; it supplies only its title and
 * type, while CommonNotificationsFragment does the loading and display.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

public class OtherAllNotificationsFragment extends CommonNotificationsFragment {

	@Override
	protected String getNotificationType() {
		return NotificationThread.NotificationType.groupTwoQuery;
	}

	@Override
	public String onGetTitle(Context c) {
		return c.getResources().getString(R.string.otherAllNotificationFragment_title);
	}

}
