package pl.torvavik.projects.android.common.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.mopub.common.AdReport;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.IntentLogger;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.projects.android.common.utils.ads.UtilsTappx;

/**
 * Kept from shrinking because the methods are public helpers that may be reached by name.
 */
@Keep
public class UtilsMoPub {

    private static final String TAG_U_MPU = "U.MPU";
    public static final String KEY_AOL_ADMOB_AD_UNIT_ID = "adUnitID";
    public static final String UNIT_NETWORK_TYPE = "unit_network_type";
    public static final String UNIT_NAME_KEY = "unit_name_key";
    public static final String CORRELATOR_KEY = "correlator_key";
    public static final String NETWORK_NAME_KEY = "network_name_key";

    /**
     * sprawdza czy jestesmy w stricte debugowalnym trybie
     * @return boolean
     */
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * pobierz widok MoPub view z tego martwego
     * @param moPubInterstital M object
     * @param <M> sub type
     * @return moPubInterstitialView MoPubInterstitialView
     */
    public static <M extends MoPubInterstitial> MoPubInterstitial.MoPubInterstitialView getMoPubViewFromInterstitial(M moPubInterstital) {
        // The field names passed to the reflective lookups in this class must match the private
        // field names inside the MoPub SDK classes; a renamed field makes these getters return
        // nothing usable.
        return ReflectionsBase
                .<MoPubInterstitial.MoPubInterstitialView>getFromClassObjectForRecursively(moPubInterstital, "mInterstitialView",
                        MoPubInterstitial.MoPubInterstitialView.class);
    }

    /**
     * pobierz adResponse przez widok interstitiala
     * @param moPubInterstital M sub "MoPubInterstitial"
     * @param <M> jakich typów ma byc
     * @return adResponse or NULL
     */
    public static <M extends MoPubInterstitial> AdResponse getAdResponseFromMoPubView(M moPubInterstital) {
        // Interstitials hold an inner MoPubView subclass, so the response is read through that
        // view.
        final MoPubInterstitial.MoPubInterstitialView moPubInterstitialView = getMoPubViewFromInterstitial(moPubInterstital);
        return getAdResponseFromMoPubView(moPubInterstitialView);
    }

    /**
     * pobierz adres z widoku moView
     * @param moPubView M subclas "MoPubView"
     * @param <M> jakis typ bedzie parsowany
     * @return adresRespnse or NULL
     */
    @Keep
    public static <M extends MoPubView> AdResponse getAdResponseFromMoPubView(M moPubView) {
        // Banner views keep the response on their AdViewController, not on the view itself.
        AdViewController adViewController = ReflectionsBase.getFromClassObjectForRecursively(moPubView,"mAdViewController",AdViewController.class);
        return getAdResponseFrom(adViewController);
    }

    /**
     * pobierz adapter z widoku (prywatnego martwego) {@link MoPubView}
     * @param moPubView M sub "MoPubView"
     * @param <M> jaki rodzaj klasy MM
     * @return customEventBannerAdapter
     */
    @Keep
    public static <M extends MoPubView> CustomEventBannerAdapter getCustomEventAdapterFromMoPubView(M moPubView) {
        return ReflectionsBase.getFromClassObjectForRecursively(moPubView,"mCustomEventBannerAdapter",CustomEventBannerAdapter.class);
    }

    /**
     * wyciagnij z martwego MoPubView jego martwy custom handler view lecy gdzieś glęboko w real contexcie
     * @return  customEventBanner
     */
    @Keep
    public static <M extends MoPubView> CustomEventBanner getCustomEventBannerFromMoPubView(M moPubView) {
        CustomEventBannerAdapter customEventAdapterFromMoPubView = getCustomEventAdapterFromMoPubView(moPubView);
        return getCustomEventBannerFromMoPubViewAdapter(customEventAdapterFromMoPubView);
    }

    /**
     * pobierz banner z adaptera
     * @param moPubViewAdapter M sub CustomEventBannerAdapter
     * @param <M> jaki rodzaj klasy
     * @return customEventBanner
     */
    @Keep
    public static <M extends CustomEventBannerAdapter> CustomEventBanner getCustomEventBannerFromMoPubViewAdapter(M moPubViewAdapter) {
        // Returns the banner the adapter loaded for the current ad.
        return ReflectionsBase.getFromClassObjectForRecursively(moPubViewAdapter,"mCustomEventBanner",CustomEventBanner.class);
    }

