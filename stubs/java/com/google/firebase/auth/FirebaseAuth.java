/*
 * Stand-in for Firebase auth (com.google.firebase.auth.FirebaseAuth), which no registry here
 * serves: one instance a FirebaseApp. The sign-in server is not reached, so every sign-in fails
 * with a FirebaseNetworkException and nobody is signed in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private FirebaseAuth() {
    }

    /**
     * @throws IllegalArgumentException for a null app
     */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        if (app == null) {
            throw new IllegalArgumentException("Null is not a valid value for the FirebaseApp.");
        }
        synchronized (INSTANCES) {
            FirebaseAuth auth = INSTANCES.get(app.getName());
            if (auth == null) {
                auth = new FirebaseAuth();
                INSTANCES.put(app.getName(), auth);
            }
            return auth;
        }
    }

    /** Signs in with e-mail and password; fails here, as the sign-in server is not reached. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseNetworkException(
                "The Firebase sign-in server is not reachable from this build."));
    }
}
