package pl.torvavik.base.android.utils.os;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public class UtilsLooper {

	/**
	 * <p>
	 * provide a sharing thread(UI thread)
	 *
	 * @param looper the given looper
	 * @return the origin looper or main looper if looper is null
	 */
	@Keep
	public static Looper ensureLooper(Looper looper) {
		// A null looper falls back to the main looper, so handlers built from the result then run
		// on the UI thread.
		return UtilsObjects.nonNull(looper) ? looper : Looper.getMainLooper();
	}

	@Keep
	public static void ensureInHandlerThread(Handler handler) {
		// A null handler fails the check too, giving this exception rather than a
		// NullPointerException.
		if (handler == null || Looper.myLooper() != handler.getLooper()) {
			throw new RuntimeException("This method must run on the Handler thread.");
		}
	}
}
