/*
 * Keep-annotated generic callback whose refresh method receives an IOn handler.
 */
package pl.torvavik.base.android.listeners;

import android.support.annotation.Keep;

import pl.torvavik.base.common.interfaces.on.IOn;

@Keep
public interface IRefresh<T, R> {
    @Keep
    void refresh(IOn<T, R> on);
}
