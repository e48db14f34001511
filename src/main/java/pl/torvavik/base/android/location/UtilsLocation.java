package pl.torvavik.base.android.location;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

import java.util.List;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Location, location mode and mock location tools
 */
@Keep
public class UtilsLocation {

    /**
     * Check location access permissions.
     * @param context Context
     * @return
     */
    public static boolean hasLocationPermission(Context context) {
        return checkHoldsLocationPermission(context);
    }

    /**
     * Check any location access permissions.
     * @param context Context
     * @return
     */
    public static boolean hasAnyLocationPermission(Context context) {
        return checkHoldsAnyLocationPermission(context);
    }

    private static final String[] LOCATION_PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    private static boolean holds(Context context, String permission) {
        return context != null && context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true when the fine location permission is held
     */
    public static boolean checkHoldsLocationPermission(Context context) {
        return holds(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @return true when the fine or the coarse location permission is held
     */
    public static boolean checkHoldsAnyLocationPermission(Context context) {
        return holds(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || holds(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The location permissions not held.
     *
     * @param anyIsEnough true to report none missing when one of them is held
     * @return the missing permissions, empty when none
     */
    public static String[] getMissingPermissions(Context context, boolean anyIsEnough) {
        if (anyIsEnough && checkHoldsAnyLocationPermission(context)) {
            return new String[0];
        }
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : LOCATION_PERMISSIONS) {
            if (!holds(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * @return 1 for a location of a mock provider, 0 otherwise (and for null)
     */
    public static int isFromMockProviderMaskToInt(android.location.Location location) {
        if (location == null) {
            return 0;
        }
        boolean mock = Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
        return mock ? 1 : 0;
    }

    /**
     * @return the location manager of the context, or null
     */
    public static android.location.LocationManager getLocationManager(Context context) {
        return context != null
                ? (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    /**
     * @return the enabled location providers, empty when none (or no location manager)
     */
    public static List<String> getAvailableLocationProvider(Context context) {
        android.location.LocationManager lm = getLocationManager(context);
        List<String> providers = lm != null ? lm.getProviders(true) : null;
        return providers != null ? providers : new java.util.ArrayList<String>();
    }

    /**
     * @return of the providers: gps, else network, else the first one; null for none
     */
    public static String getBestProvider(List<String> providers) {
        if (providers == null || providers.isEmpty()) {
            return null;
        }
        if (providers.contains(android.location.LocationManager.GPS_PROVIDER)) {
            return android.location.LocationManager.GPS_PROVIDER;
        }
        if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
            return android.location.LocationManager.NETWORK_PROVIDER;
        }
        return providers.get(0);
    }

    /**
     * These sentinels are negative so they never collide with Settings.Secure.LOCATION_MODE
     * values, which start at 0 (LOCATION_MODE_OFF).
     */
    public static final int LOCATION_MODE_PRE_KK = -88;
    public static final int LOCATION_MODE_UNKNOWN = -99;
    public static final int LOCATION_MODE_OFF = 0;

    /**
     * True only when mock locations are on and this app may supply them; on M and later the first
     * test always passes, so the app op decides alone.
     */
    public static boolean isMockOrAppSet(Context ctx, int pid, String pkg) {
        return isMockLocationEnabled(ctx) && isAppSelectedAsMock(ctx, pid, pkg);
    }

    public static boolean isMockLocationEnabled(Context ctx) {
        // From M the global ALLOW_MOCK_LOCATION setting is not consulted; mocking is granted per
        // app, so this returns true and leaves the decision to isAppSelectedAsMock.
        return  mockRequiresSetupApp() || getMockLocationEnabled(ctx);
    }

    public static boolean getMockLocationEnabled(Context ctx) {
        // Only the exact string "1" counts as enabled.
        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("1");
    }

    public static boolean isAppSelectedAsMock(Context ctx, int pid, String pkg) {
        // Before M there is no per-app selection, so every app counts as selected.
        return !mockRequiresSetupApp() || getOpsAllowMockApp(ctx, pid, pkg);
    }

    @SuppressLint("NewApi")
    @RequiresApi(19)
    protected static boolean getOpsAllowMockApp(Context ctx, int pid, String packageName) {
        // A null manager, from a null context or pre-KitKat, gives false rather than an exception.
        AppOpsManager opsManager = getAppOpsManager(ctx);
        // 0 is AppOpsManager.MODE_ALLOWED; ignored, errored and default modes all count as not
        // allowed.
        return (opsManager != null &&
                opsManager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, pid,packageName) == 0);
    }

    protected static AppOpsManager getAppOpsManager(Context ctx) {
        // AppOpsManager exists only from KitKat.
        return  (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE) : null;
    }

    protected static boolean mockRequiresSetupApp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Check is gps feature available
     *
     * @param ctx context
     * @return
     */
    public static boolean hasGpsFeature(Context ctx) {
        PackageManager mgr = pl.torvavik.base.android.utils.packages.UtilsPackages.getContextPackageManagerOrNull(ctx);
        // Context#getPackageManager can return null :(
        return mgr != null && mgr.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * check has provider passed in param
     *
     * @param providers
     * @param provider
     * @return
     */
    public static boolean hasProvider(List<String> providers, String provider) {
        // A null or empty list gives false without calling contains.
        return UtilsArrays.nonEmpty(providers) && providers.contains(provider);
    }

    /**
     * turnGPSOff sends the same intent, so the intent carries no direction; only this check on the
     * provider list decides whether a broadcast goes out.
     */
    private void turnGPSOn(Context ctx) {
        String provider = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            ctx.sendBroadcast(poke);
        }
    }

    /**
     * This mirrors turnGPSOn and broadcasts only while "gps" is listed.
     */
    private void turnGPSOff(Context ctx) {
        String provider = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (provider.contains("gps")) { //if gps is enabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            ctx.sendBroadcast(poke);
        }
    }

    // checks whether the settings widget receiver is exported so gps can be toggled
    private boolean canToggleGPS(Context ctx) {
        PackageManager pacman = pl.torvavik.base.android.utils.packages.UtilsPackages.getContextPackageManagerOrNull(ctx);
        PackageInfo pacInfo = null;

        try {
            if (pacman != null) {
                pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false; //package not found
        }

        // A null PackageManager leaves pacInfo null and falls through to false.
        if (pacInfo != null) {
            for (ActivityInfo actInfo : pacInfo.receivers) {
                //test if recevier is exported. if so, we can toggle GPS.
                if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
                    return true;
                }
            }
        }

        return false; //default
    }

    /**
     * @return Returns the current location mode, LOCATION_MODE_PRE_KK before KitKat when
     * providers are allowed, or LOCATION_MODE_UNKNOWN
     *
     * @param context
     */
    @Keep
    public static int getLocationMode(Context context)
    {
        // This stays UNKNOWN for a null resolver, a missing KitKat setting, or a pre-KitKat empty
        // provider list.
        int locationSetting = LOCATION_MODE_UNKNOWN;
        ContentResolver res = UtilsContext.getContentResolver(context);
        if(UtilsObjects.nonNull(res)) {
            // check whatever in api 19 ...
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    locationSetting = Settings.Secure.getInt(res, Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                }
            } else {
                String locationProviders =
                        Settings.Secure.getString(res,Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                boolean hasList = UtilsManipulation.nonEmpty(locationProviders);
                if(hasList) {
                    // Before KitKat there is no mode, only the provider list, so any non-empty
                    // list maps to this one sentinel.
                    locationSetting = LOCATION_MODE_PRE_KK;
                }
            }
        }
        return locationSetting;
    }

    @Keep
    public static boolean isLocationModeEnabled(Context context)
    {
        int locationMode = getLocationMode(context);
        // PRE_KK counts as enabled, as does any KitKat mode above OFF.
        return locationMode != LOCATION_MODE_UNKNOWN && locationMode != LOCATION_MODE_OFF;
    }
}
