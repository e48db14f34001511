/*
 * Decides whether an ad comes from the Tappx network, takes out its creative id and checks it
 * against a caller's list. For ad overlay intents or bundles, isTappx compares the superclass name
 * of the overlay object from AdOverlayBundles with a fixed name, and getCreative reads a string
 * field of that object. For MoPub banners, getCustomEventBannerCreative unwraps the TappxBanner
 * wrapper and walks a fixed chain of reflected fields and first children down to a string. Both
 * paths end in getCreativeFromString, which parses an ampersand-separated string for the creatives
 * parameter.
 */
package pl.torvavik.projects.android.common.utils.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubView;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.projects.android.common.ads.UtilsMoPub;

@Keep
public class UtilsTappx {

    /**
     * Class and field names below are matched as exact strings against the inspected objects, so
     * they must equal those members' names.
     */
    private static final String TAPPX_ADS_OVERLAY_PARCEL_INFO_CLASS = "pr";

    private static final String TAPPX_CREATIVES_PARCEL_INFO_FIELD = "n";
    private static final String TAPPX_CREATIVES_PREFIX = "creatives=";



    /**
     * Typed as Object, but only compared by equalsNonNulls with a class name string.
     */
    private static final Object TAPPX_WRAPPER_EVENT_BANNER_CLASS = "com.mopub.mobileads.TappxBanner";
    private static final String TAPPX_WRAPPER_EVENT_FIELD = "_customEventBanner";
    private static final String TAPPX_CREATIVES_1_FIELD = "a";
    private static final String TAPPX_CREATIVES_2_FIELD = "mChildren";
    private static final String TAPPX_CREATIVES_3_FIELD = "mChildren";
    private static final String TAPPX_CREATIVES_4_FIELD = "a";
    private static final String TAPPX_CREATIVES_5_FIELD = "d";

    /**
     * Both isTappx overloads are synchronized static, so they lock on the class. The intent's
     * extras are copied, or null, before checking.
     */
    @Keep
    public synchronized static boolean isTappx(Intent aInt) {
        Bundle extras = UtilsIntent.getExtrasCopyOrNull(aInt);
        return isTappx(extras);
    }

    @Keep
    public synchronized static boolean isTappx(Bundle bundle) {
        Class aSuperClass = AdOverlayBundles.getAdsOverlaySuperClass(bundle);
        String className = UtilsClassesBase.getName(aSuperClass);
        return TAPPX_ADS_OVERLAY_PARCEL_INFO_CLASS.equals(className);
    }

    @Keep
    public static String getCreativeFrom(Object aOrNParcel) {
        String n = ReflectionsBase.getFromClassObjectForRecursively(aOrNParcel,TAPPX_CREATIVES_PARCEL_INFO_FIELD, String.class);
        return getCreativeFromString(n);
    }

    /**
     * Splits on '&' and uses only the first parameter for which containsLowerCase finds the
     * prefix. That parameter is split on '=' and part 1 is returned. For example,
     * "a=1&creatives=XYZ&b=2" gives "XYZ". A match with no part after '=' returns null without
     * looking at later parameters.
     */
    @Keep
    public static String getCreativeFromString(String aOrN) {
        String[] params = (UtilsObjects.nonNull(aOrN)) ? UtilsManipulation.split(aOrN, AsciiStrings.STRING_AMPERSAND) : null;
        if (params!=null) {
            for (final String param : params) {
                if (UtilsManipulation.containsLowerCase(param,TAPPX_CREATIVES_PREFIX))
                {
                    String[] cParts = UtilsManipulation.split(param,AsciiStrings.STRING_EQUAL);
                    return UtilsArrays.lengthOrNegative(cParts) > 1
                            ? cParts[1]
                            : null;
                }
            }
        }
        return null;
    }

    @Keep
    public static String getCreative(Intent intent) {
        return getCreative(UtilsIntent.getExtrasCopyOrNull(intent));
    }

    /**
     * A null bundle, or no overlay object in it, gives null.
     */
    @Keep
    public static String getCreative(Bundle bundle) {
        Object aOrNParcel = bundle != null ? AdOverlayBundles.getAdsOverlayParcelMapRef(bundle) : null;
        return aOrNParcel!=null ? getCreativeFrom(aOrNParcel) : null;
    }

