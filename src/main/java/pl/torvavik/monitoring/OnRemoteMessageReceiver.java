package pl.torvavik.monitoring;

import java.util.List;

import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.monitoring.messaging.IOnRemoteExMessage;
import pl.torvavik.os.managers.sessions.ISUser;

/**
 * @see {@link IOnRemoteExMessage}
 */
public abstract class OnRemoteMessageReceiver
        implements IOnRemoteExMessage {
    /**
     * wywoływane po otrzymaniu listy nowych wiadomości
     *
     * @param user       - zdalny lub lokalny użytkownik {@link IExMessage#isRemote()} <br/> otrzymał nowe wiadomości
     * @param exMessages - wiadomości {@link ExMessage}
     * @return delivered
     */
    @Override
    public boolean onNewRemoteExMessageListReceived(ISUser user, List<IExMessage> exMessages) {
        // The result is true if at least one message was delivered and false for an empty list.
        // Every message is processed even after a success, and a null list throws
        // NullPointerException.
        boolean globalDelivered = false;
        for (IExMessage exMessage : exMessages) {
            boolean delivered = onNewRemoteExMessageReceived(user, exMessage);
            if (delivered) {
                globalDelivered = delivered;
            }
        }
        return globalDelivered;
    }

    /**
     * wywoływane przy wysłaniu wiadomości
     *
     * @param user      - zdalny lub lokalny użytkownik {@link IExMessage#isRemote()} <br/> wysłał nową wiadomość
     * @param exMessage - wiadomość {@link ExMessage}
     * @return - domyślnie true
     * @see #onNewRemoteExMessageListReceived(ISUser, List)
     */
    @Override
    public boolean onRemoteExMessageSend(ISUser user, IExMessage exMessage) {
        // By default every send is reported as accepted. Subclasses may override this.
        return true;
    }
}
