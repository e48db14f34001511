package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * An application that keeps the current session manager and takes the app state events itself:
 * start, restart and close as an AppStateWatcher, log-out and the close/log-out attempts as an
 * AppLogoutListener.
 */
public interface SessionStateApp extends AppStateWatcher, AppLogoutListener {
    ISessionManager getSessionManager();
    void setSessionManager(ISessionManager iSessionManager);
}
