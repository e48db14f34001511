/*
 * Supplies a delegate whose Firebase, OAuth, GCM and common-user getters all return null, leaving
 * only its MoPub module handling active. That handling runs under a lock on the EmptyDelegate
 * class object. parseAdmobModule replaces the stored Modules with one built from a raw HTTP
 * response and the previous module. parseAdsServingState needs a stored module before it can
 * attach a serving state to it, and getLoadTime reads that module's creation time.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.monitoring.IHttpRawResponse;

@Keep
public class EmptyDelegate extends AnAdsDelegate {
    /**
     * Used only as the first argument of the debug log in parseAdsServingState.
     */
    private final static String ASSD_EMPTY_TAG = "ASSD.EMPTY";

    /**
     * This getter and the nine that follow return null, so this delegate supplies no Firebase,
     * OAuth, GCM or common-user credentials.
     */
    @Override
    protected String getFirebaseAppName() {
        return null;
    }

    @Override
    protected String getOAuth2ClientId() {
        return null;
    }

    @Override
    protected String getFirebaseStorageBucket() {
        return null;
    }

    @Override
    protected String getFirebaseDbUrl() {
        return null;
    }

    @Override
    protected String getFirebaseAppId() {
        return null;
    }

    @Override
    protected String getFirebaseApiKey() {
        return null;
    }

    @Override
    protected String getGcmSenderKey() {
        return null;
    }

    @Override
    protected String getGcmSenderId() {
        return null;
    }

    @Override
    protected String getCommonUserPassword() {
        return null;
    }

    @Override
    protected String getCommonUserEmail() {
        return null;
    }

    @Override
    public Modules buildMoPubOnFailureAdsModule() {
        // Returns a new, separate Modules on each call, never null.
        return new Modules();
    }

    @Override
    public long getLoadTime() {
        // The lock is the class object, so all instances share it. No other method here can swap
        // the module between the null check and the second read. With no module stored the result
        // is -1.
        synchronized (EmptyDelegate.class){
            return getMoPubModule()!=null? getMoPubModule().getCreatedAt():-1;
        }
    }

    @Override
    public boolean parseAdmobModule(IHttpRawResponse response) {
        // True only when parsing produced a non-null module. The result is passed to
        // setMoPubModule even when it is null.
        boolean ret = false;
        synchronized (EmptyDelegate.class){
            Modules prev = getMoPubModule();
            Modules mm = Modules.parseMpuNullNotThrow(response,prev);
            setMoPubModule(mm);
            ret = mm != null; // returns result check
        }
        return ret;
    }

    @Override
    public boolean parseAdsServingState(IHttpRawResponse response){
        // Stays false when no module is stored, and in that case the response is not parsed at
        // all.
        boolean ret = false;
        synchronized (EmptyDelegate.class){
            Modules mod = getMoPubModule(); // modules
            Modules.IAdsServingState prev = mod != null? mod.getIASS():null; // prev
            boolean hasMpuModule = mod != null; // has modules
            if(hasMpuModule){// modules
                Modules.IAdsServingState iAss = Modules.parseNoThrowToIASS(response,prev); // serving state
                // If the parsed state is not applicable to the current module, null is passed to
                // setIASS in its place, and setIASS's return value becomes the result.
                boolean applicable = SimpleIAdsServingState.isApplicableIASS(mod,iAss); // applicable
                Modules.IAdsServingState nuiAss = applicable ? iAss:null; // next
                ret = mod.setIASS(nuiAss); // set serving state IF
                // Logs only when null was handed to setIASS and setIASS reported success.
                if(nuiAss == null && ret){ // DEBUG LOG
                    BaseLogger.get().logTagArg0(true,"{}:parseAdsServingState() set MPU a NULL ASS applicable[{}] from IASS[{}]",
                            ASSD_EMPTY_TAG,applicable,iAss);// log SET NULL
                }
            }
        }
        return ret;
    }
}
