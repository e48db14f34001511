package remote;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.atomic.AtomicReference;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.network.http.HttpClient;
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

    /** A user of this device: its messages are encrypted for the device's key pair. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ISUser deviceUser(String name) {
        ISUser user = new User(((SessionManager) SM.getDefaultNoThrow()).getPasswordStorage());
        user.getBaseData().setUserLogin(name + System.nanoTime() % 100000);
        return user;
    }

    /** The user's remote session, the device's public key gone up (as at log in) and stored by the service. */
    private RemoteUserSession keyedSession(ISUser user) throws InterruptedException {
        RemoteUserSession rus = session(user);
        rus.sendPublicKey(user);
        assertTrue("key stored", idleUntil(() -> keyStored(user.getBaseData().getLogin()), 10000));
        return rus;
    }

    @Test
    public void clientServiceAddressesFollowTheStart() {
        // the start gives the client service's address before anything reads the addresses
        assertEquals("https://service.example/services/user/user_state.php", URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL);
        assertEquals("https://service.example/get_messages.php", URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL);
    }

    @Test
    public void encryptedMessageGoesThroughTheServiceToItsRecipient() throws Exception {
        ISUser ala = deviceUser("ala");
        String login = ala.getBaseData().getLogin();
        // a message to that user is encrypted with the key fetched back from the service and
        // queued there
        RemoteUserSession rus = keyedSession(ala);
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
        JSONArray queued = polled(login);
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

    @Test
    public void aKeyThatArrivesWakesTheSenderWaitingForIt() throws Exception {
        ISUser ola = deviceUser("ola");
        String login = ola.getBaseData().getLogin();
        RemoteUserSession rus = keyedSession(ola);
        // two messages wait for their recipients' keys, first one to another user, then one to
        // ola; the key responses wait on the main looper, which is not run from here on
        rus.sendMessageEncrypted(ola, new UserMessage(-1, -1L, "other" + login, login, "First", System.currentTimeMillis(), null));
        assertTrue(until(() -> waitingSenders() == 1));
        UserMessage message = new UserMessage(-1, -1L, login, login, "Second", System.currentTimeMillis(), null);
        rus.sendMessageEncrypted(ola, message);
        assertTrue(until(() -> waitingSenders() == 2));
        // ola's key arrives, as the key response hands it over: her message goes to the service
        rus.onPublicKey(new ExMessage(ola, message),
                ((SessionManager) SM.getDefaultNoThrow()).getPasswordStorage().getRsaKeyPair().getPublicKey());
        assertTrue("message to ola sent", until(() -> queued(login) == 1));
    }

    /** The senders blocked waiting for a recipient's key. */
    private static long waitingSenders() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "REMOTE_SESSION_MSG_SEND_THREAD".equals(t.getName())
                && t.getState() == Thread.State.WAITING).count();
    }

    /** Waits up to 5 s, without running the main looper, until the condition holds; true if it held. */
    private static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return true;
        }
        return condition.getAsBoolean();
    }

    /** What the service hands out to the user on the message poll's request (a=gm). */
    private JSONArray polled(String login) throws Exception {
        HttpClient client = HttpClient.getClient();
        client.initializeKeyStore(app);
        return new JSONObject(client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.GET_MESSAGES_URL, UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("a", "gm"), UtilsHttp.getPairUnEncoded("user_login", login)), true).getBody())
                .getJSONObject("user_messages").getJSONArray("messages");
    }

    /** How many messages the poll hands out to the user; 0 while it can't be read. */
    private int queued(String login) {
        try {
            return polled(login).length();
        } catch (Exception e) {
            return 0;
        }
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
