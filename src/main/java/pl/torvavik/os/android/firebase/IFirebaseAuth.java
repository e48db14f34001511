package pl.torvavik.os.android.firebase;

import android.support.annotation.Keep;

import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.users.UserUidProvider;

/**
 * Signs users in to one Firebase app with e-mail credentials supplied by auth providers.
 */
@Keep
public interface IFirebaseAuth {

    /**
     * Credentials of one sign-in and the callback told its outcome.
     */
    @Keep
    interface IBaseAuthProvider {

        /**
         * Told the outcome of a sign-in: the signed-in user (null on failure) and whether the last
         * auth task succeeded.
         */
        @Keep
        interface IOnFirebaseAuth {
            void onAuth(IBaseAuthProvider authProvider, UserUidProvider firebaseUser, boolean lastAuthTaskState);
        }

        /**
         * Returns this provider, so the call can be passed straight to a sign-in.
         */
        IBaseAuthProvider setIOnFirebaseAuth(IOnFirebaseAuth onFirebaseAuth);

        IOnFirebaseAuth getIOnFirebaseAuth();

        String getEmail();

        String getPassword();
    }

    IBaseAuthProvider getAuthProvider(IBaseAuthProvider.IOnFirebaseAuth onFirebaseAuth);

    void signInFirebaseAuthUser(IBaseAuthProvider authProvider);

    void signInFirebaseAuthCommonUser(AnBaseDelegate delegate, IBaseAuthProvider authProvider);
}
