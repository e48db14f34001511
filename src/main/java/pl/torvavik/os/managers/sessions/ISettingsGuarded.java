package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

import pl.torvavik.os.settings.ISettings;

/**
 * ISessionManager narrows getSettings to its own settings type S.
 */
@Keep
public interface ISettingsGuarded
	extends IGuarded
{

	/**
	 * get Settings from settings guard
	 * @return Settings initialized object
	 * @throws IllegalStateException if settings not initialized
	 */
	ISettings getSettings() throws IllegalStateException;

}
