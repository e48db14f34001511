/*
 * Lets callers read a service's running state as an integer.
 */
package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

@Keep
public interface ICoreService extends IService {
    int getRunningState();
}