    /**
     * Reads the "mAdResponse" field from any object, e.g. an AdViewController or an AdReport.
     */
    @Keep
    public static <M extends MoPubView> AdResponse getAdResponseFrom(Object any) {
        return ReflectionsBase.getFromClassObjectForRecursively(any,"mAdResponse",AdResponse.class);
    }

    /**
     * pobierz adres z paczki przez pola mopuba
     * @param extras Bundle
     * @param <M> subcass
     * @return adResponse
     */
    @Keep
    public static <M extends MoPubView> AdResponse getAdResponseFrom(Bundle extras) {
        // The interstitial intent carries an AdReport under this key; the response is then read
        // from that report's own field.
        final AdReport bundleMapObjectAs = UtilsBundle.getBundleMapObjectAs(extras, "mopub-intent-ad-report", AdReport.class);
        return getAdResponseFrom(bundleMapObjectAs);
    }

    /**
     * Pobiera typ sieci z widoku MoPubView
     * @deprecated
     * @param moPubView MM subclass
     * @param <M> jaka wybrano
     * @return string
     */
    @Deprecated
    public static <M extends MoPubView> String getAdNetworkTypeFromMoPubView(M moPubView) {
        // Combines network type and ad type; a "custom" ad type is resolved from server extras by
        // the older key rules instead.
        String networkType = null;
        Map<String, String> mServerExtrasMap = null;
        final AdResponse adResponse = getAdResponseFromMoPubView(moPubView);
        if(adResponse != null) {
            networkType = adResponse.getNetworkType();
        }
        String adFullType = null;
        if(adResponse != null) {
            adFullType = adResponse.getFullAdType();
        }
        String adType = null;
        if(adFullType != null) {
            adType = adFullType;
        } else if (adResponse != null) {
            adType = adResponse.getAdType();
        }

        if(adResponse != null) {
            mServerExtrasMap = adResponse.getServerExtras();
        }
        if(adType != null && adType.equals("custom")) {
            networkType = determineNetworkType( mServerExtrasMap );
        } else if (networkType != null) {
            networkType += AsciiStrings.STRING_HYP+adType;
        }
        return networkType;
    }

    /**
     * determinew network type of extras from {@link AdResponse#getServerExtras()} or local extras
     * @param response MoPub MoPubView AdResponse
     * @param localExtras localExtras applied to MoPubView
     * @return String
     */
    @Keep
    public static String determineNetworkType(AdResponse response, Map<String, ?> localExtras) {
        Map<String, ?> mServerExtrasMap = null;
        // A null response means only local extras can decide the result.
        mServerExtrasMap = response != null ? response.getServerExtras() : null;
        return determineNetworkTypeIn( mServerExtrasMap, localExtras);
    }

    @Keep
    public static String determineNetworkType(MoPubView moPubView) {
        // najpierw spróbuj wyciagnac netname , podany z delegata
        String delegatNetName = MoPubViewDelegate.currentRequestNetNameOrNull(moPubView);
        if(UtilsManipulation.nonEmpty(delegatNetName)) {
            return delegatNetName;
        }
        // dora spróbuj inżej
        return determineNetworkTypeIn(moPubView);
    }

    /**
     * determine network type in MoPub view extras, extarts adResponse inside MoPubView
     * @param moPubView Mopub Views
     * @return String network type name
     */
    @Keep
    public static String determineNetworkTypeIn(MoPubView moPubView) {
        // get ad response from view
        final AdResponse adResponse = getAdResponseFromMoPubView(moPubView);
        // determine net work type
        return determineNetworkType(adResponse, moPubView != null ? moPubView.getLocalExtras() : null);
    }

    @Keep
    public static String determineNetworkTypeIn(Map<String,?> serverExtrasMap, Map<String,?> localExtrasMap) {
        // Values stored under UNIT_NETWORK_TYPE must be Strings, since this cast runs before any
        // check.
        String localNetworkType = localExtrasMap != null ? (String) localExtrasMap.get(UtilsMoPub.UNIT_NETWORK_TYPE) : null;
        // determine net work type
        String determineNetworkTypeInExtras = determineNetworkTypeInExtras(serverExtrasMap);
        // The local "marketplace" type is only a fallback; any network found in the server keys
        // wins over it.
        if(UtilsObjects.equalsOrAnyNull(determineNetworkTypeInExtras, "undetermined") && localNetworkType != null && localNetworkType.equals("marketplace")) {
            determineNetworkTypeInExtras = "MoPub";
        }
        return determineNetworkTypeInExtras;
    }

