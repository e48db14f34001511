/*
 * Contract for the background task that runs a login: it carries the user and settings to
 * authenticate, an optional host for after-login callbacks, and web-part delegate setup.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;

/**
 * Interface for <code>Runnable</code>
 * executed by <code>LoginClickListener</code>
 */
public interface ILoginRunnable extends Runnable {

	LoginHost<ISUser> getPostLoginCallback();

	void setPostLoginCallback(LoginHost<ISUser> callback);

	boolean hasPostLoginCallback();

	ISUser getUserToAuth();

	ISettings getSettings();

	boolean initializeWebPartsDelegate(ISUser userToAuth, boolean force);
}
