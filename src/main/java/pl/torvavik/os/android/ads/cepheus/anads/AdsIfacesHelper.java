/*
 * Static, null-tolerant lookups that walk from an ISettings to its AdsInterfaces, then to its
 * AnAdsDelegate, then to a per-network property. Each hop returns null when the previous one is
 * null, so callers need no checks of their own. The ISettings and AdsInterfaces overloads differ
 * only in where the walk starts. @Keep stops the code shrinker from removing or renaming these
 * entry points.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

import pl.torvavik.os.settings.ISettings;

@Keep
public class AdsIfacesHelper {

    @Keep
    public static AdsInterfaces getAdsInterface(ISettings iSettings){
        return iSettings != null ? iSettings.getAdsInterface() : null;
    }
    @Keep
    public static AnAdsDelegate getAdsInterfaceDelegate(ISettings iSettings){
        AdsInterfaces adsInterfaces = getAdsInterface(iSettings);
        return getAdsInterfaceDelegate(adsInterfaces);
    }

    @Keep
    public static AnAdsDelegate getAdsInterfaceDelegate(AdsInterfaces adsInterfaces){
        return adsInterfaces != null ? adsInterfaces.getDelegateSafe() : null;
    }

    @Keep
    public static String getAdsInterfaceDelegatePropertyStr(ISettings iSettings, String netName, String propName){
        return getAdsInterfaceDelegateProperty(iSettings, netName, propName,String.class);
    }

    @Keep
    public static String getAdsInterfaceDelegatePropertyStr(AdsInterfaces adsInterfaces, String netName, String propName){
        return getAdsInterfaceDelegateProperty(adsInterfaces, netName, propName,String.class);
    }

    @Keep
    public static <R> R getAdsInterfaceDelegateProperty(AdsInterfaces adsInterfaces, String netName, String propName,Class<R> forClass){
        AnAdsDelegate anAdsDelegate = getAdsInterfaceDelegate(adsInterfaces);
        // This method only guards against a missing delegate; for a present one, the delegate
        // alone decides what netName, propName and the requested class yield. The ISettings
        // overload repeats this body, so both behave the same.
        return anAdsDelegate != null ? anAdsDelegate.getMpuPropertyIAN(netName,propName,forClass) : null;
    }

    @Keep
    public static <R> R getAdsInterfaceDelegateProperty(ISettings iSettings, String netName, String propName,Class<R> forClass){
        AnAdsDelegate anAdsDelegate = getAdsInterfaceDelegate(iSettings);
        return anAdsDelegate != null ? anAdsDelegate.getMpuPropertyIAN(netName,propName,forClass) : null;
    }

    @Keep
    public static Object getAdsInterfaceDelegateProperty(ISettings iSettings, String netName, String propName){
        return getAdsInterfaceDelegateProperty(iSettings, netName, propName,Object.class);
    }

    @Keep
    public static Object getAdsInterfaceDelegateProperty(AdsInterfaces adsInterfaces, String netName, String propName){
        return getAdsInterfaceDelegateProperty(adsInterfaces, netName, propName,Object.class);
    }

    @Keep
    public static String[] getAdsInterfaceNetNamesOrEmpty(ISettings iSettings){
        String[] adsInterfaceNetNamesOrNull = getAdsInterfaceNetNamesOrNull(iSettings);
        // Turns a missing network list into a fresh zero-length array so callers can loop without
        // a null check; a null ISettings, a null AdsInterfaces and a null list all end here.
        return adsInterfaceNetNamesOrNull != null ? adsInterfaceNetNamesOrNull : new String[0];
    }

    @Keep
    public static String[] getAdsInterfaceNetNamesOrNull(ISettings iSettings){
        AdsInterfaces adsInterfaces = getAdsInterface(iSettings);
        return adsInterfaces != null ? adsInterfaces.getSdkAdNetworkList() : null;
    }

    @Keep
    public static final String getTappxIdFromAdsIface(ISettings iSettings){
        // Reads "pkg_tappx_id" under the AdMob network name, the one name AnAdsDelegate's
        // getMpuPropertyIAN resolves; a null at any hop gives null.
        return AdsIfacesHelper
                .getAdsInterfaceDelegatePropertyStr(
                        iSettings,
                        AdsInterfaces.NetworkNames.ADMOB,
                        "pkg_tappx_id");
    }
}
