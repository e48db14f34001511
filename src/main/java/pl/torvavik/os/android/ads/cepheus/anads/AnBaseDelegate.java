/*
 * Base for the ads delegates: keeps a common Modules of app-level settings built from abstract
 * getters, an initialized flag, and the getSafe lookups that subclasses use for every module read.
 * initialize fills the common module and then sets the flag, so isInitialized stays false and
 * getCommonModule returns null until it has run. Subclasses supply network support, property and
 * parsing logic.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public abstract class AnBaseDelegate extends AnBaseNaming {
    /**
     * Keys under which getCommonModules stores each abstract getter's value; getCommonModule(name)
     * reads them back.
     */
    public @interface CommonNames {

        // names
        String FIREBASE_APP_NAME = "firebase_app_name";
        String FIREBASE_API_KEY = "firebase_api_key";
        String FIREBASE_APP_ID = "firebase_app_id";
        String FIREBASE_STORAGE_BUCKET = "firebase_storage_bucket";
        String FIREBASE_DB_URL = "firebase_db_url";
        String COMMON_USER_EMAIL = "common_user_email";
        String COMMON_USER_PASSWORD = "common_user_password";
        String GCM_SENDER_ID = "gcm_sender_id";
        String GCM_SERVER_KEY = "gcm_server_key";
        String OAUTH2_CLIENT_ID = "oauth2_client_id";

    }

    public abstract boolean supportsNetwork(@AdsInterfaces.NetworkNames String netName);

    public abstract boolean enabledNetwork(@AdsInterfaces.NetworkNames String netName);

    private Modules _common;

    private boolean _initialized = false;
    public boolean isInitialized() {
        return _initialized;
    }

    public void setInitialized(boolean initialized) {
        _initialized = initialized;
    }


    public abstract String getMpuPropertyIAN(@AdsInterfaces.NetworkNames String netName, String propName);

    public abstract <P> P getMpuPropertyIAN(@AdsInterfaces.NetworkNames String netName, String propName,Class<P> propertyClass);

    public abstract boolean parseAdmobModule(IHttpRawResponse httpRawResponse);

    public abstract boolean parseAdsServingState(IHttpRawResponse httpRawResponse);
    
    public abstract long getLoadTime();

    /**
     * No-op hook called by every module setter with a label; subclasses may override it.
     */
    protected void logWasSet(String moduleName){}

    public void initialize(Context context) {
        // The module is stored before the flag is raised, so a caller that sees isInitialized true
        // can already read common values.
        setCommonModule(getCommonModules());
        setInitialized(true);
    }

    public Modules getCommonModules() {

        // A new Modules is built on each call, pulling every value from the subclass getters at
        // that moment; nothing is kept until setCommonModule stores it.
        Modules modules = new Modules();
        modules.put(CommonNames.FIREBASE_APP_NAME,getFirebaseAppName());
        modules.put(CommonNames.FIREBASE_API_KEY, getFirebaseApiKey());
        modules.put(CommonNames.FIREBASE_APP_ID, getFirebaseAppId());
        modules.put(CommonNames.FIREBASE_STORAGE_BUCKET, getFirebaseStorageBucket());
        modules.put(CommonNames.FIREBASE_DB_URL, getFirebaseDbUrl());
        modules.put(CommonNames.GCM_SENDER_ID, getGcmSenderId());
        modules.put(CommonNames.GCM_SERVER_KEY, getGcmSenderKey());
        modules.put(CommonNames.OAUTH2_CLIENT_ID, getOAuth2ClientId());
        modules.put(CommonNames.COMMON_USER_EMAIL, getCommonUserEmail());
        modules.put(CommonNames.COMMON_USER_PASSWORD, getCommonUserPassword());
        return modules;
    }


    public void setCommonModule(Modules common) {
        _common = common;
        logWasSet("CommonNames");
    }

    public String getCommonModule(String name) {
        return getSafe(_common, name);
    }

    protected String getSafe(Modules modules, String key) {
        return getSafe(modules, null, key);
    }

    protected String getSafe(Modules main, Modules spare, String key) {
        return getSafe(main, spare, key, false);

    }

    protected String getSafe(Modules mainModule, Modules spareModule, String key, boolean requiresKey) {
        // The main module wins when it is non-null and either requiresKey is true or it contains
        // the key; otherwise a non-null spare is asked, else null. Example: main lacks "x", spare
        // has it and requiresKey is false, so spare.get("x") is returned; with requiresKey true,
        // main.get("x") is returned regardless.
        return mainModule != null && (requiresKey || mainModule.contains(key)) ?
                mainModule.get(key) : (spareModule != null) ? spareModule.get(key) :
                null;
    }
    
    protected abstract String getFirebaseAppName();
    protected abstract String getFirebaseApiKey();
    protected abstract String getFirebaseAppId();
    protected abstract  String getFirebaseStorageBucket();
    protected abstract String getFirebaseDbUrl();
    protected abstract String getCommonUserEmail();
    protected abstract String getCommonUserPassword();
    protected abstract String getGcmSenderId();
    protected abstract String getGcmSenderKey();
    protected abstract String getOAuth2ClientId();

}
