/*
 * Groups the string keys the ad code looks up by name: AdMob and MoPub unit slots, per-network
 * test unit names, TapJoy placement names and network credential properties. Each group is a
 * nested annotation type used only as a constant holder, because Java makes fields of an
 * annotation type implicitly public, static and final. Callers qualify each constant by its group,
 * as in AnBaseNaming.MoPubUnitNames.B1T. There are no methods and no mutable state.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

/**
 * Keep tells Android code shrinking not to remove or rename this class.
 */
@Keep
public class AnBaseNaming {
    public @interface KiipMoments {
        String M1="";
    }
    /**
     * InAd.OWALL is "in_add_owall" while TapJoyPlacements.OWALL is "owall", so the two same-named
     * constants are different keys and must be qualified by their enclosing type.
     */
    public @interface InAd {
        String OWALL="in_add_owall";
    }
    /**
     * Each value is "admob_" plus a short slot code. ADMOB_APP_ID holds the same string as
     * AdsNetworksData.ADMOB_APP_ID, so both name one key.
     */
    public @interface AdMobCaNames {
        String ADMOB_APP_ID="admob_app_id";
        String ADMOB_B1T="admob_b1t";
        String ADMOB_B1B="admob_b1b";
        String ADMOB_I1L="admob_i1l";
        String ADMOB_I1P="admob_i1p";
        /**
         * The constant names ADMOB_N1_M003 and ADMOB_N2_S003 carry suffixes that are absent from
         * their values "admob_n1" and "admob_n2". Renaming a constant therefore leaves the key
         * unchanged, and only editing the string changes what is looked up.
         */
        String ADMOB_N1_M003="admob_n1";
        String ADMOB_N2_S003="admob_n2";
        String ADMOB_RW1="admob_rw1";
        String ADMOB_NRW1L="admob_nrw1l";
        String ADMOB_NRW1P="admob_nrw1p";
        String ADMOB_B2T="admob_b2t";
        String ADMOB_B2B="admob_b2b";
        String ADMOB_I2L="admob_i2l";
        String ADMOB_I2P="admob_i2p";
    }

    public @interface MoPubUnitNames {
        /**
         * Uses the same thirteen slot codes as AdMobCaNames with the prefix "mopub_" instead of
         * "admob_", plus CR1. This group has no app-id key.
         */
        String  B1T="mopub_b1t",
        B1B="mopub_b1b",
        I1L="mopub_i1l",
        I1P="mopub_i1p",
        N1="mopub_n1",
        N2="mopub_n2",
        RW1="mopub_rw1",
        NRW1L="mopub_nrw1l",
        NRW1P="mopub_nrw1p",
        B2T="mopub_b2t",
        B2B="mopub_b2b",
        I2L="mopub_i2l",
        I2P="mopub_i2p",
        CR1="mopub_cr1";
    }

    public @interface TestUnitsNames {
        /**
         * One declaration defines every constant in this group, separated by commas and ended by a
         * single semicolon. A new entry needs a comma after the previous value. In most entries
         * the value repeats the constant's own name, for example AolBannerUnitId is
         * "AolBannerUnitId". FlurryRewardedVideoUnitId differs: its value is "FlurryVideoUnitId".
         */
        String
        AolBannerUnitId="AolBannerUnitId",
        AolInterstitialUnitId="AolInterstitialUnitId",
        AolVideoUnitId="AolVideoUnitId",
        LeadboltBannerScriptSource="LeadboltBannerScriptSource",
        LeadboltVideoPlaceName="LeadboltVideoPlaceName",
        LeadboltInterstitialPlaceName="LeadboltInterstitialPlaceName",
        HeyZapVideoTestUnitId="HeyZapVideoTestUnitId",// HZIncentivizedAd videos
        HeyZapBannerUnitId="HeyZapBannerUnitId",// HZBannerAd banners
        HeyZapIncentivizedTestUnitId="HeyZapIncentivizedTestUnitId",
        ChartBoostRewardedUnitId="ChartBoostRewardedUnitId",// Video unit for CB
        ChartBoostVideoUnitId="ChartBoostVideoUnitId", // Video unit for CB
        ChartBoostInterstitialUnitId="ChartBoostInterstitialUnitId", // interstitial for CB
        LifeStreetVideoTestUnitId="LifeStreetVideoTestUnitId",// for LS VIDEO
        LifeStreetRewardedVideoTestUnitId="LifeStreetRewardedVideoTestUnitId",// for LS   RWVIDEO
        LifeStreetInterstitialTestUnitId="LifeStreetInterstitialTestUnitId",// for LS  INTERSTITIAL
        LifeStreetBannerTestUnitId="LifeStreetBannerTestUnitId",// for LS  BANNER
        AdColonyVideoTestUnitId="AdColonyVideoTestUnitId",// for video for AC

