package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

/**
 * A service of the apps, known by its name (in logs and messages).
 */
@Keep
public interface IService {

    /**
     * @return the service name
     */
    String getServiceName();
}
