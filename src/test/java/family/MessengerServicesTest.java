package family;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.services.ouid.AbsService;
import pl.torvavik.os.android.google.iloc.IlocChangesService;
import pl.torvavik.projects.android.common.services.ExchangeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The family's Messenger services, bound as ServiceManager binds them and spoken to with
 * its messages (register with an id and auth code, then the service's own codes).
 * IlocChangesService hands each new location to every registered client and the last one to a
 * client that registers later; ExchangeService passes a registered client's dispatch to the
 * client it names, and refuses a client whose code does not match its id.
 */
public class MessengerServicesTest extends FamilyStart {

    /** A client: what it receives, as "what:arg1". */
    private static final class Client {
        final List<String> got = new ArrayList<>();
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what + ":" + msg.arg1);
            }
        });
    }

    private Messenger bind(Class<? extends AbsService> service) throws Exception {
        Messenger[] bound = new Messenger[1];
        app.bindService(new Intent().setComponent(new ComponentName(app, service)), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = new Messenger(binder); }
            @Override public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        assertTrue("bound", idleUntil(() -> bound[0] != null, 2000));
        return bound[0];
    }

    private static void send(Messenger to, int what, int arg1, int arg2, Client from) throws Exception {
        Message msg = Message.obtain(null, what, arg1, arg2);
        msg.replyTo = from != null ? from.messenger : null;
        to.send(msg);
        idleUntil(() -> false, 100);
    }

    @Test
    public void newLocationReachesTheClientsAndALateClientGetsTheLastOne() throws Exception {
        Messenger iloc = bind(IlocChangesService.class);
        Client early = new Client();
        Client second = new Client();
        send(iloc, AbsService.RegistrationCodes.REGISTER_CLIENT, 5, 0, early);
        send(iloc, AbsService.RegistrationCodes.REGISTER_CLIENT, 4, 0, second);
        send(iloc, IlocChangesService.ID_NEW_LOCATION_SEND, 5, 42, null);
        assertEquals("[9993:1, 8:42]", early.got.toString());
        assertEquals("[9993:1, 8:42]", second.got.toString());
        Client late = new Client();
        send(iloc, AbsService.RegistrationCodes.REGISTER_CLIENT, 6, 0, late);
        assertEquals("[9993:1, 8:42]", late.got.toString());
    }

    @Test
    public void unregisteredClientGetsNoMoreLocations() throws Exception {
        Messenger iloc = bind(IlocChangesService.class);
        Client client = new Client();
        send(iloc, AbsService.RegistrationCodes.REGISTER_CLIENT, 5, 0, client);
        send(iloc, AbsService.RegistrationCodes.UNREGISTER_CLIENT, 5, 0, client);
        send(iloc, IlocChangesService.ID_NEW_LOCATION_SEND, 5, 7, null);
        assertEquals("[9993:1, 9994:1]", client.got.toString());
    }

    @Test
    public void dispatchGoesFromOneRegisteredClientToTheOneItNames() throws Exception {
        Messenger exchange = bind(ExchangeService.class);
        Client boot = new Client();
        Client handler = new Client();
        send(exchange, ExchangeService.MessageCodes.REGISTER_CLIENT, 100, 1000, boot);
        send(exchange, ExchangeService.MessageCodes.REGISTER_CLIENT, 101, 1001, handler);
        send(exchange, ExchangeService.MessageCodes.DISPATCH_REQUEST, 101, 0, boot);
        // the addressee gets it as a reply naming the sender
        assertEquals("[9993:1, 3333:100]", handler.got.toString());
        assertEquals("[9993:1]", boot.got.toString());
    }

    @Test
    public void clientWithAWrongCodeIsRefusedAndItsDispatchDropped() throws Exception {
        Messenger exchange = bind(ExchangeService.class);
        Client handler = new Client();
        Client intruder = new Client();
        send(exchange, ExchangeService.MessageCodes.REGISTER_CLIENT, 101, 1001, handler);
        send(exchange, ExchangeService.MessageCodes.REGISTER_CLIENT, 100, 1001, intruder);
        // 99 is a known id with no code at all
        send(exchange, ExchangeService.MessageCodes.REGISTER_CLIENT, 99, 0, intruder);
        send(exchange, ExchangeService.MessageCodes.DISPATCH_REQUEST, 101, 0, intruder);
        assertEquals("[9993:-1, 9993:-1]", intruder.got.toString());
        assertEquals("[9993:1]", handler.got.toString());
    }
}
