/*
 * IOn with a Void result, so implementations can only return null.
 */
package pl.torvavik.base.common.interfaces.on;

import android.support.annotation.Keep;

@Keep
public interface IOnReturnVoid<T> extends IOn<T,Void> {
}
