/*
 * Abstract default implementation of ISUser: every accessor returns null, false or 0, and every
 * setter and lifecycle callback ignores its argument. The lock is the only stored state.
 * Subclasses override only the members they back with data, and each must supply isTester. Callers
 * of an object built on this class must cope with a null result from any accessor the subclass
 * leaves as it is.
 */
package pl.torvavik.projects.android.common.sessionmanagers.users;

import android.content.Context;

import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.AvatarLoader;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.RegistrationData2;
import pl.torvavik.os.managers.sessions.UserSession;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.os.users.auth.AuthCredentials;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.IReCallable;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.Request;

public abstract class EmptyISUserImplementation<L extends ILock, C extends IContainer<C>> implements ISUser<L, C> {
	/**
	 * The only field; either constructor sets it through setLock, and getLock reads it back.
	 */
	private L mLock;

	public EmptyISUserImplementation() {
		// Delegates with null, so the lock stays null until setLock is called.
		this(null);
	}

	public EmptyISUserImplementation(final L lock) {
		// Goes through the overridable setLock rather than assigning mLock, so a subclass override
		// of setLock also sees the constructor's value, though it runs before the subclass's own
		// fields are initialized.
		setLock(lock);
	}

	@Override
	public IBaseData<L, C> getBaseData() {
		return null;
	}

	@Override
	public UserSession<C> getSession() {
		return null;
	}

	@Override
	public WebAccountSession<C> getUserWebPart() {
		return null;
	}

	@Override
	public UserDetails<C> getProfile() {
		return null;
	}

	@Override
	public AvatarLoader<C> getAvatar() {
		return null;
	}

	@Override
	public IVirtualCurrencyAccount<L, C> getVirtualCurrencyAccount() {
		return null;
	}

	@Override
	public ILocation<C> getLocationSettings() {
		return null;
	}

	@Override
	public IActivation<C> getActivation() {
		return null;
	}

	@Override
	public RegistrationData2<C> getRegistrationData() {
		return null;
	}

	@Override
	public IPasswordStorage<C> getPasswordStorage() {
		return null;
	}

	/**
	 * Declares InstantiationException for overriders; this default never throws and returns null
	 * for any context.
	 */
	@Override
	public IUserVirtualDisc<C> getVirtualDisc(Context ctx) throws InstantiationException {
		return null;
	}

	@Override
	public void setBaseData(IBaseData<L, C> data) {

	}

	@Override
	public void setActivation(IActivation<C> activator) {

	}

	@Override
	public void setRegistrationData(RegistrationData2<C> data) {

	}

	@Override
	public void setPasswordStorage(IPasswordStorage<C> storage) {

	}

	/**
	 * Ignores the user set, so data passed here is dropped unless a subclass overrides this
	 * method.
	 */
	@Override
	public void update(IUserSet userSet) {

	}

	@Override
	public IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth() {
		return null;
	}

	/**
	 * Left abstract so each concrete subclass must decide tester status itself.
	 */
	@Override
	public abstract boolean isTester();

	@Override
	public boolean isEmoji(ISettings settings) {
		return false;
	}

	@Override
	public boolean showAds() {
		return false;
	}


	@Override
	public IReCallable<Request<C>, C> getCallBus() {
		return null;
	}

	@Override
	public AuthCredentials getMqtt() {
		return null;
	}

	@Override
	public boolean isTrusted() {
		return false;
	}

	@Override
	public Class<C> getContainerType() {
		return null;
	}

	@Override
	public C getParentContainer() {
		return null;
	}

	@Override
	public void onInitialize(C con) {

	}

	@Override
	public void onContainer(C con) {

	}

	@Override
	public int getNodeId() {
		return 0;
	}

	@Override
	public String getNodeName() {
		return null;
	}


	@Override
	public L getLock() {
		return mLock;
	}

	@Override
	public void setLock(final L lock) {
		this.mLock = lock;
	}
}