        AdColonyRewardedVideoTestUnitId="AdColonyRewardedVideoTestUnitId",// rewarded video for AC
        MDOTMInterstitialTestUnitId="MDOTMInterstitialTestUnitId",// interstitial for MDOTM
        VungleInterstitialTestUnitId="VungleInterstitialTestUnitId",// interstitial for VUNGLE
        VungleRewardedVideoTestUnitId="VungleRewardedVideoTestUnitId",// rewarded video for VUNGLE
        UnityVideoTestUnitId="UnityVideoTestUnitId",// UNITY VIDEO
        UnityRewardedVideoTestUnitId="UnityRewardedVideoTestUnitId",// UNITY REWARDED VIDEO
        AerServBannerPlcId="AerServBannerPlcId",// aerserv BANNER
        AerServInterstitialPlcId="AerServInterstitialPlcId",// aerserv INTERSTITIAL
        B6AdvSmallBannerTestUnitId="B6AdvSmallBannerTestUnitId",// b6adv small banner
        B6AdvLargeBannerTestUnitId="B6AdvLargeBannerTestUnitId",// b6adv large banner
        AdTapsyInterstitialPlaceName="AdTapsyInterstitialPlaceName",// adtapsy interstitial placement
        AppNextVideoTestUnitId="AppNextVideoTestUnitId",//appnext video
        AppNextRewardedVideoTestUnitId="AppNextRewardedVideoTestUnitId",//appnext reward video
        AppNextInterstitialTestUnitId="AppNextInterstitialTestUnitId",//appnext interstitial placement
        TappxInterstitialTestUnitId="TappxInterstitialTestUnitId",//for tappx interstitial
        TappxBannerTestUnitId="TappxBannerTestUnitId",//for tappx banner
        AdCashRewardedVideoUnitId="AdCashRewardedVideoUnitId",// RW VIDEO unit for adcash
        AdCashVideoUnitId="AdCashVideoUnitId", // VIDEO unit for adcash
        AdCashInterstitialUnitId="AdCashInterstitialUnitId", // INTERSTITIAL unit for adcash
        AdCashCarouselUnitId="AdCashCarouselUnitId", // CAROUSEL unit for adcash
        AdCashBannerUnitId="AdCashBannerUnitId",
        NativeXInterstitialTestUnitId="NativeXInterstitialTestUnitId",
        NativeXInterstitialRewardedTestUnitId="NativeXInterstitialRewardedTestUnitId",
        NativeXVideoTestUnitId="NativeXVideoTestUnitId",
        NativeXVideoRewardedTestUnitId="NativeXVideoRewardedTestUnitId",
        RevMobBannerTestUnitId="RevMobBannerTestUnitId",
        RevMobInterstitialTestUnitId="RevMobInterstitialTestUnitId",
        RevMobVideoTestUnitId="RevMobVideoTestUnitId",
        RevMobRewardedVideoTestUnitId="RevMobRewardedVideoTestUnitId",
        MobFoxVideoTestUnitId="MobFoxVideoTestUnitId",
        MobFoxInterstitialTestUnitId="MobFoxInterstitialTestUnitId",
        MobFoxBannerTestUnitId="MobFoxBannerTestUnitId",
        MmInterstitialUnitId="MmInterstitialUnitId",
        MmBannerUnitId="MmBannerUnitId",
        SmaatoRewardedUnitId="SmaatoRewardedUnitId",
        SmaatoInterstitialUnitId="SmaatoInterstitialUnitId",
        SmaatoBannerTopUnitId="SmaatoBannerTopUnitId",
        SmaatoBannerBottomUnitId="SmaatoBannerBottomUnitId",
        InMobiVideoPlacementId="InMobiVideoPlacementId",
        InMobiRewardedVideoPlacementId="InMobiRewardedVideoPlacementId",
        InMobiInterstitialPlacementId="InMobiInterstitialPlacementId",
        InMobiBannerPlacementId="InMobiBannerPlacementId",
        ApplovinRewardedInterstitialUnitId="ApplovinRewardedInterstitialUnitId",
        ApplovinBannerUnitId="ApplovinBannerUnitId",
        ApplovinInterstitialUnitId="ApplovinInterstitialUnitId",

