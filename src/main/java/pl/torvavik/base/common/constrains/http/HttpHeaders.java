/*
 * Collects HTTP header field names as string constants so request and response code share one
 * spelling for each name. Interface fields are implicitly public static final. Since each one is a
 * literal, it is a compile-time constant, and callers get a copy of the value when they are
 * compiled.
 */
package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link HttpHeaders} defines common constrains
 */
@SuppressWarnings("all")
public interface HttpHeaders {
    String AGE = "Age";
    String LAST_MODIFIED = "Last-Modified";
    String EXPIRES = "Expires";
    String REFRESH = "Refresh";
    String VARY = "Vary";
    String UPGRADE = "Upgrade";
    String RANGE = "Range";
    String DNT = "DNT";
    /**
     * The two challenge headers, sent by a server, pair with the two credential headers on the
     * next lines, which a client sends in reply.
     */
    String WWW_AUTHENTICATE = "WWW-Authenticate";
    String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    String AUTHORIZATION = "Authorization";
    String PROXY_AUTHORIZATION = "Proxy-Authorization";
    String FROM = "From";
    String MAX_FORWARDS = "Max-Forwards";
    String UPGRADE_INSECURE_REQUESTS = "Upgrade-Insecure-Requests";
    /**
     * A browser sends the two Request headers in a CORS preflight, and the four Allow headers are
     * the server's answer to it.
     */
    String ACCESS_CONTROL_REQUEST_HEADERS = "Access-Control-Request-Headers";
    String ACCESS_CONTROL_REQUEST_METHOD = "Access-Control-Request-Method";
    String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";
    String ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";
    String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    String ACCESS_CONTROL_ALLOW_CREDENTIALS = "Access-Control-Allow-Credentials";
    String ETAG = "ETag";
    String X_MX_REQ_TOKEN = "X-Mx-ReqToken";
    String X_REQUESTED_WITH = "X-Requested-With";
    /**
     * Conditional request headers: If-None-Match and If-Match compare against an ETag value, the
     * two Modified-Since headers against a Last-Modified date, and If-Range can carry either.
     */
    String IF_NONE_MATCH = "If-None-Match";
    String IF_MODIFIED_SINCE = "If-Modified-Since";
    String USER_AGENT = "User-Agent";
    String IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    String IF_MATCH = "If-Match";
    String IF_RANGE = "If-Range";
    String CF_RAY = "CF-RAY";
    String HOST = "Host";
    String COOKIE = "Cookie";
    String REFERER = "Referer";
    String STATUS_CODES = "StatusCodes";
    String SERVER = "Server";
    String DATE = "Date";
    String SET_COOKIE = "Set-Cookie";
    String SET_COOKIE2 = "Set-Cookie2";
    String ACCEPT = "Accept";
    String ACCEPT_CHARSET = "Accept-Charset";
    String ACCEPT_ENCODING = "Accept-Encoding";
    String ACCEPT_LANGUAGE = "Accept-Language";
    String ACCEPT_RANGES = "Accept-Ranges";
    String CONTENT_TYPE = "Content-Type";
    String CONTENT_LANGUAGE = "Content-Language";
    String CONTENT_LENGTH = "Content-Length";
    String CONTENT_LOCATION = "Content-Location";
    String CONTENT_DISPOSITION = "Content-Disposition";
    String CONTENT_RANGE = "Content-Range";
    String ORIGIN = "Origin";
    String LOCATION = "Location";
    String CONNECTION = "Connection";
    String TRANSFER_ENCODING = "Transfer-Encoding";
    String PRAGMA = "Pragma";
    String CACHE_CONTROL = "Cache-Control";
}
