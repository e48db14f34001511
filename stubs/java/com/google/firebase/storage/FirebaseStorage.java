/*
 * Stand-in for Firebase storage (com.google.firebase.storage.FirebaseStorage), which no registry
 * here serves: one instance a FirebaseApp, whose getReference() is the root of its stored files.
 * The storage server is not reached (see StorageReference).
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private FirebaseStorage() {
    }

    /**
     * @throws IllegalArgumentException for a null app
     */
    public static FirebaseStorage getInstance(FirebaseApp app) {
        if (app == null) {
            throw new IllegalArgumentException("Null is not a valid value for the FirebaseApp.");
        }
        synchronized (INSTANCES) {
            FirebaseStorage storage = INSTANCES.get(app.getName());
            if (storage == null) {
                storage = new FirebaseStorage();
                INSTANCES.put(app.getName(), storage);
            }
            return storage;
        }
    }

    /** The root of the stored files. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
