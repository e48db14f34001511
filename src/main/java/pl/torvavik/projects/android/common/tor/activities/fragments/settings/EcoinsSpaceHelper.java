package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.AnAdsDelegate;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.IDataFilter;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs.PkgEcoins;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Static accessors for the ecoins space: its package and api version (the beta ones in test
 * builds and the beta variant), the itra click limits and AdMob state of the ads delegate, and the
 * package lists the system links name.
 */
@Keep
public class EcoinsSpaceHelper {

    /**
     * @return true for test builds and the beta variant, which use the beta ecoins space
     */
    @Keep
    public static boolean isEcoinsSpaceBeta(Context context) {
        return BaseInstrumentedApp.isTest(context) || BaseInstrumentedApp.isVariant(context, "beta");
    }

    /**
     * The package of the ecoins space this app works with, from the service cache or the settings.
     *
     * @param context  the context
     * @param settings the settings
     * @return the package, null when unknown
     */
    @Keep
    public static String getEcoinsSpaceSettingsPkg(Context context, ISettings settings) {
        return PkgEcoins.acquirePkgName(settings,
                isEcoinsSpaceBeta(context) ? EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME : EcoinsAppConst.Key.ECOINS_SPACE_PKG_NAME);
    }

    /**
     * The api version of the ecoins service this app talks to.
     *
     * @param context the context
     * @return the version, e.g. "1.0"
     */
    @Keep
    public static String getEcoinsServiceApiVersion(Context context) {
        return URLS.getApiVersion(
                isEcoinsSpaceBeta(context) ? EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME : EcoinsAppConst.Key.ECOINS_SPACE_PKG_NAME);
    }

    /**
     * The local click limits of the ads delegate's serving state.
     *
     * @param settings the settings holding the ads delegate
     * @return the limits, null without a delegate or a serving state
     */
    @Keep
    public static Modules.IClkLimit[] getItraLocalClkLimits(ISettings settings) {
        AnAdsDelegate delegate = AdsIfacesHelper.getAdsInterfaceDelegate(settings);
        return UtilsObjects.nonNull(delegate) ? delegate.getLocalClkStateIASS() : null;
    }

    /**
     * @return true when the AdMob network of the default settings' ads delegate is enabled
     */
    @Keep
    public static boolean isMpuAdmobDefaultSettingsEnabled() {
        ISettings settings = Settings.getDefaultNoThrow();
        AnAdsDelegate delegate = UtilsObjects.nonNull(settings) ? AdsIfacesHelper.getAdsInterfaceDelegate(settings) : null;
        return UtilsObjects.nonNull(delegate) && delegate.enabledNetwork("AdMob");
    }

    /**
     * The packages of the apps the ecoins service supports, from the system links.
     *
     * @param iDataFilter the filter, may be null
     * @return the packages, null before the links are downloaded
     */
    @Keep
    @SuppressWarnings("unchecked")
    public static String[] getSupportedAppsILinksPkg(IDataFilter iDataFilter) {
        return URLS.getSystemLinkArr(URLS.Torvavik.URLeCoinsService.class.getSimpleName(),
                URLS.Torvavik.URLeCoinsService.ECOINS_SERVICE_APP_AVAILABLE_PKGS, iDataFilter);
    }

    /**
     * The packages itra serves ads for: those of the AdMob category, or of all categories.
     *
     * @param settings  the settings
     * @param onlyAdmob true for the AdMob category only
     * @return the packages, null before the links are downloaded
     */
    @Keep
    public static String[] getItraMpuAllOrAdmobEnabledPks(ISettings settings, boolean onlyAdmob) {
        return URLS.getSystemLinkArr(URLS.Torvavik.URLeCoinsLauncher.class.getSimpleName(),
                onlyAdmob ? URLS.Torvavik.URLeCoinsLauncher.ECOINS_LAUNCH_PKG_CATEGORY_ADMOB
                        : URLS.Torvavik.URLeCoinsLauncher.ECOINS_LAUNCH_PKG_CATEGORY_ALL);
    }
}
