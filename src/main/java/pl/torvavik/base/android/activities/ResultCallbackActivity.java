package pl.torvavik.base.android.activities;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;

/**
 * Base activity that other code can use to start intents for result with a callback.
 */
@Keep
public abstract class ResultCallbackActivity extends BaseActivity implements IOnRequestResultCallback {

    /**
     * The activity of the context as a result requester.
     *
     * @param context any context
     * @return the requester or null when the context has no such activity
     */
    @Keep
    public static IOnRequestResultCallback asOnResultCallback(Context context) {
        IOnRequestResultCallback direct = UtilsObjects.aS(context, IOnRequestResultCallback.class);
        return direct != null ? direct
                : UtilsObjects.aS(UtilsActivitiesBase.getActivityOnContext(context), IOnRequestResultCallback.class);
    }

    @Override
    @Keep
    public void requestResultWithCallback(IResultCallback callback, Intent intent) {
        super.requestResultWithCallback(callback, intent);
    }
}
