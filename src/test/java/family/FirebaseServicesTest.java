/*
 * Each test drives one of the two Firebase services directly through Robolectric, giving it a
 * session manager from loggedIn. That manager is a proxy that answers getRemoteUserSession and
 * getCurrentUser itself and passes every other call to the app's default SessionManager. The push
 * test registers a receiver on the session, hands the service a RemoteMessage whose data map
 * carries sender, addressee, text and timestamp, and polls until the receiver holds a message. The
 * token tests set the session manager before create() and then read the client service's tokens
 * map, keyed by login, by reflection.
 */
package family;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import pl.torvavik.monitoring.OnRemoteMessageReceiver;
import pl.torvavik.monitoring.RemoteUserSession;
import pl.torvavik.monitoring.messaging.IExMessage;
import pl.torvavik.os.android.firebase.FirebaseIdService;
import pl.torvavik.os.android.firebase.FirebaseMsgService;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Firebase services on the stand-ins. A push message handed to FirebaseMsgService
 * reaches the remote user session's receiver as the user's message; FirebaseIdService sends the
 * device's push token to the client service (token.php, a=uts) once there is one, and nothing
 * while the instance id has none (the stand-in's case).
 */
public class FirebaseServicesTest extends FamilyStart {

    /** The id service with the token the push service hands out (the stand-in hands out none). */
    public static class TokenIdService extends FirebaseIdService {
        /**
         * Made from System.nanoTime() so that a matching user_token in the tokens map can only
         * have come from this class's getToken.
         */
        static final String TOKEN = "push-token-" + System.nanoTime();

        @Override
        protected String getToken() {
            return TOKEN;
        }
    }

    /**
     * Reads the field named tokens of servers.clientService on each call, so the polling lambdas
     * below see entries added after the service was created; the unchecked cast is only tested
     * when an entry is read.
     */
    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> storedTokens() {
        return (Map<String, JSONObject>) ReflectionHelpers.getField(servers.clientService, "tokens");
    }

    /**
     * The app's session manager as the datezone start leaves it with a user logged in: that user
     * current, and the remote user session made for it.
     */
    private static ISessionManager loggedIn(ISUser user, RemoteUserSession[] session) {
        SessionManager sm = (SessionManager) SM.getDefaultNoThrow();
        // The user is made current before the RemoteUserSession is built from sm, so the session
        // is created with that user already current.
        sm.getUserSet().setCurrent(user);
        // The one-slot array hands the session back to the caller, and the proxy's handler reads
        // the same slot on each call.
        session[0] = new RemoteUserSession(sm);
        // Only the two method names are answered by the handler; any other method is invoked
        // reflectively on sm with the same arguments.
        return (ISessionManager) Proxy.newProxyInstance(ISessionManager.class.getClassLoader(),
                new Class<?>[]{ISessionManager.class},
                (p, m, a) -> "getRemoteUserSession".equals(m.getName()) ? session[0]
                        : "getCurrentUser".equals(m.getName()) ? user : m.invoke(sm, a));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ISUser user(String login) {
        // The user shares the default manager's password storage, and only its login is set, which
        // is the key the token tests look up.
        ISUser user = new User(((SessionManager) SM.getDefaultNoThrow()).getPasswordStorage());
        user.getBaseData().setUserLogin(login);
        return user;
    }

    @Test
    public void pushMessageReachesTheRemoteSessionsReceiver() throws Exception {
        ISUser ala = user("ala");
        RemoteUserSession[] session = new RemoteUserSession[1];
        ISessionManager withSession = loggedIn(ala, session);
        AtomicReference<IExMessage> received = new AtomicReference<>();
        // The receiver is registered for ala, the user_to of the message below; it records the
        // message and returns true.
        session[0].addExMessageReceiver(ala, new OnRemoteMessageReceiver() {
            @Override public boolean onNewRemoteExMessageReceived(ISUser user, IExMessage exMessage) {
                received.set(exMessage);
                return true;
            }
            @Override public boolean isWeakReferant() { return false; }
        });
        // Built and created but never started: the test calls onMessageReceived itself, after
        // giving the created service the proxy session manager.
        FirebaseMsgService service = Robolectric.buildService(FirebaseMsgService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT")).create().get();
        service.setSessionManager(withSession);
        Map<String, String> data = new HashMap<>();
        data.put("user_from", "ola");
        data.put("user_to", "ala");
        data.put("msg", "Hello from the push");
        data.put("msg_tstamp", "1700000000");
        // The assertions read the delivered text and sender from the data map's msg and user_from
        // entries.
        service.onMessageReceived(new RemoteMessage("sender-1", "ala", "m-1", null, null, 60, 1700000000000L, data, null));
        // Delivery may happen after onMessageReceived returns, so the looper is run until the
        // receiver holds a message, for at most 5000 ms.
        assertTrue("delivered", idleUntil(() -> received.get() != null, 5000));
        assertEquals("Hello from the push", received.get().getMessage().getText());
        assertEquals("ola", received.get().getMessage().getFromLogin());
    }

    @Test
    public void tokenGoesToTheClientServiceUnderTheUsersLogin() throws Exception {
        // The nanoTime suffix, below 100000, gives each run its own login, so an entry stored
        // under a fixed login by another test cannot satisfy the check.
        String login = "ala" + System.nanoTime() % 100000;
        ServiceController<TokenIdService> service = Robolectric.buildService(TokenIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        // The session manager is set on the instance before create(), so it is already in place
        // when the service's create runs.
        service.get().setSessionManager(loggedIn(user(login), new RemoteUserSession[1]));
        service.create();
        assertTrue("token stored", idleUntil(() -> storedTokens().containsKey(login), 5000));
        // The stored entry is a JSON object whose user_token must be exactly the overridden token.
        assertEquals(TokenIdService.TOKEN, storedTokens().get(login).getString("user_token"));
    }

    @Test
    public void withoutATokenNothingIsSent() throws Exception {
        String login = "ola" + System.nanoTime() % 100000;
        ServiceController<FirebaseIdService> service = Robolectric.buildService(FirebaseIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        service.get().setSessionManager(loggedIn(user(login), new RemoteUserSession[1]));
        service.create();
        // An absence cannot be polled for, so the looper runs for a fixed 1500 ms before the map
        // is checked.
        idleUntil(() -> false, 1500);
        assertFalse(storedTokens().containsKey(login));
    }
}
