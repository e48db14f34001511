package pl.torvavik.os.android.firebase;

import android.support.annotation.af;

import pl.torvavik.base.android.services.BasedBinderSessionManagerService;

public class FirebaseSessionManagerSessionManagerService extends BasedBinderSessionManagerService {

    /**
     * No explicit app is set and the default app is not disabled, so this resolves to the default
     * app.
     */
    protected FirebaseBase _firebaseBase = new FirebaseBase() {
    };


    public FirebaseBase getFirebase() {
        return _firebaseBase;
    }

    @af
    @Override
    public String getServiceName() {
        return "FirebaseSessionManagerService";
    }
}
