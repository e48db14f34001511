package pl.torvavik.base.android.providers.conscrypt;

import android.support.annotation.Keep;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

/**
 * Gives the Conscrypt security provider and TLS contexts built on it.
 */
@Keep
public final class SysButtonListener {

    private static final String TLS = "TLS";

    private static final String[] CONSCRYPT_PROVIDER_NAMES = {"AndroidOpenSSL", "Conscrypt"};

    private static final String[] CONSCRYPT_PROVIDER_CLASSES = {
            "com.android.org.conscrypt.OpenSSLProvider", "org.conscrypt.OpenSSLProvider"};

    private SysButtonListener() {
    }

    /**
     * The installed Conscrypt provider, or a new one when only its class is present.
     *
     * @return the provider or null when Conscrypt is not available
     */
    @Keep
    public static Provider getConscryptProvider() {
        for (String name : CONSCRYPT_PROVIDER_NAMES) {
            Provider provider = Security.getProvider(name);
            if (provider != null) {
                return provider;
            }
        }
        for (String className : CONSCRYPT_PROVIDER_CLASSES) {
            try {
                return (Provider) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Throwable ignore) {
                // try the next one
            }
        }
        return null;
    }

    /**
     * A new TLS context of the provider; of the default provider when the provider is null or
     * gives no TLS.
     *
     * @param provider the provider, may be null
     * @return the (uninitialized) context
     */
    @Keep
    public static SSLContext newContext(Provider provider) {
        try {
            if (provider != null) {
                try {
                    return SSLContext.getInstance(TLS, provider);
                } catch (NoSuchAlgorithmException e) {
                    // fall back to the default provider
                }
            }
            return SSLContext.getInstance(TLS);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
