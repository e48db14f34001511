/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid.FirebaseInstanceId), which no
 * registry here serves. The push service that hands out tokens is not reached, so this instance
 * never has a token: g() (the current token) answers null.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

public class FirebaseInstanceId {

    private static FirebaseInstanceId _defaultInstance;

    private final FirebaseApp _app;

    private FirebaseInstanceId(FirebaseApp app) {
        _app = app;
    }

    /**
     * The instance id of the default app.
     *
     * @throws IllegalStateException when the default app has not been initialised
     */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (_defaultInstance == null || _defaultInstance._app != app) {
            _defaultInstance = new FirebaseInstanceId(app);
        }
        return _defaultInstance;
    }

    /** The current push token; null, as no push service hands one out here. */
    public String g() {
        return null;
    }
}
