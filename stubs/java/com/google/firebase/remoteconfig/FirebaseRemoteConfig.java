/*
 * Stand-in for Firebase remote config (com.google.firebase.remoteconfig.FirebaseRemoteConfig),
 * which no registry here serves. The config server is not reached: fetch() gives a task that
 * fails, nothing is ever fetched, so activateFetched() answers false and getString() answers ""
 * (the value of a key that has none) for every key.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig _defaultInstance;

    private final FirebaseApp _app;
    private FirebaseRemoteConfigSettings _settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(FirebaseApp app) {
        _app = app;
    }

    /**
     * The remote config of the default app.
     *
     * @throws IllegalStateException when the default app has not been initialised
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (_defaultInstance == null || _defaultInstance._app != app) {
            _defaultInstance = new FirebaseRemoteConfig(app);
        }
        return _defaultInstance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        if (settings != null) {
            _settings = settings;
        }
    }

    /**
     * Asks the config server for values. The server is not reached here, so the task fails.
     *
     * @param cacheExpirationSeconds how old cached values may be
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new FirebaseNetworkException(
                "The remote config server is not reachable from this build."));
    }

    /**
     * Makes the last fetched values the active ones.
     *
     * @return false, as nothing is ever fetched here
     */
    public boolean activateFetched() {
        return false;
    }

    /** The active value of the key; "" here, as no values are ever fetched. */
    public String getString(String key) {
        return "";
    }
}
