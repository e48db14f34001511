/*
 * Declares a user's session state: logged-in and has-session flags, a requested clean-session
 * flag, validity, and whether web parts are required. Its initialize and destroy hooks take the
 * owning session manager.
 */
package pl.torvavik.os.managers.sessions;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

public interface UserSession<C extends IContainer<C>> extends IContainer<C> {

	boolean cleanSessionRequested();

	boolean isLoggedIn();

	boolean hasSession();

	void requestCleanSession(boolean cleanSession);

	boolean isValid();

	void destroy(final ISessionManager manager);

	void initialize(final ISessionManager manager);

	void setLoggedIn(boolean logged_in);

	void setRequiresWebParts(boolean requiresWebParts);

}