    @Keep
    public static boolean isInCreatives(String[] creatives,String creative) {
        return ArraysManipulation.contains(creatives,creative);
    }

    /**
     * With && the creative is read only when the intent is Tappx, so a non-Tappx intent is false
     * whatever the list holds.
     */
    @Keep
    public static boolean isCreative(String[] creatives, Intent intent) {
        boolean tappx = isTappx(intent);
        return tappx && isInCreatives(creatives,getCreative(intent));
    }

    @Keep
    public static boolean isCreative(String[] creatives, Bundle bundle0) {
        boolean tappx = isTappx(bundle0);
        return tappx && isInCreatives(creatives,getCreative(bundle0));
    }

    /**
     * get creative from a custom event banner, unwrapping TappxBanner first
     * @param customEventBanner TappxBanner or other custom event banner
     * @return creative id or null
     */
    @Keep
    public static String getCustomEventBannerCreative(CustomEventBanner customEventBanner) {
        String innerBannerClassName = UtilsClassesBase.getObjectClassName(customEventBanner);
        // Unwraps only when the class name equals the TappxBanner string; any other banner is
        // inspected as it is.
        Object customEventBannerWrappedSafe =
                UtilsObjects.equalsNonNulls(innerBannerClassName, TAPPX_WRAPPER_EVENT_BANNER_CLASS)
                ? ReflectionsBase.getFromClassObjectRecursivelyAsObject(customEventBanner,TAPPX_WRAPPER_EVENT_FIELD)
                : customEventBanner;
        // The chain is field a, then element 0 of its mChildren, then element 0 of that one's
        // mChildren, then field a, then the string field d. Each step takes the previous result as
        // input.
        Object mWebView = ReflectionsBase.getFromClassObjectRecursivelyAsObject(customEventBannerWrappedSafe,TAPPX_CREATIVES_1_FIELD);
        Object[] mChildren = ReflectionsBase.getFromClassObjectForRecursively((mWebView), TAPPX_CREATIVES_2_FIELD, Object[].class);
        Object mWebViewChild = UtilsArrays.getAtSafe(mChildren, 0,Object.class);
        Object[] mChildrenb = ReflectionsBase.getFromClassObjectForRecursively((mWebViewChild), TAPPX_CREATIVES_3_FIELD, Object[].class);
        Object mSSC = ReflectionsBase.getFromClassObjectRecursivelyAsObject(
                UtilsArrays.getAtSafe(mChildrenb, 0,Object.class),TAPPX_CREATIVES_4_FIELD);
        String dString =  ReflectionsBase.getFromClassObjectForRecursively((mSSC), TAPPX_CREATIVES_5_FIELD, String.class);
        return getCreativeFromString(dString);
    }

    @Keep
    public static String getCreativeFromMopubView(Object nativeOrBanners) {
        MoPubView mMopubView = UtilsObjects.aS(nativeOrBanners, MoPubView.class);
        CustomEventBanner customEventBanner = UtilsMoPub.getCustomEventBannerFromMoPubView(mMopubView);
        return getCustomEventBannerCreative(customEventBanner);
    }

    /**
     * onEmptyOrNull is returned when no creative can be read or it is empty; otherwise the result
     * is membership in tappxIdsSkip.
     */
    @Keep
    public static boolean isCreative(String[] tappxIdsSkip, Object nativeOrBannerInstance,boolean onEmptyOrNull) {
        String tapCreative = getCreativeFromMopubView(nativeOrBannerInstance);
        return !UtilsManipulation.nullOrEmpty(tapCreative) ? isInCreatives(tappxIdsSkip, tapCreative) : onEmptyOrNull;
    }
    /**
     * Calls isCreative with true for the unreadable case. So with the name "Tappx" and a non-empty
     * list, an unreadable creative makes isCreative true and this method false, just like a listed
     * creative.
     */
    @Keep
    public static boolean isNotTappxOrNotCreative(String netName, String[] tappxIds, Object nativeOrBannerInstance) {
        return !isNetNameTappx(netName) || UtilsArrays.nullOrEmpty(tappxIds) || !isCreative(tappxIds,nativeOrBannerInstance,true);
    }
    /**
     * Compares with the literal "Tappx" through equalsNonNulls.
     */
    @Keep
    public static boolean isNetNameTappx(String netName) {
        return UtilsObjects.equalsNonNulls("Tappx", netName);
    }
}
