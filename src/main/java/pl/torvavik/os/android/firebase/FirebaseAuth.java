/*
 * Signs users in to a Firebase app with an e-mail and password. Auth providers carry the
 * credentials and a callback: getNewWebIdCredentials builds one from a web account session, and
 * getAuthProvider builds one with only a callback. Both public sign-in methods end in signIn. The
 * user sign-in takes credentials from the provider; the common-user sign-in takes them from the
 * delegate and uses the provider only for its callback. signIn reports through that callback at
 * most once: at once with no user and false when the app or either credential is missing,
 * otherwise when the Firebase task completes.
 */
package pl.torvavik.os.android.firebase;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.users.UserUidProvider;
import pl.torvavik.os.users.session.WebAccountSession;

/**
 * Firebase e-mail sign-in for one app (or the default app when none is given).
 */
@Keep
public class FirebaseAuth extends FirebaseBase implements IFirebaseAuth {

    /**
     * Provider with fixed credentials; null credentials are filled at sign-in where the sign-in
     * supplies them (the common user).
     */
    @Keep
    public static class AuthProvider implements IBaseAuthProvider {
        /**
         * Either credential may be null; a provider with a null one fails in
         * signInFirebaseAuthUser, while signInFirebaseAuthCommonUser never reads them.
         */
        private final String _email;
        private final String _password;
        /**
         * Not final, so setIOnFirebaseAuth can replace the callback; signIn reads it once at the
         * start, so a change made later does not reach a sign-in already running.
         */
        private IOnFirebaseAuth _onFirebaseAuth;

        public AuthProvider(String email, String password, IOnFirebaseAuth onFirebaseAuth) {
            _email = email;
            _password = password;
            _onFirebaseAuth = onFirebaseAuth;
        }

        @Override
        public IBaseAuthProvider setIOnFirebaseAuth(IOnFirebaseAuth onFirebaseAuth) {
            _onFirebaseAuth = onFirebaseAuth;
            return this;
        }

        @Override
        public IOnFirebaseAuth getIOnFirebaseAuth() {
            return _onFirebaseAuth;
        }

        @Override
        public String getEmail() {
            return _email;
        }

        @Override
        public String getPassword() {
            return _password;
        }
    }

    /**
     * Instances come only from get and getDefault, and each call makes a new object holding just
     * the app it was given.
     */
    private FirebaseAuth(FirebaseApp firebaseApp) {
        super(firebaseApp);
    }

    public static FirebaseAuth get(FirebaseApp firebaseApp) {
        return new FirebaseAuth(firebaseApp);
    }

    public static FirebaseAuth getDefault() {
        // The null app is resolved through getFirebaseOrDefaultApp at each sign-in; when that
        // yields null, signIn reports failure through the callback.
        return new FirebaseAuth(null);
    }

    /**
     * Google sign-in asking for an id token for the given OAuth web client id and the e-mail.
     */
    public static GoogleSignInClient getSignInClient(Context context, String webClientId) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(context, options);
    }

    @Override
    public IBaseAuthProvider getAuthProvider(IBaseAuthProvider.IOnFirebaseAuth onFirebaseAuth) {
        // A provider with only a callback: given to signInFirebaseAuthUser it fails at once with
        // false, so it fits signInFirebaseAuthCommonUser, which takes credentials from the
        // delegate.
        return new AuthProvider(null, null, onFirebaseAuth);
    }

    /**
     * Credentials of the user's web account: its login as e-mail and its web id as password.
     * The password storage, when given, must be present (a user whose keys are not set up gets
     * no provider).
     */
    public IBaseAuthProvider getNewWebIdCredentials(WebAccountSession<?> webPart, IPasswordStorage<?> passwordStorage) {
        // Any of the three missing yields null rather than a provider that could only fail at
        // sign-in.
        if (webPart == null || webPart.getWebLogin() == null || webPart.getWebIdAsString() == null) {
            return null;
        }
        // A null storage skips this check; a storage whose RSA key pair is absent or not loaded
        // yields null.
        if (passwordStorage != null && (passwordStorage.getRsaKeyPair() == null
                || !passwordStorage.getRsaKeyPair().isKeyPairLoaded())) {
            return null;
        }
        // The provider has no callback yet; set one with setIOnFirebaseAuth before signing in, or
        // the outcome is reported to no one.
        return new AuthProvider(webPart.getWebLogin(), webPart.getWebIdAsString(), null);
    }

    @Override
    public void signInFirebaseAuthUser(IBaseAuthProvider authProvider) {
        // A null provider gives null credentials, so signIn only logs a warning, since there is
        // also no callback to call.
        signIn(authProvider, authProvider != null ? authProvider.getEmail() : null,
                authProvider != null ? authProvider.getPassword() : null);
    }

    /**
     * Signs in with the common user the delegate's common module names.
     */
    @Override
    public void signInFirebaseAuthCommonUser(AnBaseDelegate delegate, IBaseAuthProvider authProvider) {
        // A null delegate, or one without these modules, gives null credentials and so the failure
        // path in signIn.
        String email = delegate != null ? delegate.getCommonModule(AnBaseDelegate.CommonNames.COMMON_USER_EMAIL) : null;
        String password = delegate != null ? delegate.getCommonModule(AnBaseDelegate.CommonNames.COMMON_USER_PASSWORD) : null;
        signIn(authProvider, email, password);
    }

    private void signIn(final IBaseAuthProvider authProvider, String email, String password) {
        // Read once here and captured by the completion listener below, together with the provider
        // passed back in onAuth.
        final IBaseAuthProvider.IOnFirebaseAuth callback = authProvider != null ? authProvider.getIOnFirebaseAuth() : null;
        FirebaseApp app = getFirebaseOrDefaultApp();
        // Example: a provider from getAuthProvider has a null e-mail, so this branch calls
        // onAuth(provider, null, false) without contacting Firebase.
        if (app == null || email == null || password == null) {
            getRootLogger().warn("FirebaseAuth:signIn() no app or credentials for {}", getFirebaseAppNameOrPeek());
            if (callback != null) {
                callback.onAuth(authProvider, null, false);
            }
            return;
        }
        // Asynchronous: signIn returns before the result, and the callback runs later from the
        // task's completion listener.
        com.google.firebase.auth.FirebaseAuth.getInstance(app)
                .signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        boolean ok = task.isSuccessful();
                        // A successful task without a result still reports ok as true, but with a
                        // null user.
                        final FirebaseUser user = ok && task.getResult() != null ? task.getResult().getUser() : null;
                        getRootLogger().info("FirebaseAuth:signIn() done with {}", ok);
                        if (callback != null) {
                            // Callers get the user only as a uid provider; the user object itself
                            // is captured, not passed on.
                            callback.onAuth(authProvider, user != null ? new UserUidProvider() {
                                @Override
                                public String getUid() {
                                    return user.getUid();
                                }
                            } : null, ok);
                        }
                    }
                });
    }
}
