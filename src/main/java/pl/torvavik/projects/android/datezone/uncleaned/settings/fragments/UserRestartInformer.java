/*
 * Callback contract for telling the user that a restart is needed, given a context and session
 * manager.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Context;

import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * Obiekt interfejsu informowania o restarcie
 */
interface UserRestartInformer {
    void informUserNeedRestart(Context c,ISessionManager sm);
}
