package pl.torvavik.projects.android.common.receivers;

/**
 * Enables to receive the press or a long press
 * of the home soft-button, and voice interaction
 */
public interface HomeKeyListener {

    /**
     * Called for a short press of the home button.
     */
    void onHomePressed();

    /**
     * Reported separately from a short press.
     */
    void onHomeLongPressed();

    void onVoiceInteraction();
}
