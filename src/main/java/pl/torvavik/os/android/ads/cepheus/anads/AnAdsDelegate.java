/*
 * Holds the ad configuration as a set of Modules lookups, one per source, installed through
 * setters and read back as strings via AnBaseDelegate.getSafe. Network queries (supported,
 * enabled, typed property) answer only for ADMOB and read it from the MoPub module; any other
 * name, null included, gives false or null. The serving-state getters reach through that same
 * MoPub module to its attached IAdsServingState, so setMoPubModule must run before setMpuIASS and
 * before those reads return anything but fallbacks.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@Keep
public abstract class AnAdsDelegate extends AnBaseDelegate {

    @Override
    public boolean supportsNetwork(@AdsInterfaces.NetworkNames String netName) {
        // Null is mapped to NONE because a String switch on null throws NullPointerException; NONE
        // and every unknown name then fall through to false.
        netName = netName != null ? netName : AdsInterfaces.NetworkNames.NONE;
        switch (netName) {
            case AdsInterfaces.NetworkNames.ADMOB:
                return _adsMoPub != null && _adsMoPub.isSupported(AdsInterfaces.NetworkNames.ADMOB);
            case AdsInterfaces.NetworkNames.NONE:
            default:
                return false;
        }
    }

    @Override
    public boolean enabledNetwork(@AdsInterfaces.NetworkNames String netName) {
        netName = netName != null ? netName : AdsInterfaces.NetworkNames.NONE;
        switch (netName) {
            case AdsInterfaces.NetworkNames.ADMOB:
                return _adsMoPub != null && _adsMoPub.isEnabled(AdsInterfaces.NetworkNames.ADMOB);
            case AdsInterfaces.NetworkNames.NONE:
            default:
                return false;
        }
    }

    @Override
    public String getMpuPropertyIAN(@AdsInterfaces.NetworkNames String netName, String propName) {
        return getMpuPropertyIAN(netName,propName,String.class);
    }

    @Override
    public <P> P getMpuPropertyIAN(@AdsInterfaces.NetworkNames String netName, String propName,Class<P> propertyClass) {
        // Only ADMOB has a branch; every other name falls out of the switch to null.
        netName = netName != null ? netName : AdsInterfaces.NetworkNames.NONE;
        switch (netName) {
            case AdsInterfaces.NetworkNames.ADMOB:
                return getAdmobMpuPropertyIAN(propName,propertyClass);
        }
        return null;
    }

    public void setMoPubModule(Modules adsMopub) {
        _adsMoPub = adsMopub;
        logWasSet("MoPub");
    }

    public void setMoPubModuleOnFailure(Modules adsModule) {
        _moPubOnFailure = adsModule;
        logWasSet("MoPubFailure");
    }

    public void setAddMobCaModule(Modules adMobCa) {
        _adMobCa = adMobCa;
        logWasSet("AdMob");
    }

    public void seTapJoyModule(Modules tJoy) {
        _tJoy = tJoy;
        logWasSet("TapJoy");
    }

    public void setTestAdModule(Modules testAd) {
        _testAd = testAd;
        logWasSet("TestAds");
    }

    public void setInAdModule(Modules inAd) {
        _inAd = inAd;
        logWasSet("InAd");
    }

    public void setAdsModule(Modules common) {
        _ads = common;
        logWasSet("AdsNames");
    }

    public String getAdsModule(String key) {
        return getSafe(_ads, key);
    }

    /**
     * The package-private modules are reachable by code in this package; _adsMoPub stays private
     * and subclasses read it through getMoPubModule.
     */
    Modules _adMobCa;
    private Modules _ads;
    protected Modules getMoPubModule(){
        return _adsMoPub;
    }
    private Modules _adsMoPub;
    private Modules _moPubOnFailure;
    Modules _tJoy;
    Modules _testAd;
    Modules _inAd;


    public Modules getMoPubOnFailureModule() {
        return _moPubOnFailure;
    }

    public String getMoPubUnit(String key) {
        // Reads from the MoPub module when it is set and has the key, otherwise from the
        // on-failure module; if the MoPub module is null, the failure module answers every key.
        return getSafe(getMoPubModule(), getMoPubOnFailureModule(), key);
    }

    public String getAdMobCa(String name) {
        return getSafe(_adMobCa, name);
    }

    public String getTapJoyPlacements(String name) {
        return getSafe(_tJoy, name);
    }

    public String getTestUnits(String key) {
        return getSafe(_testAd, key);
    }

    public String getInAd(String key) {
        return getSafe(_inAd, key);
    }

    /**
     * Same lookup as the static overload, applied to the currently installed MoPub module; a null
     * module is passed straight on to Modules.
     */
    public String getMpuAccountNameAdmobIAN() {
        return getMpuAccountNameAdmobIANfrom(_adsMoPub);
    }


    public static String getMpuAccountNameAdmobIANfrom(Modules adsModule) {
        String admobMpua = Modules.getMpuPropertyAdmobIAN(adsModule, "mopub_unit_account_admob",String.class);
        // Falls back to the literal "mpua-none" through nonEmptyOr when the
        // "mopub_unit_account_admob" property does not come back non-empty.
        return UtilsManipulation.nonEmptyOr(admobMpua, "mpua-none");
    }

    public static String getMpuAccountNameAdmobIANfrom(Modules.IAdsServingState adsIASS) {
        String admobMpua = SimpleIAdsServingState.getMpuAccountNameAdmobIAN(adsIASS);
        return UtilsManipulation.nonEmptyOr(admobMpua, "mpua-none");
    }




    private <P> P getAdmobMpuPropertyIAN(String propertyName,Class<P> propertyClass) {
        return Modules.getMpuPropertyAdmobIAN(this._adsMoPub, propertyName,propertyClass);
    }

    public abstract Modules buildMoPubOnFailureAdsModule();

    public void overrideFacebookAppId(int newAppResId){

    }
    public void overrideFirebaseAppId(int newAppResId){

    }
    protected static final String FACEBOOK_APP_ID_RES_NAME = "facebook_app_id";
    protected static final String GOOGLE_APP_ID_RES_NAME = "google_app_id";

    public void setMpuIASS(Modules.IAdsServingState iass) {
        // Without a MoPub module the state is dropped, not held for later, so this call has no
        // effect until setMoPubModule has run.
        if (this._adsMoPub != null) {
            this._adsMoPub.setIASS(iass);
        }
    }

    private Modules.IAdsServingState getMpuIASS() {
        return this._adsMoPub != null ? this._adsMoPub.getIASS() : null;
    }

    public IAdsNetwork getByNetNameIANIASS(@AdsInterfaces.NetworkNames String netNameIAN) {
        Modules.IAdsServingState mpuIASS = getMpuIASS();
        return mpuIASS != null ? mpuIASS.getByNetNameIAN(netNameIAN) : null;
    }

    public int getMpuServingStateIASS() {
        Modules.IAdsServingState mpuIASS = getMpuIASS();
        // Fallbacks when no state is attached: 0 here and in getClkStateIASS, null for the local
        // click limits, and -1 for the sync time.
        return mpuIASS != null ? mpuIASS.getServingState() : 0;
    }

    @Modules.ClkStates
    public int getClkStateIASS() {
        Modules.IAdsServingState mpuIASS = getMpuIASS();
        return mpuIASS != null ? mpuIASS.getClkState() : 0;
    }

    @Nullable
    public Modules.IClkLimit[] getLocalClkStateIASS() {
        Modules.IAdsServingState mpuIASS = getMpuIASS();
        return mpuIASS != null ? mpuIASS.getLocalClkState() : null;
    }

    @Modules.ClkStates
    public long getSyncTimeIASS() {
        Modules.IAdsServingState mpuIASS = getMpuIASS();
        return mpuIASS != null ? mpuIASS.getStateTimestamp() : -1L;
    }
}
