/*
 * One-argument callback on a T that returns nothing.
 */
package pl.torvavik.base.common.interfaces.on;

import android.support.annotation.Keep;

@Keep
public interface IOnNoReturn<T> {
	@Keep
	void on(T arg1);

}
