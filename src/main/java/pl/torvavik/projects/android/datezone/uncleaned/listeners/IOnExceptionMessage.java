package pl.torvavik.projects.android.datezone.uncleaned.listeners;

/**
 * Lets the owner of an exception shape the text of its message before it is shown.
 */
public interface IOnExceptionMessage {
    /**
     * @param message  the message text resolved for the error
     * @param resForId the string resource id the message was read from
     * @return the text to show
     */
    String onMessageGet(String message, int resForId);
}
