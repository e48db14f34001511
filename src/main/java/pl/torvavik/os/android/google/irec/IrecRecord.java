package pl.torvavik.os.android.google.irec;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * IrecRecord
 */
@Keep
public interface IrecRecord extends Serializable {

    /**
     * Value for a record with no timestamp; IrecRecordUtils.getTimestamp also returns it for a
     * null record.
     */
    @Keep
    public static final long TIMESTAMP_NONE = -1;

    /**
     * Get timestamp.
     *
     * @return the timestamp
     */
    @Keep
    public long getTimestamp();

    /**
     * Gets package name.
     *
     * @return the package name
     */
    @Keep
    public String getPackageName();

    /**
     * Did start boolean.
     *
     * @return the boolean
     */
    @Keep
    public boolean didStart();
}
