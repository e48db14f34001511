package pl.torvavik.os.android.firebase;

import android.support.annotation.Keep;

import com.google.firebase.FirebaseApp;

import pl.torvavik.os.managers.sessions.ISessionManager;

/**
 * Creates one named FirebaseApp and signs the session's user in to it.
 */
@Keep
public interface IFirebaseAppCreator {
    FirebaseApp getFirebaseApp();

    void authUser(ISessionManager sessionManager);
}
