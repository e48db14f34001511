/*
 * Contract for a binder that has a Handler and also stores a session manager and settings, with
 * one InitializationListener slot. The two-argument setSessionManager can also set the settings
 * from the session manager.
 */
package pl.torvavik.base.android.base.binders;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

public interface ISessionAndSettingsBinder extends IHandlerBinder {
	void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener);
	boolean isComponentStateListenerAttached();
	void setSessionManager(ISessionManager sessionManager);
	void setSessionManager(ISessionManager sessionManager, boolean setSettings);
	void setSettings(ISettings settings);
	ISessionManager getSessionManager();
	ISettings getSettings();
}
