package pl.torvavik.base.common.constrains.http;

/**
 * Constants for the Character Set to use for the Loaders
 */
@SuppressWarnings("all")
public interface Charsets {
    /**
     * UTF-8
     */
    String UTF_8 = "UTF-8";
    /**
     * UTF-16
     */
    String UTF_16 = "UTF-16";
    /**
     * US_ASCII
     */
    String US_ASCII = "US-ASCII";
    /**
     * ISO_8859_1
     */
    String ISO_8859_1 = "ISO-8859-1";
}
