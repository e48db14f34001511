/*
 * Forces a URL onto a chosen scheme and port: https or http, with port 443 or no port. Each public
 * variant maps its flags to a scheme with getScheme and a port with getPort, then calls
 * replaceSchemeAndAuthority. That method parses the URL and returns it unchanged when scheme and
 * port already match. Otherwise buildInternal rebuilds the scheme and authority. get returns one
 * shared, lazily created instance.
 */
package pl.torvavik.projects.android.datezone.parsers;

import android.net.Uri;

import pl.torvavik.base.common.constrains.http.SchemeUtils;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.common.parsers.IOnSchemeAuthorityUrl;

public class SchemeAuthorityOnEnsureUrl implements IOnSchemeAuthorityUrl {

    private static SchemeAuthorityOnEnsureUrl _iOnEnsureSecureSchemePort;

    private String replaceSchemeAndAuthority(String ensuredUrl,
                                             String scheme,
                                             int port,
                                             boolean relative) {
        //if relative=true an url containing "//" is parsed as is, otherwise "//" is prepended
        boolean isNonRelative = (relative && ensuredUrl != null && ensuredUrl.contains(SchemeUtils.DOUBLE_SLASH));

        Uri uri = Uri.parse((isNonRelative) ? ensuredUrl : SchemeUtils.DOUBLE_SLASH +
                ensuredUrl);
        String uriScheme = uri.getScheme();
        boolean sameScheme = scheme.equals(uriScheme);
        // Uri.getPort returns -1 when no port is present, so a request for no port (-1) matches a
        // URL without one.
        int uriPort = uri.getPort();
        boolean samePort = (uriPort == port);
        if (!(samePort && sameScheme)) {
            return buildInternal(uri, scheme, port, samePort);
        }
        // When both already match, the caller's original string is returned, not the "//"-prefixed
        // form that was parsed.
        return ensuredUrl;
    }

    private String buildInternal(Uri uri, String scheme, int port, boolean samePort) {
        // When only the scheme differs, the encoded authority is kept whole, including any user
        // info or port.
        final String authority = uri.getEncodedAuthority();
        final String host = uri.getHost();
        // When the port differs, the authority becomes host plus ":" plus port, so port 443 gives
        // "host:443", or just host when port is -1. Any user info in the original authority is dropped.
        String authorityPart = (samePort) ? authority :
                (port == -1) ? host : host + AsciiStrings.STRING_COLON + port;
        return uri.buildUpon().scheme(scheme).encodedAuthority(authorityPart).build().toString();
    }

    /**
     * Creates the instance on first use and then always returns the same one; the class has no
     * instance state.
     */
    public static IOnSchemeAuthorityUrl get() {
        if (_iOnEnsureSecureSchemePort == null) {
            _iOnEnsureSecureSchemePort = new SchemeAuthorityOnEnsureUrl();
        }
        return _iOnEnsureSecureSchemePort;
    }

    @Override
    public String getUrl(String urlToEnsure, boolean secureScheme, boolean includePort, boolean relative) {
        // This is the only variant that forwards the relative flag; all the others pass false.
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(secureScheme), getPort(includePort), relative);
    }

    @Override
    public String getUrl(String urlToEnsure, boolean secureScheme, boolean includePort) {
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(secureScheme),
                getPort(includePort), false);
    }

    @Override
    public String getUrlNoSecure(String urlToEnsure) {
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(false),
                getPort(false), false);
    }

    @Override
    public String getUrlSecure(String urlToEnsure, boolean secureSchemeIncludePort) {
        // The flag chooses port 443 when true and no port when false; the scheme is always https.
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(true),
                getPort(secureSchemeIncludePort), false);
    }

    public String getUrlSecureNoPort(String urlToEnsure) {
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(true),
                getPort(false), false);
    }

    public String getUrlSecureWithPort(String urlToEnsure) {
        return replaceSchemeAndAuthority(urlToEnsure, getScheme(true),
                getPort(true), false);
    }

    public int getPort(boolean withPort) {
        // Port -1 stands for "no port" in both the comparison and buildInternal.
        return (withPort) ? 443 : -1;
    }

    public String getScheme(boolean scheme) {
        return (scheme) ? "https" : "http";
    }
}
