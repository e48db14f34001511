package pl.torvavik.base.android.activities;

import android.support.annotation.Keep;

/**
 * An activity that requests runtime permissions and reports the result to a callback.
 */
@Keep
public interface IOnRequestPermissions {

    /**
     * Requests the permissions; the callback gets the result.
     *
     * @param callback    the result callback
     * @param permissions the permissions to request
     */
    void requestPermissionWithCallback(IOnRequestPermissionsCallback callback, String[] permissions);

    /**
     * Sets the callback of the next permission result.
     *
     * @param callback the result callback
     */
    void setOnPermissionCallback(IOnRequestPermissionsCallback callback);

    /**
     * Callback of a permission request.
     */
    @Keep
    interface IOnRequestPermissionsCallback {
        /**
         * @param permissions       the requested permissions
         * @param deniedPermissions those of them denied, empty when all were granted
         */
        void onRequestPermissionsResult(String[] permissions, String[] deniedPermissions);
    }
}
