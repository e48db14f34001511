package pl.torvavik.base.android.activities;

import android.support.annotation.Keep;

/**
 * Callback of an activity started for result: it names its request code and gets the result.
 */
@Keep
public interface IResultCallback extends BaseActivity.ResultCallback2 {
}
