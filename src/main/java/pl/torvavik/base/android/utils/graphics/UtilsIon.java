/*
 * Reports whether a security provider named GmsCore_OpenSSL is registered with
 * java.security.Security, and logs the result at debug level.
 */
package pl.torvavik.base.android.utils.graphics;

import ch.qos.logback.classic.Logger;

import java.security.Provider;
import java.security.Security;

import pl.torvavik.base.common.logging.logger.DLogger;

public class UtilsIon {

    private static final String GMS_PROVIDER = "GmsCore_OpenSSL";

    private static Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }


    /**
     * Only looks the provider up by name and returns true when one is found; it registers nothing.
     */
    public static boolean checkGMSProvider() {
        Provider sslProvider = Security.getProvider(GMS_PROVIDER);
        boolean result = false;
        if (sslProvider != null) {
            getRootLogger().debug("Ion - Found sslProvider already defined: {}", sslProvider.getInfo());
            result = true;
        } else {
            getRootLogger().debug("Ion - No sslProvider: {} found", GMS_PROVIDER);
            result = false;
        }
        return result;
    }
}
