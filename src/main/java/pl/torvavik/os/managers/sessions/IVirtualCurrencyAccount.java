package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.os.settings.device.IILocation;
import pl.torvavik.os.users.accounts.IUserLockableAccountBase;
import pl.torvavik.os.vc.ECoinsJobId;
import pl.torvavik.os.vc.IOnEcoinsJob;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.ILocked;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;

/**
 * Extends Serializable, so non-transient fields of implementations must be serializable too.
 */
@Keep
public interface IVirtualCurrencyAccount<L extends ILock, C extends IContainer<C>>
	extends Serializable, IUserLockableAccountBase<L>, ILocked<L>
{
	String BROADCAST_SETTINGS_ACTION = "space.ecoins.propagate_settings";
	/**
	 * Signature-level permission (declared in the manifest) that the settings broadcast and its
	 * receiver require, so only the family's apps, signed alike, send and receive the settings.
	 */
	String BROADCAST_SETTINGS_PERMISSION = "space.ecoins.permission.PROPAGATE_SETTINGS";
	String WHO_NAME_KEY = "who_sending_key";

	@Keep
	interface IOnUserStateChanged
	{
		@Keep
		public void onGroupStateChanged(int oldUserGroups, int newUserGroups,
										int changedGroups, boolean changedGroupsAddGroups);

		@Keep
		public void onEnabledStateChanged(boolean oldEnabledState, boolean newEnabledState);

		@Keep
		public void onUserNameChanged(String oldUserName, String newUserName);
	}

	/**
	 * No-op adapter. Extend it and override only the callbacks you need.
	 */
	@Keep
	class SimpleIOnUserStateChanged implements IOnUserStateChanged
	{

		@Keep
		@Override
		public void onGroupStateChanged(int oldUserGroups, int newUserGroups,
									int changedGroups, boolean changedGroupsAddGroups)
		{
			// nop
		}

		@Keep
		@Override
		public void onEnabledStateChanged(boolean oldEnabledState, boolean newEnabledState)
		{
			// nop
		}

		@Keep
		@Override
		public void onUserNameChanged(String oldUserName, String newUserName)
		{
			// nop
		}
	}

	/**
	 * Annotation types used only to hold constants. They declare no elements and check no
	 * arguments.
	 */
	@Keep
	@interface AccountDomains
	{
		String DATEZONE_MOBI_PLACE = "mobile.example";

		String DATEZONE_SITE_V1 = "v1.site.example";

		String DATEZONE_SITE_V2 = "v2.site.example";
	}

	@Keep
	@interface DomainsVersions
	{
		String SITE_VERSION_V1 = "v1";

		String SITE_VERSION_V2 = "v2";
	}

	/**
	 * Plain String keys. getGatheringActionsMap maps each key to an Integer count.
	 */
	@Keep
	interface GatheringActionNames
	{
		String ACTION_ADD_CLICKED = "adClicked";

		String ACTION_GAME_PLAYED = "gamePlayed";

		String ACTION_APP_INSTALLED = "appInstalled";

		String ACTION_REWARDED_VIDEO_WATCHED = "videoWatched";
	}

	@Keep
	interface ExtendedAccountStates
	{
		int DISABLED_BY_USER = 8;
	}

	/**
	 * add listener to eCoins object
	 *
	 * @param listener	    the listener to be registered
	 * @param strongListener whether it's strong :)
	 */
	<S extends IOnUserStateChanged> void addIOnUserStateChanged(S listener, boolean strongListener);


	/**
	 * remove IOnUserStateChanged from eCoins
	 *
	 * @param listener to be removed
	 */
	void removeIOnUserStateChanged(IOnUserStateChanged listener, boolean alsoEqual);

	/**
	 * Entries are StrongWeakReference holders, matching the strongListener choice made when a
	 * listener is added.
	 */
	List<StrongWeakReference<? extends IOnUserStateChanged>> getStateRefHolder();


	/**
	 * UnsupportedOperationException is declared, so callers must expect it for some job ids.
	 */
	boolean doJob(@ECoinsJobId int id, IOnEcoinsJob job) throws UnsupportedOperationException;


	String getTrackingQuery(final ISettings settings, String url);

	String getTrackingQuery(final IDevice device, final IApp app,
							final IBaseUser baseUser, String url);

	String getTrackingQuery(final IDevice device, final IApp app, final IILocation location,
							final IBaseUser baseUser, String url);

	void update(IUserSet set);

	String getAccountDomain();

	String getAccountDomainVersion();

	String getAccountDomainWithVersion();

	void setAccountDomain(String domain);

	void setAccountDomainVersion(String domain);

	/**
	 * is enabled
	 */
	boolean isAccountEnabled();
	/**
	 * set account enabled value
	 *
	 * @param enabled <code>true</code>
	 *                or <code>false</code> for account enabled state
	 */
	void setEnabled(boolean enabled);

	int getLevel();

	void setLevel(String levelString);

	String getSyncState();

	void mapFromExistingAccount(IVirtualCurrencyAccount<? extends L,? extends C> account, boolean reset);

	void mapFromExistingAccountPreserveRest(IVirtualCurrencyAccount<? extends L,? extends C> account);

	boolean isInBindMode();

	void setIsInBindMode(boolean bindMode);

	boolean isAdDisablingEnabled();

	void setAdDisabling(boolean enabled);

	boolean isForceAdWithPacketValid();

	void setAdForceWithValidAdvertPacket(boolean force);

	boolean requestBroadcastSettings(String who);

	Map<String, Integer> getGatheringActionsMap();

	/**
	 * add gathering action name to vc object
	 * @param key not nullable
	 */
	void addGatheringAction(String key);

	/**
	 * add gathering action for count
	 * @param key not nullable, must match to servers virtual currency awareness rules
	 * @param countToAdd	number of actions for current sending rules
	 */
	void addGatheringAction(String key, int countToAdd);

	int getCount(String key);

	boolean reset();


	boolean isAccountSet();

	/**
	 * Varargs: a call with no arguments passes an empty array, not null, so implementations must
	 * decide the result for that case.
	 */
	boolean isInGroup(int... usersGroups);

	int getUserGroup();

	/**
	 * Same varargs rule as isInGroup: no arguments means an empty array.
	 */
	boolean isLevel(int... levels);
}