    /**
     * determine network type in extras from server ad response
     * @param extrasSets Map extras
     * @return String name of netork type
     */
    @Keep
    @AdsInterfaces.NetworkNames
    public static String determineNetworkTypeInExtras(Map<String, ?> extrasSets) {
        String networkType;
        // get service extras set
        Set<String> mServerExtrasKeys = extrasSets != null ? extrasSets.keySet():null;
        // set network type
        networkType = determineNetworkTypeIn(mServerExtrasKeys);
        // check if is admob
        if( UtilsObjects.equalsNonNulls("AdmobOrAol", networkType)) {
            // get admobUnit id
            Object admobAdUnitId = extrasSets != null?extrasSets.get(UtilsMoPub.KEY_AOL_ADMOB_AD_UNIT_ID):null;
            // get it as string and check if contains admob prefix
            admobAdUnitId =  UtilsManipulation.contains(UtilsObjects.aS(admobAdUnitId, String.class), ADMOB_CA_PREFIX)?  "AdMob" : "AOL";
            networkType = (String) admobAdUnitId;
        }
        return networkType;
    }

    private static final String ADMOB_CA_PREFIX = "ca-app-pub";

    /**
     * try determine network type in keys in extras map
     * @param keySet serveAd extrasa
     * @return String networkType
     */
    @Keep
    protected static String determineNetworkTypeIn(Set<String> keySet) {
        // Stays "undetermined" for a null key set or when no known key is present; callers treat
        // that value as unknown.
        @AdsInterfaces.NetworkNames String networkType = "undetermined";
        // if exists
        if( keySet != null ) {
            // Branch order decides the result when several keys are present, e.g. extras with both
            // "appKey" and "appId" give "Tappx". Keys are matched exactly, so "placement",
            // "placement_id" and "placementid" are three different networks. "name" is checked
            // last as the most generic key.
            if(keySet.contains("appKey")) {
                networkType = "Tappx";
            } else if(keySet.contains(KEY_AOL_ADMOB_AD_UNIT_ID)) {
                // admob or aol, resolved later by unit id
                networkType = "AdmobOrAol";
            } else if(keySet.contains("appId")) {
                networkType = "NativeX";
            } else if(keySet.contains("placement")) {
                networkType = "AerSrv";
            } else if(keySet.contains("mediaId")) {
                networkType = "RevMob";
            } else if(keySet.contains("placement_id")) {
                networkType = "FacebookAudNet";
            } else if(keySet.contains("placementid")) {
                networkType = "InMobi";
            } else if(keySet.contains("adZoneID")) {
                networkType = "AdCash";
            } else if(keySet.contains("adSpaceName")) {
                networkType = "Flurry";
            } else if(keySet.contains("adspaceId") || keySet.contains("adSpaceId")) {
                networkType = "Smaato";
            } else if(keySet.contains("AppnextPlacementId")) {
                networkType = "AppNext";
            } else if(keySet.contains("name")) {
                networkType = "TapJoy";
            }
        }
        return networkType;
    }

    /**
     * Older rule set, kept apart from determineNetworkTypeIn(Set): here "appId" is checked before
     * a plain "adUnitID", so extras with a non-AdMob unit id and "appId" give "NativeX", not
     * "AOL". Returns null, not "undetermined", when nothing matches.
     */
    @Deprecated
    protected static String determineNetworkType( Map<String, String> mServerExtrasMap) {
        // set network type
        if(mServerExtrasMap != null) {
            if(mServerExtrasMap.containsKey(KEY_AOL_ADMOB_AD_UNIT_ID) && mServerExtrasMap.get(KEY_AOL_ADMOB_AD_UNIT_ID).contains(ADMOB_CA_PREFIX)) {
                return "AdMob";
            }
            if(mServerExtrasMap.containsKey("appId")) {
                return "NativeX";
            }
            if(mServerExtrasMap.containsKey(KEY_AOL_ADMOB_AD_UNIT_ID)) {
                return "AOL";
            }
            if(mServerExtrasMap.containsKey("placement")) {
                return "AerSrv";
            }
            if(mServerExtrasMap.containsKey("mediaId")) {
                return "RevMob";
            }
            if(mServerExtrasMap.containsKey("placement_id")) {
                return "FacebookAudNet";
            }
            if(mServerExtrasMap.containsKey("placementid")) {
                return "InMobi";
            }
            if(mServerExtrasMap.containsKey("adZoneID")) {
                return "AdCash";
            }
            if(mServerExtrasMap.containsKey("adSpaceName")) {
                return "Flurry";
            }
            if(mServerExtrasMap.containsKey("adspaceId") || mServerExtrasMap.containsKey("adSpaceId")) {
                return "Smaato";
            }
            if(mServerExtrasMap.containsKey("AppnextPlacementId")) {
                return "AppNext";
            }
            if(mServerExtrasMap.containsKey("name")) {
                return "TapJoy";
            }
        }
        return null;
    }

