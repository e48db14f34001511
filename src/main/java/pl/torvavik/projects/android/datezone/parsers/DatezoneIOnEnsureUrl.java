/*
 * Turns a link into an https URL on URLS.WebServer.DATEZONE_AUTHORITY. It takes the path from the
 * configured base URL when that has one, and the query from the given URL when that has one. get
 * keeps a single shared instance in a static field.
 */
package pl.torvavik.projects.android.datezone.parsers;

import android.net.Uri;

import pl.torvavik.projects.android.common.parsers.IOnEnsureUrl;
import pl.torvavik.projects.android.datezone.network.URLS;

public class DatezoneIOnEnsureUrl implements IOnEnsureUrl {

    private static DatezoneIOnEnsureUrl _datezoneEnsureUrl;
    private final String _baseUrl;

    public DatezoneIOnEnsureUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }


    protected String getBaseUrl() {
        return _baseUrl;
    }

    @Override
    public String getEnsuredUrl(String ensuredUrl) {
        return addSecurePortAndScheme(ensuredUrl);
    }

    private String addSecurePortAndScheme(String ensuredUrl) {
        String query;
        String path;
        String baseUrl = getBaseUrl();
        Uri baseUri = baseUrl != null ? Uri.parse(baseUrl) : null;
        String baseUrlPath = baseUri != null ? baseUri.getPath() : null;
        String baseUrlQuery = baseUrlPath != null ? baseUri.getQuery() : null;
        Uri ensuredUri = (ensuredUrl != null) ? Uri.parse(ensuredUrl) : null;
        String ensuredUrlPath = ensuredUri != null ? ensuredUri.getPath() : null;
        String emsuredUrlQuery = ensuredUri != null ? ensuredUri.getQuery() : null;
        // At least one of the base or given URL must be non-null; otherwise uri is null and
        // buildUpon fails.
        Uri uri = (baseUri != null) ? baseUri : ensuredUri;
        path = (baseUrlPath != null) ? baseUrlPath : ensuredUrlPath;
        query = (emsuredUrlQuery != null) ? emsuredUrlQuery : baseUrlQuery;
        return buildUpon(uri, path, query);
    }

    /**
     * Scheme and authority are always overwritten, so any host or port in either input is
     * discarded.
     */
    protected String buildUpon(Uri uri, String path, String query) {
        return uri.buildUpon()
                .scheme("https")
                .encodedAuthority(URLS.WebServer.DATEZONE_AUTHORITY)
                .path(path)
                .query(query)
                .build().toString();
    }

    /**
     * The first call fixes the base URL. Later calls return the same instance and ignore their
     * baseUrl argument.
     */
    public static IOnEnsureUrl get(String baseUrl) {
        if (_datezoneEnsureUrl == null) {
            _datezoneEnsureUrl = new DatezoneIOnEnsureUrl(baseUrl);
        }
        return _datezoneEnsureUrl;
    }
}
