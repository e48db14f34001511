/*
 * Decides whether a package is the configured ecoins launcher by comparing it with package names
 * read from settings, in a beta and a non-beta variant. It also reads launcher booleans from
 * settings groups 110 and 111. For package categories, it builds link lookups from already loaded
 * links, or downloads a category's link list from a fixed URL with the category added as a query
 * pair. The Context overload takes the running app's package name and then uses the same
 * comparison as the other overloads.
 */
package pl.torvavik.projects.android.common.tor.activities.fragments.settings;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.network.links.ILinks;
import pl.torvavik.base.common.network.links.LinksHelper;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.IDataFilter;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs.PkgEcoins;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;

@Keep
public class EcoinsLauncherHelper {

    private static final String CATEGORY_KEY = "category";

    private static final String SEL_PKG_CATEGORY_LINKS_URL =  URLS.ITPDH_URL;

    @Keep
    public static boolean isEcoinsLauncher(Context con, ISettings seo) {
        String pkg = UtilsContext.getContextPackageName(con);
        return isEcoinsLauncher(seo,pkg);
    }

    @Keep
    public static boolean isEcoinsLauncher(ISettings seo,String pkg) {
        // The non-beta name is checked first, and the beta check runs only when that fails. The
        // result is true if either name matches.
        return
                isEcoinsNonBetaLauncher(seo,pkg) || isEcoinsBetaLauncher(seo,pkg);
    }

    @Keep
    public static boolean isEcoinsBetaLauncher(ISettings seo,String pkg) {
        return isEcoinsLauncher(seo,pkg,true);
    }

    @Keep
    public static boolean isEcoinsNonBetaLauncher(ISettings seo,String pkg) {
        return isEcoinsLauncher(seo,pkg,false);
    }

    /**
     * czy obecna aplikacja jest skonfigurowana
     * jako launcher danego typu
     * @param seo obiekt settings
     * @param pkg nazwa pakietu aplikacji
     * @param beta czy launcher beta
     * @return czy jest jako launcher
     */
    @Keep
    public static boolean isEcoinsLauncher(ISettings seo,String pkg, boolean beta) {
        // The beta flag picks which settings key holds the expected package name. The stored name
        // is then compared with the given one.
        String ecoinsPkg = getEcoinsLauncherPkg(seo,beta);
        return UtilsObjects.equalsNonNulls(ecoinsPkg,pkg);
    }

    @Keep
    private static String getEcoinsLauncherPkg(ISettings seo,boolean beta) {
        return PkgEcoins.acquirePkgName(seo,
                beta ? EcoinsAppConst.Key.ECOINS_LAUNCHER_BETA_PKG_NAME : EcoinsAppConst.Key.ECOINS_LAUNCHER_PKG_NAME);
    }

    public static boolean getBooleanEcoinsLauncher(Context c,ISettings seo,int pref_keyId,boolean dv) {
        // This reads the same kind of boolean as the group 111 reader below, but from group 110,
        // so each key resolves per group.
        return UtilsPref.getSettingsBoolean(c,seo, 110,pref_keyId,dv);
    }


    public static boolean getBooleanEcoinsLauncherEcoinsService(Context c,ISettings seo,int pref_keyId,boolean dv) {
        return UtilsPref.getSettingsBoolean(c,seo, 111,pref_keyId,dv);
    }

    @Keep
    public static <T> String[] getILinksCategoryPkgs(ILinks links
            ,@PkgEcoins.Categories int category,IDataFilter<T> iDataFilter) {
        // The lookup key is the prefix with the category number appended; category 3 gives the
        // prefix followed by "3". The section is the simple name of the URLeCoinsLauncher class.
        String categoryKey = URLS.Torvavik.URLeCoinsLauncher.ECOINS_LAUNCH_PKG_CATEGORY_PREFIX+category;
        return LinksHelper.getLinkArr(links, URLS.Torvavik.URLeCoinsLauncher.class.getSimpleName(),categoryKey,iDataFilter);
    }

    @Keep
    public static void downloadEcoinsCategoryLinks(final int category
            ,final URLS.IOnWebLinksObserver onWebLinksObserver) {
        // Adds the encoded pair category=<n> to the base URL. For category 2, that is
        // "category=2". Download results go to the observer.
        final String url = UtilsHttp.joinPairs(SEL_PKG_CATEGORY_LINKS_URL
                , UtilsHttp.getPairEncodedQuiet(CATEGORY_KEY, category));
        URLS.downloadLinks(url,onWebLinksObserver);
    }


}
