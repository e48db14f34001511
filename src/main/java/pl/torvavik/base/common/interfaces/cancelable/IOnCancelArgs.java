/*
 * Cancel check that takes a key plus one extra argument of type A.
 */
package pl.torvavik.base.common.interfaces.cancelable;

import android.support.annotation.Keep;

@Keep
public interface IOnCancelArgs<T,A> {
	@Keep
	boolean isCanceled(T key,A arg1);
}
