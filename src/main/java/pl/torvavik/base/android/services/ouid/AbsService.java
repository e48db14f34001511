package pl.torvavik.base.android.services.ouid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Bound service that hands every client the same Messenger. A client registers under a self-chosen
 * id by sending an auth code, and that code must match the code stored for the id in authMap.
 * Subclasses fill authMap and handle all other messages in onReceiveMessage.
 */
public abstract class AbsService extends BaseService {
    // no client id value
    protected static final int NO_CLIENT_ID = -1;
    // status failed
    protected static final int STATUS_FAILED = -1;
    // status ok
    protected static final int STATUS_OK = 1;
    /**
     * registration operation codes
     */
    public @interface RegistrationCodes {
        /**
         * These share the message.what space with subclass messages. Incoming 9991 and 9992 are
         * always consumed here and never reach onReceiveMessage, so subclass codes must avoid
         * these values.
         */
        int REGISTER_CLIENT = 9991; // register client
        int UNREGISTER_CLIENT = 9992; // unregister client
        int REGISTER_STATUS = 9993; // registration status
        int UNREGISTER_STATUS = 9994; // unregistration status
    }

    /**
     * provides the logger
     * @return  library root loggger
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();

    }

    // counter starting at 1
    private final AtomicInteger ouid = new AtomicInteger(STATUS_OK);

    // client auth map Integer (ClientId) -> Integer (Client Auth code)
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Integer> authMap = new HashMap<>();

    // retrieves client auth map Integer (ClientId) -> Integer (Client Auth code)
    protected final Map<Integer, Integer> getAuthMap() { return authMap; }

    // clients map Integer (ClientId) -> Messenger (Client)
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Messenger> mClients = new HashMap<>();

    // retrieves clients map Integer (ClientId) -> Messenger (Client)
    protected final Map<Integer, Messenger> getClientsMap() { return mClients; }

    /**
     * the Messenger which is passed to clients on bind to this service
     * using binder via IPC
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * handles incoming messages: registration requests are processed here,
     * all others are passed to onReceiveMessage
     */
    @Keep
    private class IncomingHandler extends Handler {
        /**
         * The Handler is created while the service is being constructed, so messages are handled
         * on that thread's looper, one at a time. The maps are plain HashMaps with no locking, so
         * subclass code should touch them only on that thread.
         */
        @Override
        @Keep
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RegistrationCodes.REGISTER_CLIENT:
                    registerClientByCode(msg);
                    break;
                case RegistrationCodes.UNREGISTER_CLIENT:
                    unregisterClientByCode(msg);
                    break;
                default:
                    onReceiveMessage(msg);
                    break;

            }
        }
    }

    /**
     * Subclasses can override this to process incoming messages
     * @param msg the message (nullability is guaranteed)
     */
    public abstract void onReceiveMessage(@NonNull Message msg);

    /**
     * Registers the client given in msg.replyTo under the id from msg.arg1
     * if the code from msg.arg2 is authorised, and sends back the registration status
     *
     * @param  msg register request message
     */
    private void registerClientByCode(@NonNull Message msg) {
        int handlerSentId = msg.arg1;
        getLogger().info(getServiceName()+" Service: Processing request to register Client Id {}...", handlerSentId);
        // Without replyTo there is nowhere to send a status or to store, so no reply is sent and
        // onNewClientAuth is not called.
        if (msg.replyTo== null) {
            getLogger().error(getServiceName()+" Service: Illegal state - no Client was supplied in register request!");
        } else {
            int handlerSentCode = msg.arg2;
            boolean isAuthorised = isAuthorisedToRegister(handlerSentId,handlerSentCode);
            int status = isAuthorised ? STATUS_OK : STATUS_FAILED;
            try {
                getLogger().info(getServiceName()+" Service: Trying to send info on registration status to Client Id {}...", handlerSentId);
                // The status is sent before the client is stored. A failed send is only logged,
                // and an authorised client is still stored.
                msg.replyTo.send(Message.obtain(null,
                        RegistrationCodes.REGISTER_STATUS, status, 0));
            } catch (RemoteException e) {
                getLogger().error(getServiceName()+" Service: Try to send status on registration to Client Id {} failed!", handlerSentId);
                e.printStackTrace();
            }
            if (isAuthorised) {
                // If a client re-registers under the same id, its old messenger is replaced.
                mClients.put(handlerSentId, msg.replyTo);
            }
            onNewClientAuth(handlerSentId,msg.replyTo, isAuthorised);

            if (isAuthorised) {
                getLogger().info(getServiceName()+" Service: Client auth  succeed - registered: " + msg.replyTo);
            } else {
                getLogger().error(getServiceName()+" Service: Client auth failed - rejected to register: " + msg.replyTo);
            }
        }
    }

    /**
     * subclasses can override this method to detect any new client registered.
     * It is called whether authorisation succeeded or failed.
     * @param handlerSentId  id of the client (equals to handler id)
     * @param msgReplyTo  the Messenger used by the Client to register in msg.replyTo
     * @param isAuthorised whenever it was autorised succeffuly
     */
    @Keep
    protected void onNewClientAuth(int handlerSentId, Messenger msgReplyTo, boolean isAuthorised) {}

    /**
     * Unregisters the client with the id from msg.arg1 from the clients map
     * if the code from msg.arg2 is authorised
     * @param msg  un-register request message
     */
    private void unregisterClientByCode(@NonNull Message msg) {
        int handlerSentId = msg.arg1;
        getLogger().info(getServiceName()+" Service: Processing request to un-register Client Id {}...", handlerSentId);
        // Unlike registration, a missing replyTo does not stop the request; only the status reply
        // is skipped.
        if (msg.replyTo== null) {
            getLogger().warn(getServiceName()+" Service: No Client was supplied in un-register request followed by code!");
        }
        int handlerSentCode = msg.arg2;
        // Unregistering uses the same id/code check as registering, so the code stays valid after
        // registration.
        boolean isAuthorised = isAuthorisedToRegister(handlerSentId,handlerSentCode);
        int status = isAuthorised ? STATUS_OK : STATUS_FAILED;
        if (msg.replyTo!=null) {
            try {
                getLogger().info(getServiceName()+" Service: Trying to send info on un-register status to Client Id {}...", handlerSentId);
                msg.replyTo.send(Message.obtain(null,
                        RegistrationCodes.UNREGISTER_STATUS, status, 0));
            } catch (RemoteException e) {
                getLogger().error(getServiceName()+" Service: Try to send status on registration to Client Id {} failed!", handlerSentId);
                e.printStackTrace();
            }
        }

        Messenger replyTo = null;
        if (isAuthorised) {
            // remove returns null for an id that was never stored, so onNewClientDeAuth can get a
            // null messenger even when authorised.
            replyTo = mClients.remove(handlerSentId);
        }

        onNewClientDeAuth(handlerSentId,replyTo, isAuthorised);

        if (isAuthorised) {
            getLogger().info(getServiceName()+" Service: Client Id {} auth succeed & un-registered: " + replyTo, handlerSentId);
        } else {
            getLogger().error(getServiceName()+" Service: Client auth failed & rejected to un-register: ");
        }
    }

    /**
     * called after de authorisation of client. It is called whether authorisation succeeded or failed.
     */
    @Keep
    protected void onNewClientDeAuth(int handlerSentId, Messenger msgReplyTo, boolean isUnauthorised) {}

    /**
     * check whenever client with given id is authorised to register
     *
     * @return true if is authorised
     */
    protected boolean isAuthorisedToRegister(int handlerSentId,int handlerSentCode) {

        getLogger().trace(getServiceName()+" Service: Checking Authorisation of Client Id {}...", handlerSentId);
        Map<Integer,Integer> authMap = getAuthMap();
        Integer storedCode = authMap.get(handlerSentId);
        // The null check must come first, because unboxing an absent code would throw. Example
        // with authMap {5=42}: (5,42) is true, (5,7) is false, and (6,42) is false.
        return storedCode!=null && storedCode == handlerSentCode;
    }

    /**
     * check whenever a other side sent this message basing on some replyTo messenger
     * @param msg message to check
     * @return  true if other side is registered
     */
    protected boolean isMessageFromRegisteredClient(Message msg) {
        getLogger().trace(".. checking if msg {} came from registered client...", msg.toString());
        // Messenger equality compares the underlying binder, so a fresh Messenger wrapping the
        // same client binder still matches. The lookup is linear in the number of clients.
        return msg.replyTo != null && getClientsMap().containsValue(msg.replyTo);
    }

    /**
     * return registered client Id for which the given paramenter is connected
     *
     * @param msgReplyTo  messenger to check
     * @return  registered client Id or STATUS_FAILED
     */
    protected int getRegisteredClientID(Messenger msgReplyTo) {
        if (msgReplyTo!=null) {
            Map<Integer,Messenger> clientsMap = getClientsMap();
            // This is a linear scan. If one messenger is stored under several ids, the id returned
            // depends on HashMap iteration order.
            for (Map.Entry<Integer,Messenger> integerMessengerEntry:clientsMap.entrySet()) {
                if (integerMessengerEntry.getValue().equals(msgReplyTo)) {
                    return integerMessengerEntry.getKey();
                }
            }
        }
        // -1 is also NO_CLIENT_ID, so -1 cannot be told apart from a real client id.
        return STATUS_FAILED;
    }

    /**
     * Called when API client binds us to get Messenger object
     * @param intent the crossing intent used to bind this service
     * @return  single Messenger manager which sends messages to us
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder, so all clients feed one handler.
        return mMessenger.getBinder();

    }

    /**
     * Send a message bypassing messenger of client it finds with id equal to given inside map stored
     * @param handlerId handler id
     * @param message message to be sent
     */
    protected void dispatchToRegisteredClientById(int handlerId, Message message) {

        getLogger().trace(getServiceName()+" Service: processing dispatch message to client via messenger from client map...");
        Map<Integer,Messenger> clientsMap = getClientsMap();
        getLogger().trace(getServiceName()+" Service: fetching messenger from client map...");
        Messenger messenger = clientsMap.get(handlerId);
        if (messenger != null) {
            getLogger().trace(getServiceName()+" Service: trying to send message via messenger: {} ...",message.toString());
            try {
                messenger.send(message);
            } catch (DeadObjectException d) {
                getLogger().error(getServiceName()+" Client is dead while sending message, removing from map...");
                Messenger deadMessenger = clientsMap.remove(handlerId);
                d.printStackTrace();
            } catch (RemoteException e) {
                getLogger().error(getServiceName()+" {} while sending message to client, not removing from map...",e.getMessage());
                e.printStackTrace();
            }

        } else {
            getLogger().error(getServiceName()+" Service: Message not sent to Client. ClientId {} not registered while sending message, ...", handlerId);
        }

    }

    /**
     * Send message from this service to all registered clients bypassing their messenger
     * @param message   message to be sent to clients
     * @return  ids of dead clients removed from the map
     */
    protected List<Integer> dispatchToAllRegisteredClients(Message message) {
        getLogger().trace(getServiceName()+" Service: processing dispatch to all registered clients from client map...");
        Map<Integer,Messenger> clientsMap = getClientsMap();
        Iterator<Map.Entry<Integer, Messenger>> it = clientsMap.entrySet().iterator();
        List<Integer> toRemove = new ArrayList<>();

        while(it.hasNext()) {
            getLogger().trace(getServiceName()+" Service: fetching next messenger from client map...");
            Map.Entry<Integer, Messenger> next = it.next();
            Messenger messenger = next.getValue();

            getLogger().trace(getServiceName()+" Service: trying to send message via messenger: {} ...",message.toString());
            try {
                messenger.send(Message.obtain(message));
            } catch (DeadObjectException d) {
                getLogger().error(getServiceName()+" Client is dead while sending message, adding to dead list...");
                // Dead ids are collected and removed after the loop, so the map is not changed
                // while it is being iterated.
                toRemove.add(next.getKey());
                d.printStackTrace();
            } catch (RemoteException e) {
                getLogger().error(getServiceName()+" {} while sending message to client, not removing from map...",e.getMessage());
                e.printStackTrace();
            }
        }
        // remove dead messengers
        for (int clientId:toRemove) {
            getLogger().debug(getServiceName()+" Service: removing dead Client id {} from map...",clientId);
            mClients.remove(clientId);
        }
        // The list holds only the removed ids and is empty when every send succeeded.
        return toRemove;
    }


    /**
     * sends message to all registered clients by this service
     * @param msg message to be sent
     */
    protected void send(Message msg) {
        Iterator<Map.Entry<Integer, Messenger>> it = mClients.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Messenger> entry = it.next();
            try {
                getLogger().info(getServiceName()+" Sending message to clients: " + msg);
                entry.getValue().send(msg);
            } catch (RemoteException e) {
                getLogger().warn(getServiceName()+" Client is dead. Removing from list: " + entry.getKey());
                it.remove();
            }
        }
    }

}
