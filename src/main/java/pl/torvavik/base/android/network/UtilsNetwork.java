package pl.torvavik.base.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers of the device.
 */
public final class UtilsNetwork {

    private UtilsNetwork() {
    }

    /**
     * @return the device's id, see {@link DeviceIdUtils#getDeviceId(Context)}
     */
    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    /**
     * @return true while a network is connected
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
