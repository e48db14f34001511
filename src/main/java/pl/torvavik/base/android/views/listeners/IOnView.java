/*
 * One-method callback; implementers are handed a view through provided(View).
 */
package pl.torvavik.base.android.views.listeners;

import android.support.annotation.Keep;
import android.view.View;

/**
 * Receives a provided view.
 */
@Keep
@SuppressWarnings("unused")
public interface IOnView {
    void provided(View view);
}
