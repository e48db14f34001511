package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.content.Context;

/**
 * Watcher registered with the application (SessionUserStateApp.registerListener) to learn when the
 * app starts (state 1), restarts (state 2) or closes (state -1). Log-out events reach only the
 * watchers that also implement AppLogoutListener.
 */
public interface AppStateWatcher extends AppListener {
    void onAppStarted(Context startedContext);
    void onAppReStarted(Context reStartedContext);
    void onAppClosed(Context closedContext);
}
