package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link HttpStatus} defines HTTP/1.1 response status codes.
 */
@SuppressWarnings("all")
public @interface HttpStatus {
    /**
     * OK
     */
    int OK = 200;
    /**
     * MOVED_PERMANENTLY
     */
    int MOVED_PERMANENTLY = 301;
    /**
     * FOUND
     */
    int FOUND = 302;
    /**
     * BAD_REQUEST
     */
    int BAD_REQUEST = 400;
    /**
     * NOT_FOUND
     */
    int NOT_FOUND = 404;
    /**
     * METHOD_NOT_ALLOWED
     */
    int METHOD_NOT_ALLOWED = 405;
    /**
     * SERVICE_UNAVAILABLE
     */
    int SERVICE_UNAVAILABLE = 503;
    /**
     * SITE_OVERLOADED
     */
    int SITE_OVERLOADED = 521;
    /**
     * BAD_GATEWAY
     */
    int BAD_GATEWAY = 502;
}
