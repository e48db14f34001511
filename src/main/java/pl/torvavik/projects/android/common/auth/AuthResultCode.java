/*
 * Auth outcome codes: one for success, zero for none, negatives for each failure kind.
 */
package pl.torvavik.projects.android.common.auth;

/**
 * an auth result codes
 */
public @interface AuthResultCode {
    int AUTH_NONE = 0;
    int AUTH_SUCCESS = 1;
    int AUTH_FAILED = -1;
    int AUTH_CANCELLED = -2;
    int AUTH_UNAVAILABLE = -3;
    int AUTH_ERROR = -4;

}
