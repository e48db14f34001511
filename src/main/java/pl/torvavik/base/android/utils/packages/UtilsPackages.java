package pl.torvavik.base.android.utils.packages;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * Utils package manager utils
 */
@Keep
public class UtilsPackages {

    private static final int CMP_STATE_UNKNOWN = -1;

    /**
     * Matches against the process id; the result is the package list of the first running process
     * with that pid, or null.
     */
    public static String[] checkPackageNamesByPid(Context context, int pid) {
        return getPackageNames(context, pid, true);
    }

    /**
     * Matches against the uid instead. The first process found with that uid decides the result,
     * even when the uid runs several processes.
     */
    public static String[] checkPackageNamesByUid(Context context, int uid) {
        return getPackageNames(context, uid, false);
    }

    /**
     * isPidOrUid selects the field compared: true compares RunningAppProcessInfo.pid, false
     * compares uid. Returns null when the process list is null or empty, or when nothing matches.
     */
    private static String[] getPackageNames(Context context, int pidOrUid,
                                            boolean isPidOrUid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am
                .getRunningAppProcesses();
        if (infos != null && infos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if ((isPidOrUid ? info.pid : info.uid) == pidOrUid) {
                    return info.pkgList;
                }
            }
        }
        return null;
    }

    /**
     * get delete package method and invoke method
     *
     * @param packageManagerClassObj the package manager class obj
     * @param packageName            the package name
     * @param observer               the observer
     * @param userId                 the user id
     * @param flags                  the flags
     * @throws IllegalAccessException    the illegal access exception
     * @throws NoSuchMethodException     the no such method exception
     * @throws InvocationTargetException the invocation target exception
     */
    public static void deletePackage(Object packageManagerClassObj, String packageName,
                                     IBinder observer, int userId,
                                     int flags) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Resolved by name with this exact parameter type list, so a platform whose
        // deletePackageAsUser has a different signature fails with NoSuchMethodException. The
        // second argument is always -1 here and is not taken from the caller.
        UtilsReflections.invokeMethod(true,
                "deletePackageAsUser",
                packageManagerClassObj,
                new Class[]{String.class, int.class, IBinder.class, int.class, int.class},
                new Object[]{packageName, -1,
                        observer, userId,
                        flags});
    }

    /**
     * get package manager for context or null
     *
     * @param context context
     * @return package manager or null
     */
    public static PackageManager getContextPackageManagerOrNull(Context context) {
        // A null context gives null rather than throwing, so the chained getters below can all
        // pass null through.
        return context != null ? context.getPackageManager() : null;
    }

    /**
     * get context package installer, or null if API version below 21
     *
     * @param context context to get package manager
     * @return PackageInstaller object or null
     */
    public static PackageInstaller getContextPackageManagerInstallerOrNull(Context context) {
        PackageManager packageManger = getContextPackageManagerOrNull(context);
        return getPackageManagerInstallerOrNull(packageManger);
    }

    /**
     * get package manager installer, or null if API version below 21
     *
     * @param packageManger package manager to get installer from
     * @return PackageInstaller object or null
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static PackageInstaller getPackageManagerInstallerOrNull(PackageManager packageManger) {
        // The SDK check keeps getPackageInstaller from being called below API 21. @TargetApi only
        // silences lint and does not guard the call.
        return packageManger != null && Build.VERSION.SDK_INT >= 21 ? packageManger.getPackageInstaller() : null;
    }

    /**
     * Gets component enabled setting.
     *
     * @param packageManager the package manager
     * @param componentName  the component name
     * @return the component enabled setting
     */
    @Keep
    public static int getComponentEnabledSetting(PackageManager packageManager,
                                                 ComponentName componentName) {
        // -1 is outside PackageManager's COMPONENT_ENABLED_STATE_* values, which start at 0.
        // Callers can therefore tell "no package manager" apart from a real state.
        return UtilsObjects.nonNull(packageManager)
                ? packageManager.getComponentEnabledSetting(componentName)
                : CMP_STATE_UNKNOWN;
    }

    /**
     * Gets component enabled setting.
     *
     * @param context       the context
     * @param componentName the component name
     * @return the component enabled setting
     */
    @Keep
    public static int getComponentEnabledSetting(Context context,
                                                 ComponentName componentName) {
        // A null context gives a null manager, so this returns CMP_STATE_UNKNOWN.
        PackageManager packageManager = getContextPackageManagerOrNull(context);
        return getComponentEnabledSetting(packageManager, componentName);
    }

}
