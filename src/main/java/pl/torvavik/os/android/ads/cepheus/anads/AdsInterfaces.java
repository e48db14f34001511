/*
 * Contract for an ads component working on an IActivity: loading and showing interstitials,
 * rewarded videos and banners, plus queries on which ad networks are supported or enabled, access
 * to the AnAdsDelegate holding configuration, and event forwarding. Network names are plain
 * strings drawn from NetworkNames. AdsIfacesHelper reads this interface through null-tolerant
 * static helpers.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.os.android.ads.base.interfaces.IReward;
import pl.torvavik.os.android.ads.rewarded.IOnRewardedVideoCallbacks;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.job.IOnJob;
import pl.torvavik.os.managers.sessions.ISUser;

@Keep
public interface AdsInterfaces {
    /**
     * Constants naming ad networks; as an annotation type it also marks String parameters that
     * expect one of these values, and its members are implicitly public static final. ANY, NONE,
     * UNDETERMINED and UNLISTED are lower-case sentinels rather than networks, and ADMOB's "AdMob"
     * is the value AnAdsDelegate matches.
     */
    @Keep
    @interface NetworkNames {

        @Keep String ADCASH = "AdCash";
        @Keep String ADCOLONY = "AdColony";
        @Keep String ADMOB = "AdMob";
        @Keep String ADMOB_NATIVE = "admob_native";
        @Keep String ADMOB_OR_AOL = "AdmobOrAol";
        @Keep String AERSERV = "AerSrv";
        @Keep String AIRPUSH = "AirPush";
        @Keep String ANY = "any";
        @Keep String APPLOVIN = "AppLovin";
        @Keep String APPNEXT = "AppNext";
        @Keep String APPODEAL = "Appodeal";
        @Keep String AOL = "AOL";
        @Keep String BLACK6ADV = "Black6Adv";
        @Keep String CHARTBOOST = "ChartBoost";
        @Keep String FBA = "FacebookAudNet";
        @Keep String FLURRY = "Flurry";
        @Keep String FYBER = "Fyber";
        @Keep String HEYZAP = "HeyZap";
        @Keep String INADD = "InAd";
        @Keep String INMOBI = "InMobi";
        @Keep String LEADBOLT = "Leadbolt";
        @Keep String LSM = "LifeStreetMedia";
        @Keep String MOBFOX = "MobFox";
        @Keep String MOPUB = "MoPub";
        @Keep String NATIVEX = "NativeX";
        @Keep String NONE = "none";
        @Keep String PERSONALY = "Personaly";
        @Keep String REVMOB = "RevMob";
        @Keep String SMAATO = "Smaato";
        @Keep String STARTAPP = "StartApp";
        @Keep String TAPJOY = "TapJoy";
        @Keep String TAPPX = "Tappx";
        @Keep String UNDETERMINED = "undetermined";
        @Keep String UNITY = "UnityAds";
        @Keep String UNLISTED = "unlisted";
        @Keep String VUNGLE = "Vungle";



    }

    <A extends IActivity> void loadAndShowInterstitialAds(A activity,final String extraKey);

    <A extends IActivity> void showInterstitialAds(A activity, String interstitialId);

    <A extends IActivity> void loadRewardedVideo(A activity, String adId, boolean autoReward);

    <R extends IReward, A extends IActivity> void loadRewardedVideo(A activity,final String extraKey,final boolean showAd,IOnRewardedVideoCallbacks<R> onRewardedVideoCallbacks);

    <A extends IActivity> void destroyInterstitial(A activity,String interstitialId);

    <A extends IActivity> View includeAndGetBannerAddView(final A tag, String extraKey, ViewGroup layoutGroup);

    <A extends IActivity> void includeBannerAddView(A tag, String extraKey);

    <A extends IActivity> void includeBannerAddView(A tag, String extraKey, ViewGroup layoutGroup);


    void reload(IOnJob extraKey);

    String[] getSdkAdNetworkList();

    EventsInterfaces getEventsInterface();

    void forwardEvent(Bundle bundle);

    /**
     * Takes a NetworkNames value; the related AnAdsDelegate lookups compare names with a
     * case-sensitive String switch, so "admob" would not match ADMOB.
     */
    boolean supports(@AdsInterfaces.NetworkNames String netName);

    boolean enabled(@AdsInterfaces.NetworkNames String netName);

    boolean isEnabledAdsSDK(@AdsInterfaces.NetworkNames String netName);

    String[] getEnabledAdsSDKSafe();

    void setEnabledAdsSDKSafe(String[] netNames);

    void onUserUpdate(ISUser sUser);

    void onUserNameUpdate(String userName);

    void queryServingState(IOnJob event);

    /**
     * Gives the AnAdsDelegate that AdsIfacesHelper uses for per-network property reads; the helper
     * treats a null result as no configuration.
     */
    AnAdsDelegate getDelegateSafe();

    boolean isInitialized();
}
