package pl.torvavik.async.future;

import android.os.Handler;
import android.os.Looper;

/**
 * The pending result of one asynchronous request. The callback set with
 * {@link #setCallback(FutureCallback)} is called once, on the main thread, whether it was set
 * before or after the request finished.
 *
 * @param <T> type of the result
 */
public class ResponseFuture<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private FutureCallback<T> _callback;
    private boolean _done;
    private Exception _exception;
    private T _result;

    /**
     * Sets the callback. When the request is already done, the callback is posted to the main
     * thread at once.
     */
    public ResponseFuture<T> setCallback(FutureCallback<T> callback) {
        boolean deliver;
        synchronized (this) {
            _callback = callback;
            deliver = _done;
        }
        if (deliver) {
            postDelivery();
        }
        return this;
    }

    /** Finishes the request with a result. Later completions are ignored. */
    public void setComplete(T result) {
        complete(null, result);
    }

    /** Finishes the request with a failure. Later completions are ignored. */
    public void setComplete(Exception e) {
        complete(e, null);
    }

    public synchronized boolean isDone() {
        return _done;
    }

    private void complete(Exception e, T result) {
        synchronized (this) {
            if (_done) {
                return;
            }
            _done = true;
            _exception = e;
            _result = result;
        }
        postDelivery();
    }

    private void postDelivery() {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                FutureCallback<T> callback;
                synchronized (ResponseFuture.this) {
                    callback = _callback;
                    // Taken once, so a callback set twice after completion still hears only once.
                    _callback = null;
                }
                if (callback != null) {
                    callback.onCompleted(_exception, _result);
                }
            }
        });
    }
}
