/*
 * Generic one-argument callback that maps a T to a result R.
 */
package pl.torvavik.base.common.interfaces.on;

import android.support.annotation.Keep;

@Keep
public interface IOn<T,R> {
	@Keep
	R on(T arg1);

}
