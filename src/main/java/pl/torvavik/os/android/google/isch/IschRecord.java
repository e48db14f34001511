package pl.torvavik.os.android.google.isch;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IschRecord extends Serializable {

	/**
	 * Sentinel -1, returned by IschRecordUtils.getTimestamp when the record is null.
	 */
	@Keep
	long TIMESTAMP_NONE = -1L;

	/**
	 * gets true if has published
	 * @return true if published
	 */
	@Keep
	boolean isPublished();

	/**
	 * gets message
	 * @return text message
	 */
	@Keep
	String getMessage();

	/**
	 * get stamp moment
	 * @return timestamp moment
	 */
	@Keep
	long getTimestamp();
}
