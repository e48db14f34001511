/*
 * Creates a named FirebaseApp from values the ads delegate supplies, then stores it in the
 * FirebaseBase state that getFirebaseApp reads. Creation is posted to the main looper, so callers
 * get control back before the app exists. authUser later uses that app to sign in the session's
 * current user. If creation fails, the failure is logged and the app is left unset.
 */
package pl.torvavik.os.android.firebase.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import pl.torvavik.base.common.utils.UtilsMask;
import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;
import pl.torvavik.os.android.firebase.FirebaseAuth;
import pl.torvavik.os.android.firebase.FirebaseBase;
import pl.torvavik.os.android.firebase.IFirebaseAppCreator;
import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.users.UserUidProvider;

/**
 * DZ Firebase App Creator.
 */
public class FirebaseAppCreator extends FirebaseBase implements IFirebaseAppCreator {
    /**
     * Every new creator calls setDefaultFirebaseAppDisabled(true) before any app is assigned.
     */
    public FirebaseAppCreator(){
        setDefaultFirebaseAppDisabled(true);
    }
    /**
     * Posts the initialization to the main thread's Handler and returns at once. Until that
     * runnable runs, getFirebaseApp has no app from this call.
     */
    public void initializeFirebaseApp(final Context context,
                                      final AnBaseDelegate anAdsDelegate) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(initializeFireBaseRunnable(context, anAdsDelegate));
    }

    private Runnable initializeFireBaseRunnable(final Context context,final AnBaseDelegate getDelegate) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    // Each option is read from the delegate by a fixed key: app id, app name,
                    // database URL, GCM sender id, API key and storage bucket.
                    String firebaseAppId = getDelegate.getCommonModule("firebase_app_id");
                    String firebaseAppName = getDelegate.getCommonModule("firebase_app_name");
                    // The name is recorded before the options are built, so it stays set even if a
                    // later step throws.
                    setFirebaseAppNameAsPeek(firebaseAppName);
                    getRootLogger().info("Initializing FirebaseApp appId {} for name: {}..."
                            , UtilsMask.maskHalf(firebaseAppId), firebaseAppName);
                    FirebaseOptions options = new FirebaseOptions.Builder()
                            .setApplicationId(firebaseAppId)
                            .setDatabaseUrl(getDelegate.getCommonModule("firebase_db_url"))
                            .setGcmSenderId(getDelegate.getCommonModule("gcm_sender_id"))
                            .setApiKey(getDelegate.getCommonModule("firebase_api_key"))
                            .setStorageBucket(getDelegate.getCommonModule("firebase_storage_bucket"))
                            .build();

                    // FirebaseApp.initializeApp throws IllegalStateException when an app with this
                    // name already exists. In that case the existing app with this name is used.
                    FirebaseApp firebaseApp;
                    try {
                        firebaseApp = FirebaseApp.initializeApp(context, options, firebaseAppName);
                    } catch (IllegalStateException alreadyExists) {
                        firebaseApp = FirebaseApp.getInstance(firebaseAppName);
                    }
                    // This is reached only when either initializeApp or the getInstance fallback
                    // returned an app.
                    setFirebaseApp(firebaseApp);
                    getRootLogger().info("FirebaseApp for name {} Initializing done."
                            , firebaseAppName);
                } catch (Throwable e) {
                    // Any Throwable is logged as a warning with its message only; a null delegate
                    // also ends up here as a NullPointerException. In every such case
                    // setFirebaseApp is never called.
                    FirebaseBase.getRootLogger().warn(e.getMessage());
                }
            }
        };
    }

    @Override
    public FirebaseApp getFirebaseApp() {
        return super.getFirebaseApp();
    }

    /**
     * Gets the FirebaseAuth bound to this creator's app and signs in with the current user's web
     * auth provider. The callback attached to that provider only writes a log line, so it has no
     * effect on the sign-in result.
     */
    @Override
    public void authUser(ISessionManager sessionManager) {
        FirebaseAuth firebaseAuth = FirebaseAuth.get(getFirebaseApp());
        firebaseAuth
                .signInFirebaseAuthUser(
                        sessionManager.getCurrentUser().getFirebaseWebIdAuth().setIOnFirebaseAuth(
                                new IFirebaseAuth.IBaseAuthProvider.IOnFirebaseAuth() {
                                    @Override
                                    public void onAuth(IFirebaseAuth.IBaseAuthProvider authProvider,
                                                       UserUidProvider firebaseUser,
                                                       boolean lastAuthTaskState) {
                                        FirebaseBase.getRootLogger()
                                                .info("Session Manager received firebase auth" +
                                                        " response {} for user in default app!");
                                    }
                                }));
    }
}
