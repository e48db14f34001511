package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;

/**
 * Interface for <code>Activity</code> class
 * that provides methods for <code>Application</code>
 *
 * @param <U> the <code>ISUser</code> implementation to authenticate.
 */
public interface LoginHost<U extends ISUser> {

	/**
	 * ILoginRunnable stores a LoginHost as its post-login callback. These are the methods such a
	 * callback gives: context, splash control, UI thread posting and the finished-login hook.
	 */
	Context getContext();

	/**
	 * Should show splash screen
	 */
	@SuppressWarnings("UnusedReturnValue")
	void showSplashScreen();

	/**
	 * Should hide splash screen
	 */
	@SuppressWarnings("UnusedReturnValue")
	void hideSplashScreen();

	/**
	 * Should execute <code>Runnable</code> on
	 * UI thread
	 *
	 * @param runnable the <code>Runnable</code>
	 */
	@SuppressWarnings("UnusedReturnValue")
	void runOnUiThread(Runnable runnable);

	/**
	 * Should execute
	 * at login finished
	 *
	 * @param userAuthenticated the user authenticated
	 * @param settings          the settings with context
	 */
	@SuppressWarnings("UnusedReturnValue")
	void onLoggedIn(U userAuthenticated, ISettings settings);

}
