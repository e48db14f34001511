package pl.torvavik.base.common.constrains.http.values;

/**
 * Header values names definitions
 */
@SuppressWarnings({"all"})
public class HeaderValues {
    /**
     * HTTP_VERSION_1_1[1.1]
     */
    public static final String HTTP_VERSION_1_1 = "1.1";

    /**
     * CONNECTION_CLOSE[close]
     */
    public static final String CONNECTION_CLOSE = "close";
    /**
     * CONNECTION_KEEP_ALIVE[keep-alive]
     */
    public static final String CONNECTION_KEEP_ALIVE = "keep-alive";

    /**
     * CACHE_NO_CACHE[no-cache]
     */
    public static final String CACHE_NO_CACHE = "no-cache";
    /**
     * CACHE_MAX_AGE_ZERO[max-age=0]
     */
    public static final String CACHE_MAX_AGE_ZERO = "max-age=0";

    /**
     * ENCODING_GZIP[gzip]
     */
    public static final String ENCODING_GZIP = "gzip";
    /**
     * ENCODING_DEFLATE[deflate]
     */
    public static final String ENCODING_DEFLATE = "deflate";
    /**
     * ENCODING_SDCH[sdch]
     */
    public static final String ENCODING_SDCH = "sdch";
    /**
     * ENCODING_CHUNKED[chunked]
     */
    public static final String ENCODING_CHUNKED = "chunked";
}
