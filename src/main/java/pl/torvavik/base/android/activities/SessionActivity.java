/*
 * Adds a lazily cached session manager to the error-reporting base activity.
 */
package pl.torvavik.base.android.activities;

import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class SessionActivity extends ServiceInformHandlerActivity implements ISessionActivity, SessionManager.SessionGuard.IActivityGuarded {
    private ISessionManager sessionManager;

    @Override
    public ISessionManager getSessionManager() throws IllegalStateException {
        // If SM.getDefault throws IllegalStateException, the field stays null, so the next call
        // tries again.
        if( sessionManager == null) {
            sessionManager = SM.getDefault();
        }
        return sessionManager;
    }
}
