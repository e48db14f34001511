package pl.torvavik.os.android.google;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services (GSF) availability checks.
 */
@Keep
public class GoogleServicesUtils {

    /**
     * The ConnectionResult code of Google Play services on this device; SERVICE_MISSING when the
     * check itself fails or the context is null.
     */
    @Keep
    public static int getGSFStatus(Context context) {
        try {
            return context != null ? GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    : ConnectionResult.SERVICE_MISSING;
        } catch (Exception e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    @Keep
    public static boolean isGSFAvailable(Context context) {
        return getGSFStatus(context) == ConnectionResult.SUCCESS;
    }

    /**
     * A line naming the Google Play services state, e.g. "Google Play services: SUCCESS".
     */
    @Keep
    public static String getGSFStatusString(Context context) {
        int status = getGSFStatus(context);
        return "Google Play services: " + GoogleApiAvailability.getInstance().getErrorString(status);
    }
}
