package pl.torvavik.base.android.utils.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Process;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.annotations.IntDef;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.R;

/**
 * permissions utils
 */

public class UtilsPermissions   {

    /**
     * Same values as PackageManager.PERMISSION_DENIED (-1) and PERMISSION_GRANTED (0), so results
     * from PackageManager can be compared to them directly.
     */
    public static final int PERMISSION_DENIED = -1;
    public static final int PERMISSION_GRANTED = 0;

    @IntDef({
            PERMISSION_GRANTED,
            PERMISSION_DENIED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionResult {}

    private static final int PROTECTION_LEVEL_UNKNOWN = -1;

    /**
     * Placeholder in getHumanReadable for permissions without a string resource. Callers must
     * check for it before resolving the value as a resource id.
     */
    public static final int UNKNOWN = -1;


    public static boolean checkHasPermission(Context context, String perm) {
        // Checks this process's own pid and uid. The context must not be null.
        boolean okByContextCheck =
                context.checkPermission(perm, Process.myPid(), Process.myUid())
                        == PackageManager.PERMISSION_GRANTED;

        return okByContextCheck;
    }
    /**
     * Asks permissions.
     *
     * @param permissionsCallback the permissions callback
     * @param activity            the activity
     * @param permissions         the permissions
     */
    public static void askPermissions(IOnRequestPermissions activity, @NonNull String [] permissions, IOnRequestPermissions.IOnRequestPermissionsCallback permissionsCallback)
    {
        // A null activity or a null or empty list requests nothing, and the callback is never
        // invoked in that case.
        if(activity != null && permissions != null && permissions.length > 0) {
            activity.requestPermissionWithCallback(permissionsCallback,permissions);
        }
    }

    /**
     * Ask permission.
     *
     * @param activity            the activity
     * @param permission          the permission
     * @param permissionsCallback the permissions callback
     */
    public static void askPermission(IOnRequestPermissions activity, @NonNull String permission, IOnRequestPermissions.IOnRequestPermissionsCallback permissionsCallback)
    {
        askPermissions(activity, new String[]{permission},permissionsCallback);
    }

    /**
     * Gets context permissions.
     *
     * @param context              the context
     * @param listOfPermission     the list of permission
     * @return the context permissions
     */
    @NonNull
    public static int[] getContextPermissions (Context context, @NonNull String[] listOfPermission)
    {
        // One result per requested name, in the same order. A null list gives an empty array.
        int [] output = new int[listOfPermission != null ? listOfPermission.length : 0];
        if(context != null) {
            PackageManager packageManager = UtilsPackages.getContextPackageManagerOrNull(context);
            String contextPackageName = UtilsContext.getContextPackageName(context);
            for (int i = 0; i < output.length; i++) {
                String currentPermission = listOfPermission[i];
                output[i] = packageManager.checkPermission(currentPermission,contextPackageName);
            }
        } else {
            // Without a context every entry becomes -1, which equals PERMISSION_DENIED, so
            // getDeniedNames reports every name as missing.
            Arrays.fill(output,-1);
        }
        return output;
    }

    /**
     * Ask missing permissions boolean.
     *
     * @param context             the context
     * @param askedPermissions    the asked permissions
     * @param permissionsCallback the permissions callback
     * @return the boolean
     */
    public static boolean askMissingPermissions(Context context, @NonNull String[] askedPermissions, IOnRequestPermissions.IOnRequestPermissionsCallback permissionsCallback)
    {
        // With a null context or a null list the denied list is empty, not null. See
        // getContextPermissions.
        String [] deniedList = getMissingPermissions(context, askedPermissions);
        boolean result = false;
        if(context != null && IOnRequestPermissions.class.isAssignableFrom(context.getClass())) {
            askPermissions((IOnRequestPermissions)context, deniedList, permissionsCallback);
            // True means the context can take requests, not that anything was asked. With nothing
            // missing, askPermissions gets an empty list and does nothing.
            result = true;
        }
        return result;
    }

    /**
     * Gets missing dangerous permissions.
     *
     * @param context          the context
     * @param listOfPermission the list of permission
     * @return the missing dangerous permissions
     */
    public static String[] getMissingDangerousPermissions(Context context, String[] listOfPermission)
    {
        String [] dangerousOnly = getOnlyDangerous(context, listOfPermission);
        return getMissingPermissions(context, dangerousOnly);
    }

    /**
     * Gets missing non dangerous permissions.
     *
     * @param context          the context
     * @param listOfPermission the list of permission
     * @return the missing non dangerous permissions
     */
    public static String[] getMissingNonDangerousPermissions(Context context, String[] listOfPermission)
    {
        String [] nonDangerousOnly = getOnlyNonDangerous(context, listOfPermission);
        return getMissingPermissions(context, nonDangerousOnly);
    }

    /**
     * Gets missing permissions.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the missing permissions
     */
    @NonNull
    public static String[] getMissingPermissions(Context context, String[] askedPermissions)
    {
        // A null name list gives an empty result, because both arrays are then empty.
        int [] checkedPermissions = getContextPermissions(context, askedPermissions);
        return getDeniedNames(checkedPermissions, askedPermissions);
    }

    /**
     * Gets only non dangerous.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the only non dangerous
     */
    public static String[] getOnlyNonDangerous(Context context, String[] askedPermissions)
    {
        return getPermissionByProtectionLevel(context, askedPermissions, PermissionInfo.PROTECTION_NORMAL);
    }

    /**
     * Gets only dangerous.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the only dangerous
     */
    public static String[] getOnlyDangerous(Context context, String[] askedPermissions)
    {
        return getPermissionByProtectionLevel(context, askedPermissions, PermissionInfo.PROTECTION_DANGEROUS);
    }

    /**
     * Gets permission by protection level.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @param protectionLevel  the protection level
     * @return the permission by protection level
     */
    public static String[] getPermissionByProtectionLevel(Context context, String[] askedPermissions, int protectionLevel)
    {
        List<String> permissionListByProtectionLevel = new ArrayList<>();
        // Levels come back in the same order as the names, and index keeps the two arrays aligned.
        int [] permissionsProtectionLevels  = getPermissionsProtectionLevels(context, askedPermissions);
        int index = 0;
        for(int protectionLevelOfPermission : permissionsProtectionLevels) {
            String askedPermission = askedPermissions[index++];
            // The level matches as a whole value, or by its base part with PROTECTION_FLAG_*
            // bits masked off. Names with level -1 never match.
            if(protectionLevelOfPermission == protectionLevel
                    || (protectionLevelOfPermission != PROTECTION_LEVEL_UNKNOWN
                    && (protectionLevelOfPermission & PermissionInfo.PROTECTION_MASK_BASE) == protectionLevel)) {
                if (checkNotDepreciated(askedPermission)) {
                    permissionListByProtectionLevel.add(askedPermission);
                }
            }
        }
        return permissionListByProtectionLevel.toArray(new String[permissionListByProtectionLevel.size()]);
    }

    private static boolean checkNotDepreciated(String askedPermission) {
        boolean result = true;
        // Only GET_TASKS is dropped, and only on API 21 and later. Every other name passes.
        switch (askedPermission) {
            case Manifest.permission.GET_TASKS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // since SDK 21 doesn't work;
                    result = false;
                }
                break;
        }
        return result;
    }

    /**
     * Has all dangerous permissions except rps.
     *
     * @param context             the context
     * @param askedPermissions    the asked permissions
     * @param permissionsCallback the permissions callback
     * @return the boolean
     */
    public static boolean hasAllDangerousPermissionsExceptRPSorAW(Context context, String[] askedPermissions, IOnRequestPermissions.IOnRequestPermissionsCallback permissionsCallback)
    {
        String [] missingPermission = getMissingDangerousPermissions(context, askedPermissions);
        try {
            // True also when nothing is missing: the empty list gives 0 matches and 0 == 0.
            return hasOnlyReadPhoneStateOrSystemAlert(missingPermission);
        } finally {
            // Runs in finally, so the callback is invoked after the result is computed, and also
            // if the check throws.
            if(permissionsCallback != null) {
                permissionsCallback.onRequestPermissionsResult(askedPermissions, missingPermission);
            }
        }
    }

    /**
     * Is only READ_PHONE_STATE or SYSTEM_ALERT_WINDOW in the list
     *
     * @param mp list of permissions
     * @return true if the list holds only these permissions
     */
    public static boolean hasOnlyReadPhoneStateOrSystemAlert (String[] mp)
    {
        return areOnlyInList(mp, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * Is only READ_PHONE_STATE
     *
     * @param mp list of permissions
     * @return true if the list holds only this permission
     */
    public static boolean hasOnlyReadPhoneState(String[] mp)
    {
        return isOnlyInList(mp, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Is only system alert window
     *
     * @param mp list of permissions
     * @return true if the list holds only this permission
     */
    public static boolean hasOnlySystemAlert(String[] mp)
    {
        return isOnlyInList(mp, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    private static boolean areOnlyInList(String[] list, String... perm)
    {
        // Counts matches rather than distinct names. Example: list {A, A} with allowed {A} gives 2
        // == 2, true. Allowed {A, A} against list {A} gives 2 != 1, false.
        return (list != null && perm != null && inList(list, perm).length == list.length);
    }
    private static boolean isOnlyInList(String[] list, String perm)
    {
        return (list != null && inList(list, perm).length == list.length);
    }
    private static boolean isInList(String[] list, String perm)
    {
        // Exactly one match is required, so a list holding the name twice gives false.
        return inList(list,perm).length == 1;
    }
    private static String[] inList(String[] list, String... perm)
    {
        // One entry per (list item, allowed name) pair that is equal, so duplicates in either
        // array add extra entries.
        List<String> permBooleans = new ArrayList<>();
        if(list != null && list.length > 0 && perm != null) {
            for(String lp : list) {
                for(String p : perm) {
                    if(p.equals(lp)){
                        permBooleans.add(p);
                    }
                }
            }
        }
        return permBooleans.toArray(new String[permBooleans.size()]);
    }

    /**
     * Has all non dangerous permissions.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the boolean
     */
    public static boolean hasAllNonDangerousPermissions(Context context, String[] askedPermissions)
    {
        String [] missingPermission = getMissingNonDangerousPermissions(context, askedPermissions);
        return missingPermission.length == 0;
    }

    /**
     * Has all permissions.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the boolean
     */
    public static boolean hasAllPermissions(Context context, String[] askedPermissions)
    {
        String [] missingPermission = getMissingPermissions(context, askedPermissions);
        return missingPermission.length == 0;
    }

    /**
     * checks if context has permission
     * @param context to check permission
     * @param askedPermission asked permission
     * @return true if has permission
     */
    public static boolean hasPermission(Context context, String askedPermission)
    {
        String [] missingPermission = getMissingPermissions(context, new String[]{askedPermission});
        return missingPermission.length == 0;
    }

    /**
     * Has any permissions boolean.
     *
     * @param context          the context
     * @param askedPermissions the asked permissions
     * @return the boolean
     */
    public static boolean hasAnyPermission(Context context, String[] askedPermissions)
    {
        String [] missingPermission = getMissingPermissions(context, askedPermissions);
        // True when nothing is missing or when fewer are missing than asked. Example: 3 asked and
        // 2 missing gives true, 3 missing gives false. An empty request gives true.
        boolean hasAnyPermission = missingPermission.length == 0 || missingPermission.length != askedPermissions.length;
        return hasAnyPermission;
    }

    @NonNull
    public static String[] getDeniedNames(@NonNull int[] results, String[] mPermissions) {
        final List<String> permissionDenied = new ArrayList<>();
        int index = 0;
        for (int result : results) {
            // Only exact PERMISSION_DENIED counts. Results are matched to names by index, so
            // results must not be longer than the name array.
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionDenied.add(mPermissions[index]);
            }
            index++;
        }
        return permissionDenied.toArray(new String[]{});
    }

    /**
     * Permission protection levels int [ ].
     *
     * @param context             context
     * @param permissionList list of permission names
     * @return the int [ ]
     */
    @NonNull
    public static int [] getPermissionsProtectionLevels(Context context, @NonNull String[] permissionList)
    {
        int [] levels = new int[permissionList.length];
        PackageManager pManager = UtilsPackages.getContextPackageManagerOrNull(context);
        int index = 0;
        for(String permission : permissionList){
            try {
                // Only names containing "android.permission." are looked up. Other names, and
                // platform names the system does not know, get -1.
                if (permission.contains("android.permission.")){
                    PermissionInfo permInfo = pManager.getPermissionInfo(permission,PackageManager.GET_META_DATA);
                    // A null PermissionInfo also gives -1, since PERMISSION_DENIED is -1.
                    levels[index++] = permInfo != null ? permInfo.protectionLevel : PackageManager.PERMISSION_DENIED;
                } else {
                    // unknown
                    levels[index++] = -1;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // unknown
                levels[index++] = -1;
            }
        }
        return levels;
    }

    private String getLPermissionsLevelsReadable(int protectionLevel)
    {
        String description = AsciiStrings.STRING_EMPTY;
        // Exact values only. A level combining a base value with flag bits falls through to
        // "<unknown>".
        switch (protectionLevel)
        {
            case PermissionInfo.PROTECTION_NORMAL: description = "normal"; break;
            case PermissionInfo.PROTECTION_DANGEROUS: description = "dangerous"; break;
            case PermissionInfo.PROTECTION_SIGNATURE: description = "signature"; break;
            case PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM: description = "signatureOrSystem"; break;
            case PermissionInfo.PROTECTION_FLAG_SYSTEM: description = "system"; break;
            default: description = "<unknown>";
        }
        return description;
    }

    /**
     * Request permissions.
     *
     * @param permissions the permissions
     * @param mRequestCode the request code
     */
    public final void requestPermissions(@NonNull String[] permissions, int mRequestCode) {
    }


    public static List<Integer> getHumanReadable(String[] permissions) {
        List<Integer> readable = new ArrayList<>();
        // Produces one entry per input, in order. Both location permissions map to the same string
        // resource, and every other name maps to UNKNOWN.
        for (String p : permissions) {
            switch (p) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION: {
                    readable.add(R.string.permission_name_location);
                    break;
                }
                default: {
                    readable.add(UNKNOWN);
                }
            }
        }
        return readable;
    }

}
