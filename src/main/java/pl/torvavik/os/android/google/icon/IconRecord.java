/*
 * Serializable read-only view of one connectivity check: when it ran, its text, and one of the
 * four state codes below.
 */
package pl.torvavik.os.android.google.icon;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Ikonka Interface rekord.
 */
@Keep
public interface IconRecord extends Serializable {

    /**
     * Marks a missing timestamp; both the default ConRecord and the null fallback in
     * IconRecordUtils use it.
     */
    @Keep
    long TIMESTAMP_NONE = -1;

    int CONNECTED = 0;
    int UNKNOWN = -2;
    int DISCONNECTED = -1;
    int RECONNECTED = 1;

    @Keep
    long getTimestamp();

    @Keep
    String getMessage();

    @Keep
    int getConnectionState();
}
