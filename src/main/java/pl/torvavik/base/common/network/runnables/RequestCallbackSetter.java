package pl.torvavik.base.common.network.runnables;

import pl.torvavik.base.common.network.http.IOnRequestCallback;

/**
 * A request runner that takes a callback for its http request before it is run.
 *
 * @param <T> the type returned for chaining
 */
public interface RequestCallbackSetter<T> {

    /**
     * @return this, as T, for chaining
     */
    T setOnRequestCallback(IOnRequestCallback onRequestCallback);
}
