package pl.torvavik.base.common.constrains.http;

/**
 * Interface{@link SessionKeys} defines keys helpers
 */
@SuppressWarnings("all")
public interface SessionKeys {
    /**
     * LANGUAGE
     */
    String LANGUAGE = "language";
    /**
     * SESSION_START
     */
    String SESSION_START = "session_start";
    /**
     * PHP_SESSION_ID
     */
    String PHP_SESSION_ID = "PHPSESSID";
}
