/*
 * Immutable IconRecord that holds the values passed to its constructor; the service creates one
 * per connectivity check and collects them into the history that the dialog shows.
 */
package pl.torvavik.os.android.google.icon;

import android.support.annotation.Keep;

@Keep
public class ConRecord implements IconRecord {

    private final long tstamp;
    private final String msg;
    private final int connectionState;

    @Keep
    public ConRecord() {
        // The no-argument form gives a disconnected record with no timestamp and no message.
        this(TIMESTAMP_NONE,null,IconRecord.DISCONNECTED);
    }

    @Keep
    public ConRecord(long tstamp, String msg , int connectionState) {
        this.tstamp = tstamp;
        this.msg = msg;
        this.connectionState = connectionState;
    }
    @Override
    public long getTimestamp() {
        return tstamp;
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }
}
