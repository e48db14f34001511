/*
 * Generic source of one filter value of type T; @Keep preserves it through code shrinking.
 */
package pl.torvavik.projects.android.common.dao;

import android.support.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public interface IDataFilter<T> {
    @Keep
    T getFilter();
}
