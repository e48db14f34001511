/*
 * Null-tolerant accessors for IrecRecord. Each method returns a caller-chosen or fixed fallback
 * when the record is null instead of calling through it.
 */
package pl.torvavik.os.android.google.irec;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class IrecRecordUtils {

    @Keep
    public static boolean didRunOrNull(IrecRecord irec) {
        // A null record counts as not started.
        return didRun(irec, false);
    }

    @Keep
    public static boolean didRun(IrecRecord irec, boolean nullDef) {
        return UtilsObjects.nonNull(irec) ? irec.didStart() : nullDef;
    }

    @Keep
    public static String getPackageName(IrecRecord irec) {
        // Returns null both for a null record and for a record whose own package name is null.
        return UtilsObjects.nonNull(irec) ? irec.getPackageName() : null;
    }

    @Keep
    public static long getTimestamp(IrecRecord irec) {
        // A null record yields TIMESTAMP_NONE (-1), the same value IrecRecord defines for "no
        // timestamp".
        return getTimestamp(irec, IrecRecord.TIMESTAMP_NONE);
    }

    @Keep
    public static long getTimestamp(IrecRecord irec, long nullDef) {
        return UtilsObjects.nonNull(irec) ? irec.getTimestamp() : nullDef;
    }
}
