/*
 * Chooses the Firebase app a subclass works with. An app handed over through the constructor or
 * setFirebaseApp takes priority; otherwise the process-wide default app is used, unless it has
 * been marked disabled. The default app is looked up by name on every check. The
 * IllegalStateException FirebaseApp throws for a missing app becomes false, so the getters return
 * null instead of throwing. A stored app name stands in when no app is available.
 */
package pl.torvavik.os.android.firebase;

import ch.qos.logback.classic.Logger;

import com.google.firebase.FirebaseApp;

import pl.torvavik.base.common.logging.logger.DLogger;

public abstract class FirebaseBase {

    /**
     * Name that FirebaseApp registers its default app under, passed to FirebaseApp.getInstance to
     * look that app up.
     */
    public static final String FIREBASE_DEFAULT_APP_ID = "[DEFAULT]";

    /**
     * When true, isDefaultFirebaseAppAvailable and getFirebaseOrDefaultApp skip the default app,
     * though isDefaultFirebaseAppInitialized and getDefaultFirebaseApp still report it.
     */
    private boolean _isDefaultFirebaseAppDisabled = false;

    private String _firebaseAppName;
    private FirebaseApp _firebaseApp;

    protected static Logger getRootLogger(){
        return DLogger.get().getRootLogger();
    }

    public FirebaseBase(){
        this(null,false);
    }

    public FirebaseBase(FirebaseApp firebaseApp){
        this(firebaseApp,false);
    }

    public FirebaseBase(FirebaseApp firebaseApp,boolean isDefaultFirebaseAppDisabled) {
        this._firebaseApp = firebaseApp;
        this._isDefaultFirebaseAppDisabled = isDefaultFirebaseAppDisabled;
    }
    private FirebaseApp peekFirebaseApp(){
        return _firebaseApp;
    }
    public void setFirebaseApp(FirebaseApp firebaseApp){
        this._firebaseApp = firebaseApp;
    }

    protected String peekFirebaseAppName(){
        return this._firebaseAppName;
    }

    /**
     * If no app is set and the default is disabled or missing, this returns the stored name, which
     * may be null.
     */
    public String getFirebaseAppNameOrPeek(){
        return isFirebaseOrDefaultAppAvailable() ? getFirebaseOrDefaultApp().getName() : peekFirebaseAppName();
    }
    protected void setFirebaseAppNameAsPeek(String appName){
        this._firebaseAppName = appName;
    }

    public boolean isDefaultFirebaseAppDisabled() {
        return _isDefaultFirebaseAppDisabled;
    }
    protected void setDefaultFirebaseAppDisabled(boolean disabled) {
        this._isDefaultFirebaseAppDisabled = disabled;
    }

    protected boolean isDefaultFirebaseAppInitialized(){
        try {
            return FirebaseApp.getInstance(FIREBASE_DEFAULT_APP_ID) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }
    protected boolean isFirebaseAppInitialized(){
        return peekFirebaseApp() != null;
    }

    protected boolean isFirebaseOrDefaultAppInitialized(){
        return isFirebaseAppInitialized() || isDefaultFirebaseAppInitialized();
    }
    /**
     * Unlike isFirebaseOrDefaultAppInitialized, this honours the disabled flag.
     */
    protected boolean isFirebaseOrDefaultAppAvailable(){
        return isFirebaseAppInitialized() || isDefaultFirebaseAppAvailable();
    }


    protected FirebaseApp getDefaultFirebaseApp(){
        return isDefaultFirebaseAppInitialized() ? FirebaseApp.getInstance(FIREBASE_DEFAULT_APP_ID) : null;
    }

    protected FirebaseApp getFirebaseApp(){
        return isFirebaseAppInitialized() ? peekFirebaseApp() : null;
    }

    /**
     * Example: with no app set and the default initialized but disabled, the result is null; a set
     * app is returned whatever the state of the default.
     */
    protected FirebaseApp getFirebaseOrDefaultApp(){
        return isFirebaseAppInitialized() ? getFirebaseApp() : isDefaultFirebaseAppAvailable() ? getDefaultFirebaseApp() : null;
    }

    public boolean isDefaultFirebaseAppAvailable(){
        return !isDefaultFirebaseAppDisabled() && isDefaultFirebaseAppInitialized();
    }

}
