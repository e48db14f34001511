package pl.torvavik.base.common.constrains.http;

import java.net.URL;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;

/**
 * Class{@link SchemeUtils} defines common connections port based on protocol type
 */
@SuppressWarnings("all")
public class SchemeUtils {
    /**
     * Not final, so these can be reassigned. SCHEME_SEPARATOR is built once at class load from
     * DOUBLE_SLASH and does not follow later changes to it.
     */
    public static String DOUBLE_SLASH = AsciiStrings.STRING_SLASH + AsciiStrings.STRING_SLASH;
    public static String SCHEME_SEPARATOR = AsciiStrings.STRING_COLON + DOUBLE_SLASH;

    public interface ProtocolVersions {
        String TLS_VERSION = "TLSv1";
        String HTTP_VERSION = "HTTP/1.1";
    }

    /**
     * Gets port based protocol scheme. If not known throws an exception.
     *
     * @param url the url to get {@link URL#getProtocol()} concerned
     * @return the port based protocol scheme
     * @throws UnsupportedOperationException thrown if protocol is not known
     */
    public static int getPortBasedProtocolScheme(URL url) throws UnsupportedOperationException {
        String protocol = null;
        if (url != null) {
            protocol = url.getProtocol();
        }
        switch (protocol != null ? protocol : SchemeNames.UNKNOWN) {
            case SchemeNames.HTTP: {
                return SchemePorts.PORT_HTTP;
            }
            case SchemeNames.HTTPS: {
                return SchemePorts.PORT_HTTPS;
            }
            default:
                throw new UnsupportedOperationException("Cant determine port based on protocol: " + protocol + " for url: " + url);
        }
    }

    /**
     * Port to scheme {@link SchemeNames} schemes names
     *
     * @param port the protocol port {@link SchemePorts}
     * @return the protocol scheme name
     */
    @SchemeNames
    public static String portToScheme(int port) {
        // Only 80 and 443 are known. Any other port, such as 8080, yields UNKNOWN instead of
        // throwing, unlike getPortBasedProtocolScheme.
        switch (port) {
            case SchemePorts.PORT_HTTP: {
                return SchemeNames.HTTP;
            }
            case SchemePorts.PORT_HTTPS: {
                return SchemeNames.HTTPS;
            }
            default:
                return SchemeNames.UNKNOWN;
        }
    }

    /**
     * Interface{@link SchemeNames} scheme names definitions
     */
    public @interface SchemeNames {
        /**
         * HTTP[http]
         */
        String HTTP = "http";
        /**
         * HTTPS[https]
         */
        String HTTPS = "https";
        /**
         * UNKNOWN[unknown]
         */
        String UNKNOWN = "unknown";
    }

    /**
     * Interface{@link SchemePorts} scheme ports definitions
     */
    public @interface SchemePorts {
        /**
         * PORT_HTTP[80]
         */
        int PORT_HTTP = 80;
        /**
         * PORT_HTTPS[443]
         */
        int PORT_HTTPS = 443;
    }
}
