package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IUserSession;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Implements the user session state
 *
 * @param <L> the type parameter
 * @param <C> the type parameter
 */
public abstract class UserSession<L extends ILock, C extends IContainer<C>> extends Container<L, C> implements IUserSession<C> {

	// set when a clean session is requested, not serialized
	private transient boolean _cleanSessionRequested;
	// Is the user login ??
	private boolean _isLoggedIn;
	// Flag if valid needs webParts
	private boolean _requiresWebParts;

	// session flag
	private boolean _sessionFlag;


	/**
	 * Instantiates a new User session.
	 *
	 * @param parent the parent
	 */
	public UserSession(C parent) {
		super(parent);
	}

	/**
	 * Sets the logged in flag.
	 *
	 * @param isLoggedIn the is logged in
	 */
	@Override
	public void setLoggedIn(boolean isLoggedIn) {
		_isLoggedIn = isLoggedIn;
	}

	/**
	 * Is logged in boolean.
	 *
	 * @return the boolean
	 */
	@Override
	public boolean isLoggedIn() {
		return _isLoggedIn;
	}

	/**
	 * Is valid boolean.
	 *
	 * @return the boolean
	 */
	@Override
	public boolean isValid() {
		// Logged in alone is not enough when web parts are required; see hasWebParts().
		return isLoggedIn() && hasWebParts();
	}

	/**
	 * @return true if web parts are not required,
	 * or the web part exists and is authorized
	 */
	private boolean hasWebParts() {
		// && binds tighter than ||: either web parts are not required, or the web part exists and
		// is authorized.
		return !_requiresWebParts || getWebPart() != null && getWebPart().isAuthorized();
	}

	/**
	 * Set requires web parts
	 *
	 * @param requirement if session requires web parts
	 */
	@Override
	public void setRequiresWebParts(boolean requirement) {
		_requiresWebParts = requirement;
	}

	/**
	 * Requests a clean session.
	 *
	 * @param requestClean whether a clean session is requested
	 */
	@Override
	public void requestCleanSession(boolean requestClean) {
		// Transient, so a restored session always starts with no clean session requested.
		_cleanSessionRequested = requestClean;
	}

	/**
	 * Is a clean session requested
	 *
	 * @return boolean
	 */
	@Override
	public boolean cleanSessionRequested() {
		return _cleanSessionRequested;
	}

	@Override
	public void initialize(ISessionManager manager) {
		// Only toggles the session flag; the manager is not used.
		setSessionFlag(true);
	}

	@Override
	public void destroy(ISessionManager manager) {
		setSessionFlag(false);
	}

	// if session has been initialized flag
	@Override
	public boolean hasSession() {
		return _sessionFlag;
	}

	/**
	 * Sets session flag.
	 *
	 * @param set the set
	 */
	public void setSessionFlag(boolean set) {
		_sessionFlag = set;
	}

	/**
	 * Gets web part of the Session
	 *
	 * @return the web part
	 */
	public abstract WebAccountSession<C> getWebPart();

}
