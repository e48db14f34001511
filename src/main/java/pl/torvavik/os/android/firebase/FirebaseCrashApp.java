/*
 * Gives the process one lazily created instance that holds a FirebaseCrash bound to the default
 * Firebase app. getFirebaseCrash caches the FirebaseCrash once it is obtained. While the default
 * app is not initialized it returns null and tries again on the next call, and the report methods
 * then log a warning.
 */
package pl.torvavik.os.android.firebase;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crash.FirebaseCrash;

public class FirebaseCrashApp extends FirebaseBase {

    private static FirebaseCrashApp _thisInstance;

    public static FirebaseCrashApp get() {
        if(_thisInstance == null)
            _thisInstance = new FirebaseCrashApp();
        return _thisInstance;
    }

    private FirebaseCrashApp() {
        super();
    }

    private FirebaseCrash _FirebaseCrash;

    /**
     * Looks only at the default app; it checks neither the disabled flag nor an app set through
     * setFirebaseApp.
     */
    public FirebaseCrash getFirebaseCrash(){
        if( _FirebaseCrash == null){
            FirebaseApp firebaseObject = null;
            if(isDefaultFirebaseAppInitialized())
                firebaseObject =
                        getDefaultFirebaseApp();
            if(firebaseObject != null){
                _FirebaseCrash = FirebaseCrash.getInstance(firebaseObject);
            }
        }
        return _FirebaseCrash;
    }

    public void reportFatalCrash(Throwable t){
        FirebaseCrash firebaseCrash = getFirebaseCrash();
        if(firebaseCrash == null){
            getRootLogger().warn("Firebase App not Initialized... aborting to send exception as fatal.");
        }
    }
    public void reportNonFatalCrash(Throwable t){
        FirebaseCrash firebaseCrash = getFirebaseCrash();
        if(firebaseCrash == null){
            getRootLogger().warn("Firebase App not Initialized... aborting to send exception as fatal.");
        }
    }
    public void log(String msg){
        if(msg != null){
            FirebaseCrash firebaseCrash = getFirebaseCrash();
        }
    }


}
