/*
 * Callback that reports whether the work identified by a key is canceled.
 */
package pl.torvavik.base.common.interfaces.cancelable;

import android.support.annotation.Keep;

@Keep
public interface IOnCancel<T> {
	@Keep
	boolean isCanceled(T key);
}
