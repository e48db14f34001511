package pl.torvavik.projects.android.datezone.gui.login;

import android.view.View;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;

/**
 * Interface for <code>OnClickListener</code>
 * for <code>Button</code> that starts the new
 * <code>ILoginRunnable</code> implementation
 *
 * @param <U> the <code>ISUser</code> implementation to authenticate.
 */
public interface LoginEventer<U extends ISUser> extends LoginHost<U> {

	/**
	 * Called at the start of every click, before the form is locked.
	 */
	void beforeOnClickExecuted(View view);

	/**
	 * The click handler changes this same instance before the runnable is created.
	 */
	ISUser getUserToAuth();

    /**
     * Passed as is to the runnable; its context selects the executor.
     */
    ISettings getSettings();

	/**
	 * Creates new <code>Runnable</code> instance
	 *
	 * @param le       our host for callbacks
	 * @param userToAuth the user to authenticate
	 * @param settings   the settings to authenticate against
	 * @return the new <code>ILoginRunnable</code> instance.
	 */
	ILoginRunnable getNewLoginRunnable(
			LoginEventer le,
			U userToAuth, ISettings settings)
			throws InstantiationException;
}
