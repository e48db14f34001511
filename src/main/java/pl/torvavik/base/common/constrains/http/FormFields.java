package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link FormFields} defined common field names
 */
@SuppressWarnings("all")
public interface FormFields {
    /**
     * CONTENT[content]
     */
    String CONTENT = "content";
    /**
     * CHARSET[charset]
     */
    String CHARSET = "charset";
    /**
     * FILENAME[filename]
     */
    String FILENAME = "filename";
    /**
     * DATAFILE[datafile]
     */
    String DATAFILE = "datafile";
    /**
     * HTTP_EQUIV[http-equiv]
     */
    String HTTP_EQUIV = "http-equiv";
}
