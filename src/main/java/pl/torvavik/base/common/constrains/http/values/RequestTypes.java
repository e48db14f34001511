package pl.torvavik.base.common.constrains.http.values;

/**
 * Interface{@link RequestTypes} defines request x header key values
 */
public interface RequestTypes {
    /**
     * HTTP
     */
    String HTTP = "HTTP";
    /**
     * XML_HTTP_REQUEST
     */
    String XML_HTTP_REQUEST = "XMLHttpRequest";
}
