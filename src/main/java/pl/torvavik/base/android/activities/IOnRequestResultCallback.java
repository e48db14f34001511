package pl.torvavik.base.android.activities;

import android.content.Intent;
import android.support.annotation.Keep;

/**
 * An activity that starts intents for result and hands the result to a callback.
 */
@Keep
public interface IOnRequestResultCallback {

    /**
     * Starts the intent for result under the callback's request code; the callback gets the
     * result.
     *
     * @param callback the callback, may be null (the default request code is used)
     * @param intent   the intent to start
     */
    void requestResultWithCallback(IResultCallback callback, Intent intent);
}
