package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link HttpMethods} defines common http methods
 */
@SuppressWarnings("all")
public interface HttpMethods {
    /**
     * GET
     */
    String GET = "GET";
    /**
     * POST
     */
    String POST = "POST";
    /**
     * OPTIONS
     */
    String OPTIONS = "OPTIONS";
    /**
     * DELETE
     */
    String DELETE = "DELETE";
    /**
     * PUT
     */
    String PUT = "PUT";
}
