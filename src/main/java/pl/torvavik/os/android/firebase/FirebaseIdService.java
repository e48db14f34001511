/*
 * Sends the device's Firebase token to the server, together with the current user's login, the
 * device id, version data and a timestamp. postSendToken starts a send; onCreate, onTokenRefresh
 * and the user-login listener call it. It posts checkAndSendToken to a worker thread, which
 * retries every ten seconds until a session manager and token exist and then posts sendToken. The
 * worker pauses once its queue is empty, so posts from outside it are followed by resumeAction.
 * The destroyed flag and the worker are guarded by the service's monitor, and nothing new is
 * posted after onDestroy.
 */
package pl.torvavik.os.android.firebase;

import android.content.Intent;
import android.util.Log;

import ch.qos.logback.classic.Logger;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.zzb;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.Result;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.UserStateChangedAdapter;

public class FirebaseIdService extends zzb {

    /**
     * Ten seconds in milliseconds, the delay between checkAndSendToken retries.
     */
    private static final int SEND_DELAY = 10 * 1000;
    private ISessionManager _sessionManager;

    /**
     * Registered in sendToken and removed in onDestroy, so each login sends the token again under
     * the new user.
     */
    private Result.IOnUserStateChanged onUserStateChanged = new UserStateChangedAdapter() {
        @Override
        public void onUserLogOut(ISUser prevUser) {
        }

        @Override
        public void onUserLoggedIn(ISUser currentUser) {
            postSendToken();
        }
    };

    public void setSessionManager(ISessionManager sessionManager) {
        this._sessionManager = sessionManager;
    }


    /**
     * The one handed over, else the app's default session manager (Android creates the service,
     * so nothing hands one over before it runs).
     */
    protected ISessionManager getSessionManager() {
        return _sessionManager != null ? _sessionManager : SM.getDefaultNoThrow();
    }

    /**
     * Replaced by initWatcher whenever it is missing or done.
     */
    private WorkerThread _serviceWorker;
    /**
     * Set once in onDestroy and never cleared.
     */
    private boolean _destroyed;

