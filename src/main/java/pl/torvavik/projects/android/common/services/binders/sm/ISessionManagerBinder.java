package pl.torvavik.projects.android.common.services.binders.sm;

import android.os.Handler;
import android.os.RemoteException;

import pl.torvavik.os.managers.ComponentAttachable;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

/**
 * Binder of a service that works for the session manager: the client hands it its handler, the
 * session manager and the settings; a listener is told when they are assigned.
 */
public interface ISessionManagerBinder extends ComponentAttachable {

    void setHandler(Handler handler);

    Handler getHandler();

    void setSessionManager(ISessionManager sessionManager) throws RemoteException;

    /**
     * @param attachSettingsFrom true to also set the settings of the session manager
     */
    void setSessionManager(ISessionManager sessionManager, boolean attachSettingsFrom) throws RemoteException;

    ISessionManager getSessionManager();

    void setSettings(ISettings settings);

    ISettings getSettings();
}
