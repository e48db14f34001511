/*
 * Declares the user object a session manager exposes. The user is itself a lockable container that
 * carries its session, base and registration data, password storage, profile, avatar, activation,
 * location settings, request call bus, web account session, credentials, Firebase auth provider
 * and virtual-currency account. The type parameters bind every part to the same lock type L and
 * container type C. Status checks such as user type, tester, trusted, ads and emoji are asked of
 * the user object itself.
 */
package pl.torvavik.os.managers.sessions;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.users.auth.AuthCredentials;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.basic.ILocked;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.IReCallable;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.Request;

@Keep
public interface ISUser<L extends ILock, C extends IContainer<C>> extends IContainer<C>, ILocked<L>
{

	/**
	 * User types annotation
	 */
	@IntDef(value = {
		UserType.USER_TYPE_0,
		UserType.USER_TYPE_1,
		UserType.USER_TYPE_2,
		UserType.USER_TYPE_4,
		UserType.USER_TYPE_8,
		UserType.USER_TYPE_16,
		UserType.USER_TYPE_32,
		UserType.USER_TYPE_64,
		UserType.USER_TYPE_128,
		UserType.USER_TYPE_256,
		UserType.USER_TYPE_512,

	})
	@interface UserType
	{
		// USER_TYPE_0 sets no bit, and every other constant is a distinct single bit: 1 and 2 are
		// written directly, and the rest are shifts up to 1 << 9 = 512. No two overlap, so for
		// example USER_TYPE_4 | USER_TYPE_8 = 12.
		int USER_TYPE_0 = 0;
		int USER_TYPE_1 = 1;
		int USER_TYPE_2 = 2;
		int USER_TYPE_4 = 1 << 2;
		int USER_TYPE_8 = 1 << 3;
		int USER_TYPE_16 = 1 << 4;
		int USER_TYPE_32 = 1 << 5;
		int USER_TYPE_64 = 1 << 6;
		int USER_TYPE_128 = 1 << 7;
		int USER_TYPE_256 = 1 << 8;
		int USER_TYPE_512 = 1 << 9;

	}

	/**
	 * get UserSession details if logged
	 */
	 UserSession<C> getSession();

	/**
	 * get virtual disc for user
	 *
	 * @param applicationContext any application context to initialize
	 * @return existing or new user based VirtualDisc instance
	 */
	IUserVirtualDisc<C> getVirtualDisc(Context applicationContext) throws InstantiationException;

	IBaseData<L, C> getBaseData();

	/**
	 * Takes the settings as an argument, so the answer can depend on app settings and not only on
	 * the user.
	 */
	boolean isEmoji(ISettings settings);

	boolean showAds();

	void setBaseData(IBaseData<L, C> data);

	/**
	 * The annotation limits type to the UserType constants above; whether the check is an equality
	 * or a bit test is left to the implementation.
	 */
	boolean isUserType(@UserType int type);

    RegistrationData2<C> getRegistrationData();

	void setRegistrationData(RegistrationData2<C> data);

	IPasswordStorage<C> getPasswordStorage();

	void setPasswordStorage(IPasswordStorage<C> passwordStorage);

	UserDetails<C> getProfile();

	/**
	 * @param set any instance IUserSet, attrs copied from specific type
	 */
	void update(IUserSet set);


	AvatarLoader<C> getAvatar();
	
	boolean isTester();

	boolean isTrusted();

	IActivation<C> getActivation();

	void setActivation(IActivation<C> activation);

	ILocation<C> getLocationSettings();

	IReCallable<Request<C>,C> getCallBus();

	WebAccountSession<C> getUserWebPart();

	AuthCredentials getMqtt();

    IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth();

	IVirtualCurrencyAccount<L, C> getVirtualCurrencyAccount();



}
