/*
 * Reduces the device's active network to a short lowercase label for reporting. A single static
 * method asks the connectivity service for the active network and walks one nested conditional:
 * not connected first, then Wi-Fi, then mobile with its telephony subtype, with "unknown" as the
 * fallback. Nothing is cached, so each call reflects the network state at that moment.
 */
package pl.torvavik.base.android.utils.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionType {
    /**
     * Returns "unknown" when the service is missing, "offline" with no connected network, "wifi",
     * one of fifteen mobile subtype names, or "unknown" for anything else, so the result is never
     * null.
     */
    public static String getNetworkConnectionType(Context applicationContext) {
        ConnectivityManager cm = (ConnectivityManager)
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may yield null, so this check keeps getActiveNetworkInfo from being
        // called on it.
        if (null == cm) return "unknown";
        // Null when no network is active; the test below treats that the same as a network that
        // exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Tests run in order and the first match wins: a connected Wi-Fi network gives "wifi"
        // without looking at its subtype, a connected mobile network with subtype LTE gives "lte",
        // and a mobile subtype that is none of the listed constants reaches the inner "unknown".
        // The last "unknown" belongs to the outer type test, so a connected network that is
        // neither Wi-Fi nor mobile, such as Ethernet, also reports "unknown". Adding a new mobile
        // label means inserting another subtype test before the inner fallback.
        return null == info || !info.isConnected() ?
                "offline" :
                info.getType() == ConnectivityManager.TYPE_WIFI ?
                        "wifi" :
                        info.getType() == ConnectivityManager.TYPE_MOBILE ?
                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT ?
                                                "1xrtt" :
                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA ?
                                                        "cdma" :
                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ?
                                                                "edge" :
                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD ?
                                                                        "ehrpd" :
                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 ?
                                                                                "evdo_0" :
                                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A ?
                                                                                        "evdo_a" :
                                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B ?
                                                                                                "evdo_b" :
                                                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ?
                                                                                                        "gprs" :
                                                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA ?
                                                                                                                "hsdpa" :
                                                                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA ?
                                                                                                                        "hspa" :
                                                                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP ?
                                                                                                                                "hspap" :
                                                                                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA ?
                                                                                                                                        "hsupa" :
                                                                                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN ?
                                                                                                                                                "iden" :
                                                                                                                                                info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ?
                                                                                                                                                        "lte" :
                                                                                                                                                        info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS ?
                                                                                                                                                                "umts" :
                                                                                                                                                                "unknown" : "unknown";
    }
}