        AdMobBannerUnitId="AdMobBannerUnitId",
        AdMobBannerUnitId2="AdMobBannerUnitId2",
        AdMobRewardedVideoUnitId="AdMobRewardedVideoUnitId",
        AdMobVideoUnitId="AdMobVideoUnitId",
        AdMobInterstitialUnitId="AdMobInterstitialUnitId",
        AdCashWallUnitId="AdCashWallUnitId",
        FlurryVideoUnitId="FlurryVideoUnitId",
        FlurryRewardedVideoUnitId="FlurryVideoUnitId",
        FlurryInterstitialUnitId="FlurryInterstitialUnitId",
        FlurryBannerUnitId="FlurryBannerUnitId",
        FacebookBannerUnitId="FacebookBannerUnitId",
        FacebookInterstitialUnitId="FacebookInterstitialUnitId";
    }

    /**
     * tapjoy placements names from service
     */
    public @interface TapJoyPlacements {
        /**
         * Placements tied to app and activity lifecycle events: activation, launch, resume, pause
         * and close.
         */
        String
                ACTIVATION_OPEN="activation_open",
                APP_CLOSE="app_close",
                APP_LAUNCH="app_launch",
                APP_RESUME="app_resume",
                ACTIVITY_PAUSE="activity_pause";
        /**
         * Placements for the purchase flow: start, completion and abandonment.
         */
        String
                PURCHASE="purchase",
                PURCHASE_DONE="purchase_done",
                PURCHASE_ABANDON="purchase_abandon";
        /**
         * Wall placements. The two earn-wall values are shortened to "ewall_video" and
         * "ewall_interstitial", not spelled out as in the constant names.
         */
        String
                OWALL="owall",
                EARN_WALL_VIDEO="ewall_video",
                EARN_WALL_INTERSTITIAL="ewall_interstitial";

    }
    /**
     * props names from settings
     */
    @Keep
    public @interface AdsNetworksData {
        /**
         * Carries its own Keep as well as the outer class. Most values are the lowercase form of
         * the constant name, but some are not. HEYZAP_APP_ID reads "heyzapp_pub_id", and
         * CROSS_CHANNEL_API_KEY and MDOTM_APP_KEY both read "mdotm_api_key", so they resolve to
         * the same setting.
         */
        String
                MOBFOX_HASH="mobfox_app_hash",
                MOBFOX_ID="mobfox_app_id",
                TAPJOY_KEY="tapjoy_key",
                FLURRY_KEY="flurry_key",
                HEYZAP_APP_ID="heyzapp_pub_id",
                AOL_SITE_ID="aol_site_id",
                FB_APP_ID="fb_app_id",

                ADMOB_APP_ID="admob_app_id",
                START_APP_ID="start_app_id",
                APPODEAL_APP_KEY="appodeal_app_key",
                ADCOLONY_APP_ID="adcolony_app_id",
                CHARTBOOST_APP_ID="chartboost_app_id",
                CHARTBOOST_APP_SIG="chartboost_app_sig",
                CROSS_CHANNEL_API_KEY="mdotm_api_key",
                VUNGLE_APP_ID="vungle_app_id",
                UNITY_APP_ID="unity_app_id",
                INMOBI_ACCOUNT_ID="inmobi_account_id",
                NATIVEX_APP_ID="nativex_app_id",
                REVMOB_APP_ID="revmob_app_id",
                MDOTM_APP_KEY="mdotm_api_key",
                APPLOVIN_SDK_KEY="applovin_sdk_key",
                PERSONALY_HASH="personaly_hash",
                FYBER_APP_ID="fyber_app_id",
                FYBER_APP_TOKEN="fyber_app_token",
                ADTAPSY_APP_ID="adtapsy_app_id",
                LEADBOLT_API_KEY="leadbolt_api_key",
                AIRPUSH_APP_ID="airpush_app_id",
                AIRPUSH_API_KEY="airpush_api_key",
                SMAATO_PUBLISHER_ID="smaato_publisher_id";

    }


}
