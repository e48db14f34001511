package pl.torvavik.os.android.google.isch;

import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * class for accepting nulls in comfort way
 * to handle class {@link IschRecord}
 */
@Keep
public class IschRecordUtils {

	/**
	 * gets true if has published
	 * @return true if published, false on null item
	 */
    @Keep
    public static boolean isPublishedFalseOnNull(IschRecord item) {
        return isPublished(item, false);
    }

	/**
	 * gets true if has published
	 * @return true if published, onNull on null item
	 */
    @Keep
    public static boolean isPublished(IschRecord item, boolean onNull) {
        // A null item yields the caller's onNull value, and isPublished() is not called on it.
        return UtilsObjects.nonNull(item) ? item.isPublished() : onNull;
    }

	/**
	 * gets message
	 * @return text message or null on null item
	 */
    @Keep
    public static String getMessage(IschRecord item) {
        return UtilsObjects.nonNull(item) ? item.getMessage() : null;
    }


 	/**
	 * get stamp moment
	 * @return timestamp moment
	 */
    @Keep
    public static long getTimestamp(IschRecord item) {
        // A null item yields TIMESTAMP_NONE (-1), so callers must tell it apart from a real
        // timestamp.
        return getTimestamp(item,IschRecord.TIMESTAMP_NONE);
    }

	/**
	 * get stamp moment
	 * @return timestamp moment
	 */
    @Keep
    public static long getTimestamp(IschRecord item,long onNull) {
        // The onNull value is returned only for a null item.
        return UtilsObjects.nonNull(item) ? item.getTimestamp() : onNull;
    }
}
