/*
 * A binder session manager service that reports its name and holds one FirebaseBase instance.
 */
package pl.torvavik.os.android.firebase;

import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.BasedBinderSessionManagerService;

public class FirebaseSessionManagerSessionManagerService extends BasedBinderSessionManagerService {

    /**
     * It starts with no explicit app and with the default enabled, so its lookups fall back to the
     * default Firebase app.
     */
    protected FirebaseBase _firebaseBase = new FirebaseBase() {
    };


    public FirebaseBase getFirebase() {
        return _firebaseBase;
    }

    @NonNull
    @Override
    public String getServiceName() {
        return "FirebaseSessionManagerService";
    }
}
