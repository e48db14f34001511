package pl.torvavik.projects.android.common.tor.activities;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.annotations.Search;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.os.android.ads.cepheus.anads.AdsIfacesHelper;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.tor.activities.arecord.IARecord;

/**
 * Static helpers of {@link MoPubBaseActivity}: the named activity types, the interstitial
 * activities whose clicks are observed, the click state colours, the time watcher period and the
 * ad records.
 */
@Keep
public final class MoPubActivityHelper {

    private static final String TAG_MAH = "BM.H";

    /**
     * Type of a plain ad activity, the one any other value falls back to.
     */
    @Keep
    @Search(searchFor = ActivityTypeNamed.class)
    public static final int ACTIVITY_TYPE_BASE = 5;

    /**
     * Type of a main (home) ad activity.
     */
    @Keep
    @Search(searchFor = ActivityTypeNamed.class)
    public static final int ACTIVITY_TYPE_MAIN = 10;

    /**
     * Type of a game ad activity.
     */
    @Keep
    @Search(searchFor = ActivityTypeNamed.class)
    public static final int ACTIVITY_TYPE_GAME = 20;

    /**
     * Period of the time watcher when the ads delegate gives none: one check a second.
     */
    @Keep
    public static final long DEFAULT_WATCHER_DISTANCE = 1000L;

    /**
     * The interstitial activities of the ad networks, by class name; the ones present in the
     * process get their clicks observed.
     */
    private static final String[] INTER_CLASS_NAMES = new String[]{
            "com.google.android.gms.ads.AdActivity",
            "com.mopub.mobileads.MoPubActivity",
            "com.mopub.mobileads.MraidActivity",
            "com.mopub.common.MoPubBrowser",
            "com.facebook.ads.AudienceNetworkActivity"
    };

    private MoPubActivityHelper() {
    }

    /**
     * @return true when activityType is one of accepted
     */
    @Keep
    public static boolean isActivityType(int activityType, Integer[] accepted) {
        if (UtilsObjects.nonNull(accepted)) {
            for (Integer type : accepted) {
                if (UtilsObjects.nonNull(type) && type == activityType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The interstitial activity classes found in this process.
     *
     * @return the classes, never null
     */
    @Keep
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity>[] getInterClassMap() {
        List<Class<? extends Activity>> classes = new ArrayList<>();
        for (String name : INTER_CLASS_NAMES) {
            try {
                Class<?> cls = Class.forName(name, false, MoPubActivityHelper.class.getClassLoader());
                if (Activity.class.isAssignableFrom(cls)) {
                    classes.add((Class<? extends Activity>) cls);
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
                // network not linked into this app
            }
        }
        return classes.toArray(new Class[0]);
    }

    /**
     * Period of the time watcher: the AdMob delegate's "mpu_watcher_distance" property when it is
     * a positive number, otherwise the cached period, otherwise the given default, otherwise
     * {@link #DEFAULT_WATCHER_DISTANCE}.
     *
     * @param cached          the period used last time, 0 when none
     * @param context         the context
     * @param settings        the settings holding the ads delegate
     * @param defaultDistance the default period, may be null
     * @return the period in ms
     */
    @Keep
    public static long getWatcherDistance(long cached, Context context, ISettings settings, Long defaultDistance) {
        Object property = AdsIfacesHelper.getAdsInterfaceDelegateProperty(settings, "AdMob", "mpu_watcher_distance");
        long distance = UtilsInt.toInt(property, 0);
        if (distance <= 0) {
            distance = cached > 0 ? cached
                    : (UtilsObjects.nonNull(defaultDistance) && defaultDistance > 0 ? defaultDistance : DEFAULT_WATCHER_DISTANCE);
        }
        return distance;
    }

    /**
     * Background colour of an overall click state: positive for enabled (20), negative for
     * disabled (30), grey when unknown.
     */
    @Keep
    public static int getAdmobClkStateBgColor(int clkState) {
        return getStateColor(clkState, IExtDrawable.DEF_COLOR_POSITIVE, IExtDrawable.DEF_COLOR_NEGATIVE, IExtDrawable.COLOR_GRAY);
    }

    /**
     * Background colour of a unit's local click state, as {@link #getAdmobClkStateBgColor(int)}.
     */
    @Keep
    public static int getAdmobClkStateUnitBgColor(int clkState) {
        return getStateColor(clkState, IExtDrawable.DEF_COLOR_POSITIVE, IExtDrawable.DEF_COLOR_NEGATIVE, IExtDrawable.COLOR_GRAY_LIGHT);
    }

    /**
     * Text colour of a unit's local click state: readable on its background colour.
     */
    @Keep
    public static int getAdmobClkStateUnitTextColor(int clkState) {
        return getStateColor(clkState, android.graphics.Color.BLACK, android.graphics.Color.WHITE, android.graphics.Color.BLACK);
    }

    private static int getStateColor(int clkState, int enabled, int disabled, int unknown) {
        switch (clkState) {
            case Modules.ClkStates.ENABLED:
                return enabled;
            case Modules.ClkStates.DISABLED:
                return disabled;
            default:
                return unknown;
        }
    }

    /**
     * Adds the record's values to the ad request extras.
     *
     * @param extras the extras, nothing happens when null
     * @param record the record, may be null
     */
    @Keep
    public static void pushARecord(Map<String, Object> extras, IARecord record) {
        Map<String, Object> values = UtilsObjects.nonNull(record) ? record.getRecord() : null;
        if (UtilsObjects.nonNull(extras) && UtilsObjects.nonNull(values)) {
            extras.putAll(values);
        }
    }

    /**
     * Logs, with strict debug on, the interstitial activities observed in this process.
     */
    @Keep
    public static void logStrict() {
        if (DLogger.get().isStrictDebugEnabled()) {
            Class<? extends Activity>[] classes = getInterClassMap();
            StringBuilder sb = new StringBuilder();
            for (Class<? extends Activity> cls : classes) {
                sb.append(cls.getName()).append(' ');
            }
            DLogger.get().getRootLogger().info("{}:logStrict() observed interstitial activities: {}", TAG_MAH, sb.toString().trim());
        }
    }
}
