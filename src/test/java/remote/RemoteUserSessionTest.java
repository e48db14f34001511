package remote;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.atomic.AtomicReference;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.monitoring.ExMessage;
import pl.torvavik.monitoring.OnRemoteMessageReceiver;
import pl.torvavik.monitoring.RemoteUserSession;
import pl.torvavik.monitoring.UserRemoteState;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The remote user session (monitoring.RemoteUserSession), made on the started app's
 * session manager as the datezone SessionManager.ensureProperStart makes it, against the
 * replacement client service.
 */
public class RemoteUserSessionTest extends smsfree.AppStart {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ISUser user(String login) {
        ISUser user = new User(new PasswordStorage());
        user.getBaseData().setUserLogin(login);
        return user;
    }

    /**
     * The remote session on the started app's session manager, its user set holding the given
     * user as the current one (as a log in leaves it).
     */
    private static RemoteUserSession session(ISUser current) {
        SessionManager sm = (SessionManager) SM.getDefaultNoThrow();
        sm.getUserSet().setCurrent(current);
        // the device's key pair, as the boot's crypto check makes it on a first start
        if (!sm.getPasswordStorage().getRsaKeyPair().isKeyPairLoaded()) {
            try {
                sm.getPasswordStorage().createKeyPair();
            } catch (java.io.NotSerializableException e) {
                // kept in memory; saving it is not what these tests look at
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return new RemoteUserSession(sm);
    }

    @Test
    public void clientServiceAddressesFollowTheStart() {
        // the start gives the client service's address before anything reads the addresses
        assertEquals("https://service.example/services/user/user_state.php", URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL);
        assertEquals("https://service.example/get_messages.php", URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL);
    }

    @Test
    public void encryptedMessageGoesThroughTheServiceToItsRecipient() throws Exception {
        SessionManager sm = (SessionManager) SM.getDefaultNoThrow();
        String login = "ala" + System.nanoTime() % 100000;
        // a user of this device: its messages are encrypted for the device's key pair
        @SuppressWarnings({"unchecked", "rawtypes"})
        ISUser ala = new User(sm.getPasswordStorage());
        ala.getBaseData().setUserLogin(login);
        RemoteUserSession rus = session(ala);
        // the device's public key goes up (as at log in); a message to that user is encrypted
        // with the key fetched back from the service and queued there
        rus.sendPublicKey(ala);
        assertTrue("key stored", idleUntil(() -> keyStored(login), 10000));
        AtomicReference<IExMessage> sent = new AtomicReference<>();
        UserMessage message = new UserMessage(-1, -1L, login, login, "Hello in secret", System.currentTimeMillis(), null);
        rus.sendMessageEncrypted(ala, message, new Receiver() {
            @Override public boolean onRemoteExMessageSend(ISUser user, IExMessage exMessage) {
                sent.set(exMessage);
                return true;
            }
        });
        assertTrue("send confirmed", idleUntil(() -> sent.get() != null, 10000));
        assertNotEquals("Hello in secret", sent.get().getEncryptedMessageText());

        // the recipient's side: what the service hands out on the message poll's request (a=gm),
        // read as the poll reads each entry (decrypted with this device's key) and delivered to
        // the user's receiver. (The session's own poll timer reads the session manager's current
        // user, which in SmsFree is its proxy's eCoins user, with no dating-site login.)
        HttpClient client = HttpClient.getClient();
        client.initializeKeyStore(app);
        HttpRawResponse polled = client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL,
                UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("a", "gm"), UtilsHttp.getPairUnEncoded("user_login", login)), true);
        JSONArray queued = new JSONObject(polled.getBody()).getJSONObject("user_messages").getJSONArray("messages");
        assertEquals(1, queued.length());
        List<IExMessage> exMessages = new ArrayList<>();
        exMessages.add(new ExMessage(UserMessage.class, ala, queued.getJSONObject(0)));
        AtomicReference<IExMessage> received = new AtomicReference<>();
        rus.addExMessageReceiver(ala, new Receiver() {
            @Override public boolean onNewRemoteExMessageReceived(ISUser user, IExMessage exMessage) {
                received.set(exMessage);
                return true;
            }
        });
        assertTrue(rus.deliverReceivedExMessages(ala, exMessages));
        assertEquals("Hello in secret", received.get().getMessage().getText());
        assertEquals(login, received.get().getMessage().getFromLogin());
    }

    /** Whether the service hands out the user's key (a=gk), as the sender's key lookup asks. */
    private boolean keyStored(String login) {
        try {
            HttpClient client = HttpClient.getClient();
            client.initializeKeyStore(app);
            return client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.USER_PKEYS_URL, UtilsHttp.joinPairs(
                    UtilsHttp.getPairUnEncoded("a", "gk"), UtilsHttp.getPairUnEncoded("user_login", login)), true).getStatusCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private abstract static class Receiver extends OnRemoteMessageReceiver {
        @Override public boolean onNewRemoteExMessageReceived(ISUser user, IExMessage exMessage) { return false; }
        @Override public boolean isWeakReferant() { return false; }
    }

    @Test
    public void stateOfAUserWhoNeverReportedIsTheFallback() throws Exception {
        RemoteUserSession rus = session(user("ola"));
        AtomicReference<UserRemoteState> got = new AtomicReference<>();
        rus.addQueryUserState("nobody-reported", (l, state) -> got.set(state));
        assertTrue(idleUntil(() -> got.get() != null, 10000));
        // the service knows no state for this user: the session's fallback state
        assertEquals(-99, got.get().getUserState());
    }
}
