package pl.torvavik.projects.android.common.parsers;

/**
 * Rewrites the scheme and port of a url: http or https, with the secure port or none.
 */
public interface IOnSchemeAuthorityUrl {

    /**
     * @param urlToEnsure  the url
     * @param secureScheme https when true, http otherwise
     * @param includePort  adds the scheme's port when true
     * @param relative     when true an url holding "//" is parsed as is
     * @return the rewritten url
     */
    String getUrl(String urlToEnsure, boolean secureScheme, boolean includePort, boolean relative);

    /**
     * As {@link #getUrl(String, boolean, boolean, boolean)} with relative false.
     */
    String getUrl(String urlToEnsure, boolean secureScheme, boolean includePort);

    /**
     * @return the url with the http scheme and no port
     */
    String getUrlNoSecure(String urlToEnsure);

    /**
     * @return the url with the https scheme, with its port when secureSchemeIncludePort is true
     */
    String getUrlSecure(String urlToEnsure, boolean secureSchemeIncludePort);
}
