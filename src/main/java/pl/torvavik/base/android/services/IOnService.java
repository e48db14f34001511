package pl.torvavik.base.android.services;

import android.content.ComponentName;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.net.BindException;

/**
 * Callback of a connection to a service (see UtilsServices.connectService).
 */
@Keep
public interface IOnService {

    /**
     * @param componentName the service
     * @param service       its binder
     * @return true to keep the connection, false to unbind at once
     */
    boolean onConnected(ComponentName componentName, IBinder service);

    /**
     * @param componentName the service
     * @return true to connect again
     */
    boolean onDisconnected(ComponentName componentName);

    /**
     * Called after the bind request.
     *
     * @param componentName the service
     * @param didComplete   whether the bind request was accepted
     * @throws BindException to report a bind that did not complete
     */
    void onBind(ComponentName componentName, boolean didComplete) throws BindException;

    /**
     * @return true to log the steps of the connection
     */
    boolean doLogOperations();

    /**
     * @param componentName the service
     * @param e             the exception of a step of the connection
     */
    void onException(ComponentName componentName, Exception e);
}
