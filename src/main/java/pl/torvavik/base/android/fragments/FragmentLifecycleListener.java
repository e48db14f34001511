package pl.torvavik.base.android.fragments;

/**
 * A fragment that can show the progress of its work in its host.
 */
public interface FragmentLifecycleListener {

    /**
     * Shows the progress with the message.
     */
    void showProgress(String message);

    /**
     * Hides the progress.
     */
    void hideProgress();
}
