/*
 * Declares two callbacks: sendMessage() and onMessageSend with integer flags.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.messaging;

/**
 * Listener for messages.
 */
public interface MessageSendListener {
    void sendMessage();

    void onMessageSend(int flags);
}
