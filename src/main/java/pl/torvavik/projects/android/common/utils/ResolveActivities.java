/*
 * Turns a list of ResolveInfo entries into a list of caller-chosen objects through an
 * IOnResolveApp callback, and checks whether such a list holds a given entry. The launcher and
 * home variants only query those activities from the Context through UtilsActivitiesBase and hand
 * the result to resolveActivitiesTo, which does all the mapping.
 */
package pl.torvavik.projects.android.common.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;

@Keep
public class ResolveActivities {


    @Keep
    public static <T> List<T> resolveLauncherActivitiesTo(Context c, IOnResolveApp<T> onResolveApp) {
        List<ResolveInfo> availableActivities = UtilsActivitiesBase.queryActivitiesLauncher(c);
        return resolveActivitiesTo(availableActivities,onResolveApp);
    }
    @Keep
    public static <T> List<T> resolveHomeActivitiesTo(Context c, IOnResolveApp<T> onResolveApp) {
        List<ResolveInfo> availableActivities = UtilsActivitiesBase.queryActivitiesHome(c);
        return resolveActivitiesTo(availableActivities,onResolveApp);
    }



    /**
     * Returns null, not an empty list, when UtilsArrays.nonEmpty rejects the input. Entries are
     * dropped when the callback is null or returns null, so three activities with one rejected
     * give a list of two, and a null callback gives an empty but non-null list.
     */
    @Keep
    public static <T> List<T> resolveActivitiesTo(List<ResolveInfo> availableActivities, IOnResolveApp<T> onResolveApp) {

        List<T> apps = null;

        if(UtilsArrays.nonEmpty(availableActivities)) {
            apps = new ArrayList<>();
            for (ResolveInfo ri : availableActivities) {
                T app = null;
                if (UtilsObjects.nonNull(onResolveApp)) {
                    app = onResolveApp.resolveTo(ri);
                }
                if (UtilsObjects.nonNull(app)) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    /**
     * A null list is passed on as a null array, so the null case is decided by
     * ArraysManipulation.contains.
     */
    public static boolean contains(List<ResolveInfo> availableActivities, ResolveInfo contains) {
        return ArraysManipulation.contains(UtilsObjects.nonNull(availableActivities)
                ? availableActivities.toArray(new ResolveInfo[0])
                : null,contains);
    }

}
