/*
 * Declares the optional proxy passed to SM.initialize: it starts default connections and the
 * remote session, checks a proper start, and hears onInitialized.
 */
package pl.torvavik.os.managers.sessions;

import android.support.annotation.Keep;

import pl.torvavik.os.settings.ISettings;

@Keep
public interface ISessionManagerProxy<S extends ISessionManager<ISUser,ISettings,IPasswordStorage>>

{
	boolean initializeDefaultSMSC();

	boolean createDefaultRemoteSession();

	boolean ensureProperStart(Class[] classes, Object[] args);

	boolean defaultEnsureProperStart();

	ISUser getCurrentUser();

	void onInitialized();
}
