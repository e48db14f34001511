/*
 * Accessors for IconRecord that return a fallback when the record is null, plus a mapper from
 * state code to string resource, used by the dialog rows and the notifications.
 */
package pl.torvavik.os.android.google.icon;

import android.support.annotation.Keep;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class IconRecordUtils {

    @Keep
    public static int getConnectionStateOrUnknown(IconRecord item) {
        // A null record gives UNKNOWN, which getConnectionStateRes maps to the unknown label.
        return getConnectionState(item, IconRecord.UNKNOWN);

    }

    @Keep
    public static int getConnectionState(IconRecord item, int onNull) {
        return UtilsObjects.nonNull(item)?item.getConnectionState():onNull;
    }

    @Keep
    public static String getMessage(IconRecord item) {
        return UtilsObjects.nonNull(item)?item.getMessage():null;
    }

    @Keep
    public static long getTimestamp(IconRecord item) {
        // A null record gives TIMESTAMP_NONE.
        return getTimestamp(item,IconRecord.TIMESTAMP_NONE);
    }

    @Keep
    public static long getTimestamp(IconRecord item, long onNull) {
        return UtilsObjects.nonNull(item)?item.getTimestamp():onNull;
    }

    /**
     * Any code outside the three known states, including UNKNOWN, maps to R.string.unknown; for
     * example 1 gives reconnected and 5 gives unknown.
     */
    @Keep
    public static int getConnectionStateRes(int r) {
        switch (r) {
            case IconRecord.RECONNECTED:
                return R.string.reconnected;
            case IconRecord.CONNECTED:
                return R.string.connected;
            case IconRecord.DISCONNECTED:
                return  R.string.disconnected;
            default:
                return R.string.unknown;
        }
    }
}
