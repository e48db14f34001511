package pl.torvavik.base.android.activities;

import android.support.annotation.Keep;

import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * An activity working within the session of a session manager.
 */
@Keep
public interface ISessionActivity extends IActivity {

    /**
     * @return the session manager
     * @throws IllegalStateException when no session manager is initialized
     */
    ISessionManager getSessionManager() throws IllegalStateException;
}
