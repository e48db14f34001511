/*
 * Null-tolerant accessors for IrunRecord. Each one returns the record's own value, or a fallback
 * when the record is null.
 */
package pl.torvavik.os.android.google.irun;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class IrunRecordUtils {
    public IrunRecordUtils(){}

    /**
     * A null record counts as not started.
     */
    @Keep
    public static boolean didRunOrNull(IrunRecord item) { return didRun(item,false);}

    @Keep
    public static boolean didRun(IrunRecord item,boolean defaultValueOnNull){
        return UtilsObjects.nonNull(item)?item.didStart():defaultValueOnNull;
    };

    /**
     * Returns null for a null record.
     */
    @Keep
    public static String getPackageName(IrunRecord item) {
        return UtilsObjects.nonNull(item)?item.getPackageName():null;
    };

    /**
     * Returns TIMESTAMP_NONE (-1) for a null record, which sets it apart from the millisecond
     * times the service records.
     */
    @Keep
    public static long getTimestamp(IrunRecord item) {return getTimestamp(item,IrunRecord.TIMESTAMP_NONE);};

    @Keep
    public static long getTimestamp(IrunRecord item,long defaultValueOnNull) {
        return UtilsObjects.nonNull(item)?item.getTimestamp():defaultValueOnNull;
    };
}