    /**
     * FirebaseApp.getInstance() with no name looks up the default app and throws
     * IllegalStateException when none exists, which is reported here as false.
     */
    protected boolean isFirebaseInitialized() {
        try {
            return FirebaseApp.getInstance() != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Runs on the worker. Only the destroyed check and the snapshot of the worker happen under the
     * lock; the send check and the posting use the local copy.
     */
    private Runnable checkAndSendToken = new Runnable() {
        @Override
        public void run() {
            final WorkerThread worker;
            synchronized (FirebaseIdService.this) {
                if (_destroyed) {
                    return;
                }
                // The worker may have finished since this runnable was posted, so unless the
                // service is destroyed it is recreated if needed before anything is posted to it.
                initWatcher();
                worker = _serviceWorker;
            }
            // canSend does not check settings, so sendToken may still abort after this passes.
            if (canSend()) {
                worker.postNoCallBack(sendToken);
            } else {
                getLogger().debug("Postpone sending firebase token as firebase or session manager " +
                        "not initialized in service yet or token null");
                // Re-posting itself keeps the retries going every SEND_DELAY until canSend passes
                // or the service is destroyed.
                worker.postDelayedNoCallBack(this, SEND_DELAY);
                worker.resumeAction();
            }
        }
    };

    /**
     * Null when the default app is missing, so getToken and canSend yield null and false instead
     * of throwing.
     */
    protected FirebaseInstanceId getFirebaseIdInstance() {
        return isFirebaseInitialized() ? FirebaseInstanceId.getInstance() : null;
    }

    /**
     * Needs a session manager, settings and a token; if any is null it only logs, and no retry
     * follows from here.
     */
    Runnable sendToken = new Runnable() {
        @Override
        public void run() {

            ISessionManager manager = getSessionManager();
            ISettings settings = manager != null ? manager.getSettings() : null;

            String fbId = getToken();

            if (manager != null && settings != null && fbId != null) {
                // Registering only if not yet registered keeps repeated sends from adding the
                // listener twice.
                manager.registerStrongIfNotRegistered(onUserStateChanged);

                try {
                    getLogger().debug("Sending firebase token: {}", fbId);
                    HttpClient client = HttpClient.getClient();
                    String login = manager.getCurrentUser().getBaseData().getLogin();
                    // A null or empty login is sent as "login_unset", so the server always
                    // receives a value.
                    if (login == null || login.isEmpty()) {
                        login = "login_unset";
                    }

                    final String action = UtilsHttp.getPairUnEncoded("a", "uts");

                    final String userLogin = UtilsHttp.getPairUnEncoded("user_login", login);
                    final String userTokenTxt = UtilsHttp.getPairUnEncoded("user_token", fbId);

                    final String vv = UtilsHttp.getPairUnEncoded("vv", settings.getVariantWithVersion());
                    final String vvc = UtilsHttp.getPairUnEncoded("vvc", settings.getVersionVariantCode());

                    final String deviceId = UtilsHttp.getPairUnEncoded("device_id", settings.getDeviceSafe().getId());
                    final String tStamp = UtilsHttp.getPairUnEncoded("tstamp", UtilsTime.milsToUnixAsString(System.currentTimeMillis()));


                    // The seven pairs are joined in this order into the POST body: action, login,
                    // token, device id, variant with version, version code, timestamp.
                    final String query = UtilsHttp.joinPairs(action,
                            userLogin,
                            userTokenTxt,
                            deviceId,
                            vv,
                            vvc,
                            tStamp);

                    HttpRawResponse resp = client
                            .postGetAsHttpRaw(
                                    URLS.Torvavik.ClientServiceAddresses.TOKEN_URL,
                                    query);

                    // Only success is logged; a null or non-200 response is neither logged nor
                    // retried.
                    if (resp != null && resp.isStatus200()) {
                        getLogger().debug("Firebase token was send successful");
                    }


                } catch (Exception e) {
                    // Any failure, including a null user from getCurrentUser, is logged by its
                    // message alone and the send is dropped.
                    getLogger().error(e.getMessage());
                }
            } else {
                getLogger().debug("Sending firebase token: {} aborted while SessionManager/Settings/Token null...", fbId);
            }
        }
    };

    protected String getToken() {
        FirebaseInstanceId instance = getFirebaseIdInstance();
        // Null whenever the default app is not initialized; canSend and sendToken both require a
        // non-null result.
        return instance != null ? instance.g() : null;
    }

    private boolean canSend() {
        return getSessionManager() != null && getToken() != null;
    }

    private synchronized void initWatcher() {
        // The worker may be replaced because it finished. A new one is started at once, and its
        // doWork pauses it whenever the post queue is empty, so it idles until resumeAction.
        if (_serviceWorker == null || _serviceWorker.isDone()) {
            _serviceWorker = (new SimpleWorkerThread("FIREBASE-ID_WATCHER-THREAD") {
                @Override
                protected void doWork() throws InterruptedException {
                    if (isPostPollEmpty()) {
                        pauseAction();
                    }

                }
            }).startNotStarted();
        }
    }

    /**
     * Can be called from the lifecycle and from the session manager's listener; the lock keeps the
     * destroyed check, the worker creation and the posting together.
     */
    private synchronized void postSendToken() {
        if (_destroyed) {
            return;
        }
        initWatcher();
        _serviceWorker.postNoCallBack(checkAndSendToken);
        _serviceWorker.resumeAction();
    }



    @Override
    public void onCreate() {
        super.onCreate();
        postSendToken();
    }

    @Override
    public void zzd(Intent intent) {
        if(isFirebaseInitialized()){
            handleIntentInternal(intent);
        }else {
            getLogger().warn("Received intent {}  while default firebase app is not initialized!",
                    intent != null ? intent.getAction() : null);
        }
    }

    public final void handleIntentInternal(Intent intent) {
        // The intent must be non-null, since its action is read without a check.
        String action = intent.getAction();
        if ("com.google.firebase.iid.TOKEN_REFRESH".equals(action)) {
            onTokenRefresh();
        } else {
            String cmd = intent.getStringExtra("CMD");
            if (cmd != null) {
                // Level 3 is Log.DEBUG; the command and extras are logged only when that tag is
                // loggable.
                if (Log.isLoggable("FirebaseInstanceId", 3)) {
                    String extras = String.valueOf(intent.getExtras());
                    // Capacity 21 covers the fixed text, "Received command: " (18 characters) plus
                    // " - " (3), and the lengths of the command and the extras are added to it.
                    Log.d("FirebaseInstanceId", (new StringBuilder(21 + String.valueOf(cmd).length() + extras.length())).append("Received command: ").append(cmd).append(" - ").append(extras).toString());
                }

                if (!"RST".equals(cmd) && !"RST_FULL".equals(cmd)) {
                    if ("SYNC".equals(cmd)) {
                        ;
                    } else {
                        ;
                    }
                } else {
                    ;
                }
            }
        }
    }

    public void onTokenRefresh() {
        postSendToken();
    }

    private static Logger getLogger() {
        return DLogger
                .get()
                .getRootLogger();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the flag and the worker are guarded: the session manager calls postSendToken under
        // its own listener lock, so unregistering below must not hold this one.
        synchronized (this) {
            _destroyed = true;
            if (_serviceWorker != null) {
                _serviceWorker.finish();
            }
        }
        // Without the listener, a later login no longer calls postSendToken, which would return
        // early anyway once destroyed.
        ISessionManager sessionManager = getSessionManager();
        if (sessionManager != null) {
            sessionManager.unregisterUserStateChangedListener(onUserStateChanged);
        }
    }

}
