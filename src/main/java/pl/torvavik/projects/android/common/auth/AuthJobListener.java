package pl.torvavik.projects.android.common.auth;

/**
 * an interface for completed auth jobs
 */
public interface AuthJobListener {
    /**
     * Called once the job ends; read the outcome through getAuthResult.
     */
    void onAuthJobDone(AuthResult2 authResult);
}
