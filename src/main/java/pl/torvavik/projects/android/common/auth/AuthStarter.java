package pl.torvavik.projects.android.common.auth;

/**
 * starts an authorization job, its result is published to the given {@link AuthJobListener}
 */
public interface AuthStarter {
    /**
     * The outcome arrives through listener.onAuthJobDone, not as a return value.
     */
    void doAuth(AuthJobListener listener);
}
