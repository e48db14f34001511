package pl.torvavik.monitoring.messaging;

import java.util.List;

import pl.torvavik.os.managers.sessions.ISUser;

/**
 * Receives the messages of a user from the remote user session, and the confirmation of a sent
 * one.
 */
public interface IOnRemoteExMessage {

    /**
     * @return true when at least one was delivered
     */
    boolean onNewRemoteExMessageListReceived(ISUser user, List<IExMessage> exMessages);

    /**
     * @return true when delivered
     */
    boolean onNewRemoteExMessageReceived(ISUser user, IExMessage exMessage);

    /**
     * @return true when the sending is confirmed (the receiver is then dropped)
     */
    boolean onRemoteExMessageSend(ISUser user, IExMessage exMessage);

    /**
     * @return true: the session holds this receiver by a weak reference only
     */
    boolean isWeakReferant();
}