    /**
     * adds {@link AdResponse} network type to {@link MoPubView} local extras
     * @param moPubView mopub
     */
    @Keep
    public static void addNetworkTypeToLocalExtras(MoPubView moPubView) {
        // Overwrites any earlier UNIT_NETWORK_TYPE, storing null when the view has no ad response.
        final AdResponse adResponse = getAdResponseFromMoPubView(moPubView);
        String netType;
        // put to local extras
        netType =  adResponse != null?adResponse.getNetworkType():null;
        Map<String, Object> localExtras = moPubView != null ?moPubView.getLocalExtras():null;
        // A view without local extras gets a fresh map so the type can still be stored.
        localExtras = localExtras != null ? localExtras : new TreeMap<String, Object>();
        if(localExtras != null) {
            localExtras.put(UtilsMoPub.UNIT_NETWORK_TYPE,netType );
        }
        if(moPubView != null) {
            moPubView.setLocalExtras(localExtras);
        }
    }

    /**
     * get admob unit account from mpu ad
     * @param moPubView mopub ad
     * @return String unit account
     */
    @Keep
    public static String getMoPubUnitAdmobAccountFromLocalExtras(MoPubView moPubView) {
        // get from local extras
        return getLocalStringExtras(moPubView, "mopub_unit_account_admob");
    }

    /**
     * get correlatora
     * @param localExtras mp localText extras
     * @return correlater id
     */
    @Keep
    public static int getCorrelatoreFromLocalExtras(Map<String, Object> localExtras) {
        // Returns -1 when the correlator is absent or cannot be turned into an int.
        return getLocalIntExtras(localExtras,CORRELATOR_KEY,-1);
    }

    /**
     * get unit namxe
     */
    @Keep
    public static String getUnitNameFromLocalExtras(MoPubView moPubView) {
        // get from local extras
        return getLocalStringExtras(moPubView,UNIT_NAME_KEY );
    }

    @Keep
    private static String getLocalStringExtras(MoPubView moPubView, String key) {
        Map<String, Object> localExtras = moPubView != null?moPubView.getLocalExtras():null;
        // Values under these keys must be Strings, because this is a plain cast.
        String unitName = localExtras != null?(String) localExtras.get(key):null;
        // A null view or empty key is only logged; the lookup result, null in those cases, is
        // still returned.
        if(moPubView == null || key == null || key.isEmpty()) {
            String logTrace8 = StackTraceInfo.getLogTrace8();
            new LoggableException().warn("{}:getLocalStringExtras() get local extras key: {} from moPubView: {} in: {}",TAG_U_MPU,key,moPubView != null? moPubView.getId(): -1,logTrace8);
        }
        return unitName;
    }

    /**
     * procedura sprawdza czy mamy korekcie key and cnvert it to string
     * @param localExtras mopub text extras
     * @param key to get
     * @return String correctec
     */
    @Keep
    private static String getLocalStringExtras(Map<String, Object> localExtras, String key) {
        return UtilsObjects.aS(getLocalExtras(localExtras,key),String.class);
    }

    @Keep
    private static Object getLocalExtras(Map<String, Object> localExtras, String key) {
        Object extraStr = localExtras != null?localExtras.get(key):null;
        // The key is still looked up after the warning, so an empty key reads whatever is stored
        // under "".
        if(key == null || key.isEmpty()) {
            String logTrace8 = StackTraceInfo.getLogTrace8();
            new LoggableException().warn("{}:getLocalExtras() get local extras key: {} from  {} in: {}",TAG_U_MPU,key,localExtras,logTrace8);
        }
        return extraStr;
    }

