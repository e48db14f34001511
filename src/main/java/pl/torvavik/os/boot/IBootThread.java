package pl.torvavik.os.boot;

import android.support.annotation.Keep;

import javax.net.ssl.SSLContext;

/**
 * The interface Boot thread.
 */
@Keep
public interface IBootThread {

    /**
     * Gets settings name.
     *
     * @return the settings name
     */
    String getSettingsName();


    /**
     * Gets ssl context.
     *
     * @return the ssl context
     */
    SSLContext getSSLContext();


    /**
     * Return the state of the debug mode switched on or off.
     * @return the boolean is in debug mode
     */
    boolean isInDebugMode();
}
