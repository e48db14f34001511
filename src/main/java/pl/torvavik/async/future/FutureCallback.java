package pl.torvavik.async.future;

/**
 * Receives the outcome of an asynchronous request: exactly one of the two arguments is set.
 * {@link pl.torvavik.ion.Ion} calls it on the main thread.
 *
 * @param <T> type of the result
 */
public interface FutureCallback<T> {

    /**
     * @param e      the failure, or null on success
     * @param result the result, or null on failure
     */
    void onCompleted(Exception e, T result);
}
