/*
 * Lets a session manager be injected, with or without a setSettings flag, or settings be set
 * directly. Both injection methods may throw RemoteException.
 */
package pl.torvavik.os.managers.sessions;

import android.os.RemoteException;

import pl.torvavik.os.settings.ISettings;

public interface SessionManagerAware {

	void setSessionManager(ISessionManager sessionManager) throws RemoteException;

	void setSessionManager(ISessionManager sessionManager, boolean setSettings) throws RemoteException;

	void setSettings(ISettings settings);

}
