/*
 * Stand-in for Firebase crash reporting (com.google.firebase.crash.FirebaseCrash), which no
 * registry here serves. No report leaves the device: there is one instance per app and nothing
 * is sent.
 */
package com.google.firebase.crash;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrash {

    private static final Map<String, FirebaseCrash> INSTANCES = new HashMap<>();

    private final FirebaseApp _app;

    private FirebaseCrash(FirebaseApp app) {
        _app = app;
    }

    /**
     * @throws IllegalArgumentException for a null app
     */
    public static FirebaseCrash getInstance(FirebaseApp app) {
        if (app == null) {
            throw new IllegalArgumentException("FirebaseApp cannot be null.");
        }
        synchronized (INSTANCES) {
            FirebaseCrash crash = INSTANCES.get(app.getName());
            if (crash == null) {
                crash = new FirebaseCrash(app);
                INSTANCES.put(app.getName(), crash);
            }
            return crash;
        }
    }
}
