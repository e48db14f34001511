/*
 * Partial raw-typed implementation of the user state listener. Pause and resume do nothing, so
 * concrete subclasses only have to implement login and logout.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.os.managers.sessions.ISUser;

public abstract class UserStateChangedAdapter implements Result.IOnUserStateChanged {
    @Override
    public void onUserPaused(ISUser user) {

    }

    @Override
    public void onUserResumed(ISUser user) {

    }
}
