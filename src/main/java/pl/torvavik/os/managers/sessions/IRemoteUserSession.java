package pl.torvavik.os.managers.sessions;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.monitoring.IExMessageRunnable;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.monitoring.IOnRemoteResponse;
import pl.torvavik.monitoring.OnRemoteMessageReceiver;
import pl.torvavik.monitoring.location.IOnRemoteLocation;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.projects.android.datezone.dao.IMessage;

/**
 * The logged-in user's session with the client service (pl.torvavik.monitoring.RemoteUserSession):
 * user state, public keys, encrypted messages and their delivery, location reports.
 */
public interface IRemoteUserSession {

    // user state

    /**
     * Reports the user's state (1 logged in, -1 logged out) to the server.
     */
    void sendUserState(ISUser user, int userState);

    /**
     * Queries the state of the user; the result goes to respReceiver.
     */
    void addQueryUserState(String userLogin, IOnRemoteResponse respReceiver);

    void dispatchUserStateToRegistered(String userLogin, IHttpRawResponse rawResponse);

    // keys

    /**
     * Publishes this device's public key for the user.
     */
    void sendPublicKey(ISUser user);

    /**
     * Fetches the recipient's public key for the message.
     */
    void getPublicKey(IExMessage exMessage);

    void onPublicKey(IExMessage req, PublicKey publicKey);

    // messages

    void sendMessageEncrypted(ISUser user, IMessage message);

    <O extends OnRemoteMessageReceiver> void sendMessageEncrypted(ISUser user, IMessage message, O onSentReceiver);

    <O extends OnRemoteMessageReceiver> void addExMessageReceiver(ISUser user, O onRemoteMessageReceiver);

    boolean deliverReceivedExMessages(ISUser user, List<IExMessage> message);

    /**
     * Delivers a message that came by push, retried on failure.
     */
    void deliverExMessage(IExMessage exMessage);

    void tryDeliver(IExMessageRunnable exMessageRunnable, long retryDelayMs);

    /**
     * @return true when delivered to a receiver
     */
    boolean deliverToAll(ArrayList<IExMessage> iExMessages);

    // location

    /**
     * @param getLast also asks the server for the user's last reported location
     */
    void addLocationChangesReceiver(ISUser user, IOnRemoteLocation responseReceiver, boolean getLast);

    void removeLocationChangesReceiver(IOnRemoteLocation iOnRemoteLocation);
}
