package pl.torvavik.projects.android.common.auth;

/**
 * A result of an auth job
 */
public interface AuthResult2 {
    /**
     * Expected to be one of the AuthResultCode constants, as the annotation marks.
     */
    @AuthResultCode
    int getAuthResult();
}
