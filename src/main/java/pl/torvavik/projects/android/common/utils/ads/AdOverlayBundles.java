/*
 * Reads ad overlay data from a Bundle under one key string shared by all the methods. The public
 * path gets the stored object from UtilsBundle's map view of the bundle. getAdsOverlaySuperClass
 * takes that object's superclass, which UtilsTappx compares with a class name. The private paths
 * fetch the entry as a Parcelable, optionally after setting AdOverlayInfoParcel's class loader,
 * and cast it, or read the bundle's mParcelledData field by reflection.
 */
package pl.torvavik.projects.android.common.utils.ads;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;

import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;

public class AdOverlayBundles {

    static public final String AD_OVERLAY_INTERFACE = "com.google.android.gms.ads.internal.overlay.client.IAdOverlay";

    /**
     * Uses the same key twice: once to get the nested map from the bundle, then again to look up
     * the object in that map.
     */
    public static Object getAdsOverlayParcelMapRef(Bundle bundle) {
        Map<String, Object> bundleMap = UtilsBundle.getBundleMapBundleMap(bundle, "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
        return UtilsMaps.getMapObject(bundleMap, "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
    }

    protected static Class getAdsOverlaySuperClass(Bundle bundle) {
        Object aOrParcel = getAdsOverlayParcelMapRef(bundle);
        return UtilsClassesBase.getObjectClassSuperClass(aOrParcel);
    }

    /**
     * Returns null unless assignOnName is true and the Parcelable's class has the same name as
     * AdOverlayInfoParcel or is assignable to it. Any exception is printed and also gives null.
     */
    private static AdOverlayInfoParcel getAdOverlayParcel(Bundle bundle, boolean setClassLoader, boolean assignOnName) {
        Parcelable aoParcelable;
        AdOverlayInfoParcel aoParcel = null;
        try {
            if ((aoParcelable = getAdOverlayParcelable(bundle, setClassLoader)) != null)
                if ((assignOnName && AdOverlayInfoParcel.class.getName().equals(aoParcelable.getClass().getName()))
                        || (assignOnName && AdOverlayInfoParcel.class.isAssignableFrom(aoParcelable.getClass()))) {
                    aoParcel = (AdOverlayInfoParcel) aoParcelable;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aoParcel;
    }

    /**
     * The class loader is set before getParcelable so unparceling can resolve AdOverlayInfoParcel.
     * Failures are printed and give null.
     */
    private static Parcelable getAdOverlayParcelable(Bundle bundle, boolean setClassLoader) {
        Parcelable aoParcelable = null;
        try {
            Bundle bb = UtilsBundle.getBundle(bundle, "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
            if (setClassLoader)
                UtilsBundle.setClassLoader(bb, AdOverlayInfoParcel.class.getClassLoader());
            aoParcelable = UtilsBundle.getParcelable(bb, "com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aoParcelable;
    }

    /**
     * Reads the bundle's raw parcel field by reflection and casts it to Parcel.
     */
    private static Parcel getAdsOverlayParcelRef(Bundle bundle) {
        return (Parcel) ReflectionsBase.getFromClassObjectRecursiveUnchecked(bundle, "mParcelledData");
    }
}
