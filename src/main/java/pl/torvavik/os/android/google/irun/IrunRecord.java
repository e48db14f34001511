/*
 * A read-only, serializable view of one handled install: its time, its package and whether it was
 * launched.
 */
package pl.torvavik.os.android.google.irun;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IrunRecord extends Serializable {
    /**
     * Marks a missing time. It is the default in RunRecord and IrunRecordUtils.
     */
    @Keep
    long TIMESTAMP_NONE = -1L;

    @Keep
    long getTimestamp();

    @Keep
    String getPackageName();

    @Keep
    boolean didStart();
}
