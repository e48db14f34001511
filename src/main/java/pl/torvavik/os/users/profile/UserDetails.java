/*
 * Contract for a user's profile details container, typed by C through IContainer<C>. Callers fetch
 * data with requestList, which takes an activity, session user, settings, post data and a
 * RecallListener keyed by Request and C, then reports whether the request went out. Invalidate and
 * refresh requests take a Context. The container holds raw content with its charset, message
 * counts and about-data maps. It also keeps notification and friend lists by list name, profile
 * facts such as age and gender, lock state and sync page limits. Validity checks for friend and
 * invitation lists take settings.
 */
package pl.torvavik.os.users.profile;

import android.content.Context;

import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.common.daos.gender.Gender;
import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.base.common.parsers.IElements;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.StoredMessage;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.LockedUserState;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;

public interface UserDetails<C extends IContainer<C>> extends IContainer<C> {
	<A extends IActivity> boolean requestList(A activity, ISUser data, ISettings settings, final RecallListener<Request, C> passedListener, final String postData);

	void requestInvalidate(Context context);

	void requestRefresh(Context context);

	void setActivityId(String activityId);

	String getActivityId();

	boolean isValid();

	void setContent(String content);

	void setCharset(String charSet);

	StoredMessage getStoredMessageCount();

	/**
	 * The counts arrive as an int array and are paired with the session manager that owns them.
	 */
	void setMessagesCounts(ISessionManager sessionManager, int[] unreadMessagesCount);

	void setUserAboutData(IElements ii);

	Map<String, String> getUserAboutDataMap();

	boolean isUserAboutMapSet();

	/**
	 * The list is selected by name, and the setter with the same name stores under that key.
	 */
	List<UserNotifications> getNotificationsListCopy(String listName);

	void setProfileNotificationsList(String listName, List<UserNotifications> notificationsList);

	List<IFriendElement> getFriendListCopy(String listName);

	<F extends IFriendElement> void setList(String listName, List<F> messagesList);

	void setRequestToValidateFriendList();

	/**
	 * Unlike isValidInvitationsList, this check can throw InstantiationFailedException, so callers
	 * must handle it.
	 */
	boolean isValidFriendList(ISettings settings) throws InstantiationFailedException;

	/**
	 * The invitations flag is set from a boolean, while setRequestToValidateFriendList takes no
	 * argument.
	 */
	void setRequestToValidateInvitationsList(boolean requestToValidateInvitationsList);

	boolean isValidInvitationsList(ISettings settings);

	String getAboutDataQuery(Map<String, String> aboutDataMap);

	Map<String, String> getOverridenCbUserAboutDataMap();

	UserAddressFields getUserAddress();

	String getBirthDate();

	int getAge();

	String getStatus();

	Gender getGender();

	Map<Integer, String> getUserDashInfoMap();

	void addDataDashInfoTr(int stringId, String stringToLookFor);

	LockedUserState getLockedUserState();

	/**
	 * Lock checks and the remaining lockout time both depend on the session user passed in.
	 */
	boolean isInLockedState(ISUser data);

	long getLeftLockoutTime(ISUser data);

	String getUserProfileAvatarUrl();

	void setSyncMaxPagesLimit(int maxLimit);

	/**
	 * The returned id is declared as a string resource.
	 */
	@StyleRes.StringRes
	int getDisabledInfoResId();

	int getSyncMailMaxPagesLimit();

	void emergencyConvServiceDetectionStart(ISessionManager sessionManager);

	<IV extends UserProfileSummary, F extends UserFavorites<IV>> UserFavorites<IV> getFavorites();
}
