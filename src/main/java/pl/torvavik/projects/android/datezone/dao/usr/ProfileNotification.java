/*
 * Holds one user notification's data (text, timestamp, the users involved, images and forum
 * elements) and turns it into clickable actions. Callers fill it through the setters or get a
 * ready error entry from getErrorNotification. buildActions then reads the users and the first
 * image and produces profile actions followed by at most one show-picture action, with ids
 * numbered from 1. The parent view set through setParentView is handed to the actions only when it
 * is itself a View.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.adapters.actions.Action;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.IImageElement;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.threads.ForumElement2;

public class ProfileNotification implements UserNotifications {

	private List<ForumElement2> _notificationForumElements;
	private List<IImageElement> _notificationImages;
	private String _notificationText;
	private String _notificationDateTime;
	private WeakReference<ISettings> _settingsRef;
	private ViewParent _viewParent;
	/**
	 *	podstawowo akcje do profili
	 */
	private List<IFriendElement> _notificationUsers;

	/**
	 * do prepisow errorow
	 * @param errorTex
	 * @return
	 */
	public static ProfileNotification getErrorNotification(String errorTex) {
		// Goes through the private constructor, which stamps the current local time and adds one
		// FriendElement. The user list is therefore non-null, so buildActions runs its
		// action-building branch.
		return new ProfileNotification(errorTex);
	}

	// returns a fixed sample notification, the argument is not used
	public static String parseToJson(String json) {
		return "\"notification\":5,\"message_data\": { \"content\": \"message\": " +
				"\"U\u00c5\u00bcytkownik %s doda\u00c5\u201a nowy w\u00c4\u2026tek %s na forum grupy %s.\",\"replace\": " +
				"[\"sample_user\",\"dzis wieczor noc spacer ,a potem zaprosimy z \u017conka do siebie wawa\"," +
				"\"SPOTKANIA W REALU :)\"]  }, \"url\": \"http://www.datezone.com/forum/thread/176991/" +
				"dzis-wieczor-noc-spacer-a-potem-zaprosimy-z-zonka-do-siebie-wawa/\"} }";
	}

	private ProfileNotification(String errorTex) {
		// The timestamp is built as day-month-year hour:minute from the default-zone calendar.
		// MONTH is zero-based, hence the +1, and no field is zero-padded, so 9 minutes past 8 in
		// the evening reads as 20:9.
		Calendar cal = Calendar.getInstance();
		String date = (cal.get(Calendar.DAY_OF_MONTH) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.YEAR));
		String time = (cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE));
		_notificationDateTime = (date + " " + time);
		_notificationUsers = new ArrayList<>();
		_notificationUsers.add(new FriendElement("alert_draw","Error",-(2)));
		_notificationText = errorTex;
	}

	/**
	 * Leaves users, text and date null, so buildActions returns an empty list until
	 * setNotificationUsers is called.
	 */
	public ProfileNotification() {
		_notificationUsers = null;
		_notificationText = null;
		_notificationDateTime = null;
	}

	@Override
	public String getNotificationDateTime() {
		return _notificationDateTime;
	}

	@Override
	public void setNotificationDateTime(String notificationDateTime) {
		_notificationDateTime = notificationDateTime;
	}

	@Override
	public List<IFriendElement> getNotificationUsers() {
		return _notificationUsers;
	}

	@Override
	public void setNotificationUsers(List<IFriendElement> notificationUsers) {
		_notificationUsers = notificationUsers;
	}

	@Override
	public String getNotificationText() {
		return _notificationText;
	}

	@Override
	public void setNotificationText(String notificationText) {
		_notificationText = notificationText;
	}

	@Override
	public void setNotificationImageElements(List<IImageElement> notificationImages) {
		_notificationImages = notificationImages;
	}

	public List<IImageElement> getImageElements() {
		return _notificationImages;
	}

	@Override
	public void setNotificationForumElements(List<ForumElement2> notificationForumElements) {
		_notificationForumElements = notificationForumElements;
	}

	@Override
	public void setCookies(String cookies) {
		//not needed
	}

	public List<ForumElement2> getNotificationForumElements() {
		return _notificationForumElements;
	}

	/**
	 * Nothing is produced while the user list is null, even when images are set. Profile actions
	 * are numbered from 1. The picture action takes the next id after the profile actions, e.g. 3
	 * after two profile actions.
	 */
	@Override
	public List<Action> buildActions(Context context) {
		List<IFriendElement> notificationUser = getNotificationUsers();
		//jeÅ›li mamy elemenr userow to proponuj akcje
		List<Action> actionsItems = new ArrayList<Action>();
		if(notificationUser != null) {
			long actionId = 1;
			// The parent is passed as a View only when its runtime class is a View; any other
			// ViewParent, or none, gives the actions null.
			List<Action> showProfileActionsItems = showProfileActions(actionId,context,
					(getParentView() != null &&
					View.class.isAssignableFrom(getParentView().getClass()))?(View)getParentView():null,
					notificationUser);
			actionsItems.addAll(showProfileActionsItems);
			List<Action> showPicturesActions = getShowPicturesActions((int)actionId + actionsItems.size(),context,
					(getParentView() != null &&
							View.class.isAssignableFrom(getParentView().getClass()))?(View)getParentView():null,notificationUser);
			actionsItems.addAll(showPicturesActions);
		}
		return actionsItems;
	}

	private List<Action> getShowPicturesActions(int actionId,final Context context,
												View view,List<IFriendElement> notificationUser) {
		List<Action> showPicturesActionList = new ArrayList<>();
		final List<IImageElement> imageElements = getImageElements();
		// Only the first image is offered; a null or empty image list adds no picture action.
		if(imageElements != null && !imageElements.isEmpty()) { //mozemy wyÅ›wietliÄ‡
			final IImageElement iImageElement = imageElements.get(0);
			Action actionsItem = new ActionItem(actionId,context.getResources()
					.getString(R.string.show_picture_text),
					new Action.ActionCallback() {
						// On click, opens ShowMediaGalleryActivity through an intent from
						// UtilsIntent, passing the first image's name and href in a
						// GalleryItemHolder bundle plus the profile_action_key extra, and returns
						// true.
						@Override
						public boolean onActionItemClick(View v, Action actionsItem) {
							//nowe okno
							Intent intent = UtilsIntent.getFinishIntentWithAppCode(context,ShowMediaGalleryActivity.class);
							GalleryItemHolder galleryItemsHolder =  GalleryItemHolder.urlFrom(iImageElement.getName(),
									iImageElement.getHref(), 4);
							//dodajemy argumnt
							intent.putExtras(galleryItemsHolder.holderIntoBundle());
							intent.putExtra("profile_action_key", 2);
							// The activity is started from the Context given to buildActions,
							// which the anonymous callback keeps referenced for as long as the
							// action exists.
							context.startActivity(intent);
							return true;

						}
			});
			showPicturesActionList.add(actionsItem);
		}
		return showPicturesActionList;
	}

	/**
	 * Adds a show-profile action only for users whose notification type equals "users", and
	 * counter advances only for those, so ids stay contiguous. Types users, other, users give ids
	 * 1 and 2.
	 */
	private List<Action> showProfileActions(long intialId, Context context, View view, List<IFriendElement> notificationUser) {
		List<Action> showProfileActions = new ArrayList<>();
		int counter = (int)intialId;
		for (IFriendElement user:notificationUser) {
			if(user.getNotificationType().equals("users")) {
				Action showProfileAction = TypedFriendElement.createShowProfileAction(
						counter, context, user.getFriendName(),view);
				showProfileActions.add(showProfileAction);
				counter++;
			}
		}
		return showProfileActions;
	}

	@Override
	public String getTitleForDialog(Context context) {
		// No dialog title is supplied; callers receive null.
		return null;
	}

	@Override
	public void setParentView(ViewParent parentViewRef) {
		_viewParent = parentViewRef;
	}

	@Override
	public ViewParent getParentView() {
		return _viewParent;
	}

	@Override
	public void setSettings(ISettings settings) {
		// Held weakly, so the notification does not keep the settings object reachable.
		_settingsRef = new WeakReference<>(settings);
	}
}