    /**
     *  procedura sprawdza czy mamy korekcie key and convert to int
     * @param localExtras mopub text extras
     * @param key to get
     * @param def default value
     * @return int correctec or default
     */
    @Keep
    private static int getLocalIntExtras(Map<String, Object> localExtras, String key, int def) {
        return UtilsInt.toInt(getLocalExtras(localExtras,key),def);
    }

    /**
     * adds value to mopub local extras
     * @param moPubView mopub instance or null it fails
     * @param key key, null key is not added
     * @param val value
     * @return true if success false notifyh
     */
    @Keep
    public static boolean addToLocalExtras(MoPubView moPubView, String key, Object val) {
        boolean added = false;
        // The view's current map is changed in place when it exists, and it is set back on the
        // view either way.
        Map<String, Object> localExtras = moPubView != null?moPubView.getLocalExtras():null;
        // add to current local extras or poins empty
        localExtras = addToExtrasOrNew(localExtras,key,val);
        // set inside?
        if(moPubView != null) {
            moPubView.setLocalExtras(localExtras);
            added = true;
        } else {
            // we have objectr not instantiated
            String logTrace8 = StackTraceInfo.getLogTrace8();
            // A null view only yields a warning and false; the value is put into a map nobody
            // keeps.
            new LoggableException().warn("{}:addToLocalExtras() trying add key {} to null moPubView in {}",TAG_U_MPU,key,logTrace8);
        }
        return added;
    }

    /**
     * add value to mpu local extraS OR mext map to be used
     * @param localExtras mp local text extras
     * @param key key
     * @param val value
     * @return localExtras
     */
    public static Map<String, Object> addToExtrasOrNew(Map<String, Object> localExtras, String key, Object val) {
        // A new TreeMap rejects null keys, so a null key is skipped and the map is returned
        // unchanged.
        localExtras = localExtras != null?localExtras:new TreeMap<String, Object>();
        if(key != null)
            localExtras.put(key,val);
        return localExtras;
    }

    /**
     * Gives a one-entry map, or an empty one when key is null.
     */
    public static Map<String, Object> getNewExtrasWith(String key, Object val) {
        return addToExtrasOrNew(null, key, val);
    }

    /**
     * determine network type from Activity intent
     * @param activity testet for flag network type
     * @return string network type or null when fails
     */
    public static String determineNetworkTypeFrom(Activity activity) {
        String nwt = null;
        if(activity != null) {
            // Locks on the activity so concurrent callers read its intent one at a time; the early
            // "Tappx" return inside the block still releases the lock.
            synchronized (activity) {
                try {
                    // explicitly require activity has access NOT TOBWE NULL
                    activity.getClass();
                    // extract intent
                    Intent intent = activity.getIntent();
                    // The full intent is dumped only in strict debug mode.
                    if(UtilsMoPub.isStrictDebugEnabled()) {
                        IntentLogger.dumpAsError(intent);
                    }
                    // get intent extras
                    Bundle interstitialIntentExtras = intent.getExtras();
                    if( UtilsTappx.isTappx(intent) ) {
                        // tappx approach
                        return "Tappx";
                    } else {
                        // procedure trying get server extras from ad response
                        // MoPub net type outside of server extras
                        final AdResponse adResponseFrom = getAdResponseFrom(interstitialIntentExtras);
                        // Passes the response's own network type as a local UNIT_NETWORK_TYPE, so
                        // a "marketplace" response with no recognisable server keys comes back as
                        // "MoPub".
                        Map<String, Object> newExtrasWith = adResponseFrom != null? UtilsMoPub.getNewExtrasWith(UNIT_NETWORK_TYPE, adResponseFrom.getNetworkType()):null;
                        nwt = determineNetworkType(adResponseFrom,newExtrasWith);
                        // check if null or invalid
                        if(nwt == null || nwt.isEmpty() || nwt.equals("undetermined") ) {
                            // disable network type (no network my be)
                            nwt = null;
                        }
                    }
                } catch (Exception e) {
                  e.printStackTrace();
                }
            }
        }
        return nwt;
    }
}
