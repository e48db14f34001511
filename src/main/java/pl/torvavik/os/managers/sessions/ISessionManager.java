package pl.torvavik.os.managers.sessions;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import pl.torvavik.os.android.threads.IAwareComponent;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.Result;

/**
 * public interface for communication between app & session manager.
 * advised to use ISettingsGuarded for getSettings(). split to
 * logical parts
 */
@Keep
public interface ISessionManager<U extends ISUser, S extends ISettings, PS extends IPasswordStorage>
	extends IAwareComponent, ISettingsGuarded {

	/**
	 * Registry keys for SM. FACTORY_INSTANCE_NAME goes only to the factory instance that
	 * SM.initialize constructs before calling make.
	 */
	interface SessionManagerNames {

		String DEFAULT_INSTANCE_NAME = "SM-D";

		String STORAGE_INSTANCE_NAME = "SM-S";

        String FACTORY_INSTANCE_NAME = "SM-F";
    }

	/**
	 * SM.initialize calls this on the factory with {instanceName, settings, passwordStorage,
	 * managerProxy}. The returned manager is registered, the factory is not.
	 */
	ISessionManager make(Object[] args);

	/**
	 * Narrows ISettingsGuarded.getSettings to the manager's settings type S.
	 */
	@Override
	S getSettings();

	Context getAppContext();


	void setWeakBootActivityContext(Context context);

	U registerStrongUserStateChangedListener(Result.IOnUserState<U> listener);

	boolean registerStrongIfNotRegistered(Result.IOnUserStateChanged listener);

	boolean isRegisteredUserStateChangedListener(Result.IOnUserStateChanged<U> listener);

	void unregisterUserStateChangedListener(Result.IOnUserStateChanged listener);

	/**
	 * SM hands this instance out through getInstance only while this returns true, and it runs
	 * onInitialized only when it is true right after make.
	 */
	boolean isInitialized();

	PS getPasswordStorage();

	U getCurrentUser();

	IBinder getRootBinder();

	void setBinder(IBinder binder);

	ISessionManagerServicesConnection getSessionManagerServicesConnection();

	boolean isDefaultUserSet();

	IConversationSet getConversationSet();

	IMessageSet getMessageSet();

	IUserSet getUserSet();

	/**
	 * work on read & write state of UserSet
	 */
	void lockForRead();

	/**
	 * release UserSet read state
	 */
	void releaseReadLock();

	/**
	 * get RemoteUserSession
	 * @return RemoteUserSession instance
	 */
	IRemoteUserSession getRemoteUserSession();

	/**
	 * check packet validity
	 * @return true if there will be any packet delivered by server config
	 */
	boolean isAppActivationAdvertPacketValid();

	/**
	 * call invalidate logic on <code>RemoteUserSession</code>
	 */
	void invalidateRemoteUserSession(IRemoteUserSession hardRefresh);

	/**
	 * try logout user logic for current SM= settings
	 *
	 * @param sessionId logout callback session id
	 * @param force     whether force by any means logout current user (no other arguments from <code>sessionId</code>> match to current user logic.
	 */
	boolean tryLogoutCurrentUser(int sessionId, boolean force);

	/**
	 * force logout. it's probably checked for settings match
	 * and active session
	 *
	 * @param settings not related to ISSettings interface
	 * @param sessionId old session id to return from user action
	 * @param again call logout if true even if old user isActive
	 */
	boolean tryLogoutCurrentUser(ISettings settings, int sessionId, boolean again);

	void notifyUserResumed(ComponentName name);

	void notifyUserPaused(ComponentName fromActivity, ComponentName resumedInActivity);


	void checkLogin(int statusOnNegativeResultId);

	void setToLogin(int sessionId, ISUser user, boolean sidLikeGroup, boolean skipVerifyDetails);

	void setToLogin(int sessionId, ISUser user);

	// use action to resume or enter fragment activity for any component
	void notifyUserEnter(ComponentName enterIntoActivity);

	// use action to resume or enter fragment activity for any component
	void notifyUserLeave(ComponentName leaveActivityTo, ComponentName leaveActivity);

	void startVerifyActivity(Context context, int requestCode);

	void startRegistrationActivity(Context context, int requestCode);

	void startRegistrationActivity(Context context, int requestCode, Bundle singleTask);

	void startPreRegistrationActivity(Context context, int requestCode);


	void onAuthorizedFromWeb(int sessionId, ISUser userAuthorized);

	/**
	 * SM.requestDeInitializedState calls this with false, and removes the instance even if it
	 * throws IllegalStateException.
	 */
	boolean cleanup(boolean cleanupFinal);

}
