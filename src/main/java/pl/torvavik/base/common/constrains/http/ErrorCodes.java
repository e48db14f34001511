package pl.torvavik.base.common.constrains.http;

/**
 * Class{@link ErrorCodes} common error codes
 */
public class ErrorCodes {
    /**
     * ERROR_TIMED_OUT  ETIMEDOUT
     */
    public static final String ERROR_TIMED_OUT = "ETIMEDOUT";
}
