/*
 * Fetches Firebase Remote Config values and reports the result to a watcher that the caller
 * supplies. The public fetchConfig stores the watcher in a field. The private fetchConfig then
 * gets the FirebaseRemoteConfig instance lazily, but only once the default Firebase app is
 * initialized, and starts an asynchronous fetch. On success the fetched values are activated
 * before onConfigFetched runs. If the task fails or there is no instance, the watcher gets
 * onConfigFetchFailed with a negative code. The completion listener reads the shared watcher field
 * when it fires, so a second call made before completion sends the first result to the newer
 * watcher.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.logging.logger.DLogger;

public class BasedBinderFirebaseConfSessionManagerService extends FirebaseSessionManagerSessionManagerService {

    public interface IOnConfig {
        void onConfigFetchFailed(FirebaseRemoteConfig fc, int errCode);

        void onConfigFetched(FirebaseRemoteConfig fc);
    }

    private void setIOnConfigWatcher(IOnConfig watcher) {
        this._firebaseConfigWatcher = watcher;
    }

    /**
     * Codes passed to onConfigFetchFailed are -1 when no config instance exists and -2 when the
     * fetch task fails.
     */
    private static final int ERROR_FIREBASE_NOT_INITIALIZED = -1;
    private static final int ERROR_FIREBASE_CONFIG_FETCH_FAILED = -2;

    /**
     * A cache expiration of zero seconds treats any cached values as stale, so each fetch asks the
     * backend.
     */
    private static final long CACHE_EXPIRATION_SEC_DEFAULT = 0L;

    protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private IOnConfig _firebaseConfigWatcher;



    private FirebaseRemoteConfig _firebaseRemoteConfig;

    /**
     * Settings are rebuilt and applied again on every call, so developer mode follows the logger's
     * current debug level.
     */
    private FirebaseRemoteConfig getFirebaseConfig() {
        if (_firebaseRemoteConfig == null) {
            if (getFirebase().isDefaultFirebaseAppInitialized()) {
                _firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            }
        }
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(getLogger().isDebugEnabled())
                .build();
        if (_firebaseRemoteConfig != null) {
            _firebaseRemoteConfig.setConfigSettings(configSettings);
        }
        return _firebaseRemoteConfig;
    }

    /**
     * The watcher must be non-null, because each outcome of the fetch calls it.
     */
    public void fetchConfig(IOnConfig watcher) {
        setIOnConfigWatcher(watcher);
        fetchConfig();
    }

    private void fetchConfig() {

        getLogger().info("BasedBinderFirebaseConfSessionManagerService:fetchConfig() will try to fetch remote config...");
        final FirebaseRemoteConfig firebaseConfig = getFirebaseConfig();
        if (firebaseConfig != null) {
            @SuppressWarnings("ConstantConditions") Task<Void> voidTask = firebaseConfig
                    .fetch(CACHE_EXPIRATION_SEC_DEFAULT);
            voidTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        getLogger().info("BasedBinderFirebaseConfSessionManagerService:fetchConfig() succeeded!");
                        firebaseConfig.activateFetched();
                        _firebaseConfigWatcher.onConfigFetched(firebaseConfig);
                    } else {
                        _firebaseConfigWatcher.onConfigFetchFailed(firebaseConfig, ERROR_FIREBASE_CONFIG_FETCH_FAILED);
                        getLogger().error("BasedBinderFirebaseConfSessionManagerService:fetchConfig() failed");
                    }
                }
            });

        } else {
            // firebaseConfig is null on this branch, so the watcher receives a null config.
            _firebaseConfigWatcher.onConfigFetchFailed(firebaseConfig, ERROR_FIREBASE_NOT_INITIALIZED);
            getLogger().warn("BasedBinderFirebaseConfSessionManagerService:fetchConfig() failed as" +
                    " FirebaseRemoteConfig: [{}] & isDefaultFirebaseAppInitialized: [{}]"
                    , null, getFirebase().isDefaultFirebaseAppInitialized());
        }
    }

}
