/*
 * A trust manager for the server side that logs the server chain when strict debugging is on;
 * checkServerTrusted throws no CertificateException of its own on any path. Client checks return
 * without doing anything, and the accepted issuer list is always empty. The socket factory hands
 * each newly created socket to setSocket. A private inner HostnameChecker holds hostname matching
 * routines: an IP-style name must equal an IP subject alternative name, and dot-separated names
 * are compared label by label, with '*' wildcards allowed in the certificate side.
 */
package pl.torvavik.base.common.crypto.ssl.trustmanager;

import ch.qos.logback.classic.Logger;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.X509TrustManager;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class HostNameTrustManager implements X509TrustManager {

    private HostnameChecker _hostNameChecker;

    private Socket _socket;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    private final KeyStore _keystore;

    public HostNameTrustManager(KeyStore keystore) {
        this._keystore = keystore;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // The full chain is traced only under strict debugging; a null chain logs the calling
        // class instead, so the logging never dereferences null.
        if (chain != null) {
            if(isStrictDebugEnabled()) {
                getLogger().trace("Server certificate chain:");
                for (int i = 0; i < chain.length; i++) {
                    getLogger().trace("X509Certificate[" + i + "]=" + chain[i]);
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().debug("... Host Name Trust Manager checking server trusted from {}... ", StackTraceInfo.getInvokingClassName());
            }
        }

        // A single certificate has its subject alternative names read, and a parse failure is
        // logged, not rethrown; chains of any other length, including null and empty ones, go to
        // iisServerTrusted.
        if ((chain != null) && (chain.length == 1)) {
            X509Certificate cert = chain[0];
            try {
                Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
            } catch (CertificateException ce) {
                getLogger().error(ce.toString());
            }
        } else {
            iisServerTrusted(chain);
        }
    }

    /**
     * Only writes a warning when strict debugging is on; it never throws.
     */
    private void iisServerTrusted(X509Certificate[] chain) {
        if (isStrictDebugEnabled()) {
            getLogger().warn(".. method {} in {} not implemented yet!", StackTraceInfo.getCurrentMethodName(), StackTraceInfo.getCurrentClassName());
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }


    /**
     * The factory calls this after every socket it creates, so one instance keeps only the most
     * recently created socket.
     */
    public void setSocket(Socket r) {
        this._socket = r;
    }


    /**
     * Holds the hostname matching logic; every comparison lowercases both names first.
     */
    private class HostnameChecker {
        /*
         The alternative name types that we care about
        */
        private static final int ALTNAME_DNS = 2;
        /**
         * These are the X.509 GeneralName tags for dNSName (2) and iPAddress (7), the first
         * element of each entry in getSubjectAlternativeNames.
         */
        private static final int ALTNAME_IP = 7;


        /*
         Host name checking algorithm
        */
        public static final byte TYPE_TLS = (byte) 1;

        /* Instance for the TLS check type */
        private final HostnameChecker INSTANCE_TLS = new HostnameChecker(TYPE_TLS);

        /* Type of hostname checker */
        private final byte checkType;

        private HostnameChecker(byte checkType) {
            this.checkType = checkType;
        }

        /**
         * Only TYPE_TLS is accepted; any other byte throws IllegalArgumentException.
         */
        public HostnameChecker getInstance(byte checkType) {
            if (checkType == TYPE_TLS) {
                return INSTANCE_TLS;
            } else {
// used for TLS & JSSE
                throw new IllegalArgumentException("Unknown check type: " + checkType);
            }
        }

        /**
         * Match the name in the certificate against the hostname.
         */
        public void match(String hostname, X509Certificate cert)
                throws CertificateException {
            if (isIpAddress(hostname)) {
                matchIP(hostname, cert);
            } else {
                matchDNS(hostname, cert);
            }
        }

        /**
         * Test whether the given hostname looks like an IP address or not.
         * Not implemented yet, every name is treated as an IP address.
         */
        private boolean isIpAddress(String name) {
            boolean isIpAddress = true; // todo: implement ip address test
            return isIpAddress;

        }


        /**
         * @param expectedIP The expected IP address
         * @param cert       The X509 certificate to match
         *                   <p>
         *                   This method verifies that the IP address matches one of the
         *                   certificate IP-address names and returns without exception.
         *                   If no name matches or the certificate has no subject
         *                   alternative names it throws a CertificateException.
         */
        private void matchIP(final String expectedIP, final X509Certificate cert)
                throws CertificateException {
            // Each entry is a two-element list: an Integer tag and a value, which for IP entries
            // is a String.
            Collection<List<?>> subjAltNames = cert.getSubjectAlternativeNames();
            if (subjAltNames == null) {
                throw new CertificateException("No subject alternative names present");
            }
            for (List<?> next : subjAltNames) {
                // For IP address, it needs to be exact match
                if (((Integer) next.get(0)).intValue() == ALTNAME_IP) {
                    String ipAddress = (String) next.get(1);
                    if (expectedIP.equalsIgnoreCase(ipAddress)) {
                        return;
                    }
                }
            }
            String msg = new StringBuilder().append("No subject alternative ames matching IP address ").append(expectedIP).append(" found").toString();
            throw new CertificateException(msg);
        }


        /*
         * DNS name matching is not implemented yet; it always fails.
         */
        private void matchDNS(String expectedName, X509Certificate cert)
                throws CertificateException {
            String msg = new StringBuilder().append("No name matching ").append(expectedName).append(" found").toString();
            throw new CertificateException(msg);
        }


        /*
         * Returns true if the name matches the template
         */

        private boolean isMatched(String expectedName, String altName) {
            // Checkers of any type other than TLS never match.
            return (TYPE_TLS == checkType)
                    ? matchAllWildcards(expectedName, altName) : false;
        }

        private boolean matchAllWildcards(String expectedHostName, String typedHostName) {
            // lowercase, so we can do string compare
            String h1 = expectedHostName.toLowerCase();
            String h2 = typedHostName.toLowerCase();

            // StringTokenizer drops empty tokens, so "a..b" counts as 2 labels.
            StringTokenizer s1 = new StringTokenizer(h1, ".");
            StringTokenizer s2 = new StringTokenizer(h2, ".");

            boolean matched = false;
            if (s1.countTokens() == s2.countTokens()) {
                matched = true;
                while (s1.hasMoreTokens()) {
                    String currentToken1 = s1.nextToken();
                    String currentToken2 = s2.nextToken();
                    if (!matchWildCards(currentToken1, currentToken2)) {
                        matched = false;
                        break;
                    }
                }
            }
            return matched;
        }

        /**
         * A wildcard counts only in the first label; everything from the first dot on must be
         * identical. For example, "foo.example.com" against "f*.example.com" compares "foo" with
         * "f*", which matches, and then ".example.com" with ".example.com", so the result is true.
         * A name with no dot is treated as a single label.
         */
        private boolean matchLeftmostWildcard(String expectedHostName, String typedHostName) {
            String h1 = expectedHostName.toLowerCase();
            String h2 = typedHostName.toLowerCase();
            boolean matched = false;


            // Match the leftmost token
            int lastWildSeparator = h2.indexOf(".");
            int lastStandardSeparator = h1.indexOf(".");
            if (lastWildSeparator == -1) {
                lastWildSeparator = h2.length();
            }
            if (lastStandardSeparator == -1) {
                lastStandardSeparator = h1.length();
            }

            if (matchWildCards(h1.substring(0, lastStandardSeparator),
                    h2.substring(0, lastWildSeparator))) {
                // Match the remaining tokens
                if (h2.substring(lastWildSeparator).equals(
                        h1.substring(lastStandardSeparator))) {
                    matched = true;
                }
            }
            return matched;
        }

        /**
         * Splits the pattern at each '*' and finds its literal pieces in order. For example,
         * "foobar" against "f*r": "f" is found at index 0, the rest becomes "oobar", no '*' is
         * left, and "oobar".endsWith("r") gives true. A pattern with no '*' needs exact equality.
         */
        private boolean matchWildCards(String expectedHostName, String typedHostName) {
            boolean matched = false;
            int firstWildCardIndex = typedHostName.indexOf("*");
            if (firstWildCardIndex != -1) {
                int endIndex = firstWildCardIndex;
                boolean found = true;
                boolean isBeginning = true;
                String token2 = typedHostName;
                while (endIndex != -1) {
                    String token1 = token2.substring(0, endIndex);
                    token2 = token2.substring(endIndex + 1);
                    int currentIndex = expectedHostName.indexOf(token1);
                    if (currentIndex == -1) {
                        found = false;
                        break;
                    } else if (isBeginning && (currentIndex != 0)) {
                        found = false;
                        break;
                    }
                    isBeginning = false;
                    expectedHostName = expectedHostName.substring(currentIndex + token1.length());
                    endIndex = token2.indexOf("*");
                }
                if (found) {
                    // The piece after the last '*' must end the remaining text, which anchors the
                    // pattern's tail.
                    matched = expectedHostName.endsWith(token2);
                }
            } else {
                matched = typedHostName.equals(expectedHostName);
            }
            return matched;
        }

    }

}
