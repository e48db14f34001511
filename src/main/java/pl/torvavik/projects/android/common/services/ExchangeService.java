/*
 * Relays messages between registered clients of an AbsService-based service. On creation it fills
 * the inherited auth map with four client-id to auth-code pairs and opens dispatch, and a stop
 * request blocks dispatch again. Each incoming DISPATCH_REQUEST is forwarded only while dispatch
 * is open and the sender is a registered client. A copy of the request is re-tagged as
 * DISPATCH_REPLY, its arg1 is set to the sender's client id, and it is handed to
 * dispatchToRegisteredClientById with the target id taken from the original arg1.
 */
package pl.torvavik.projects.android.common.services;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import ch.qos.logback.classic.Logger;

import java.util.Map;

import pl.torvavik.base.android.services.ouid.AbsService;
import pl.torvavik.base.common.logging.logger.DLogger;

public class ExchangeService extends AbsService {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private static final String EXCHANGE_SERVICE_NAME = "ExchangeHandler";

    @Override
    protected void onCreateService() {
        initService();
    }

    private void initService() {
        getLogger().info("Exchange service initializing...");
        // getAuthMap comes from AbsService; when it returns null no pairings are added, but
        // dispatch is still unblocked below.
        Map<Integer, Integer> authMap = getAuthMap();
        if (authMap != null) {
            getLogger().info("exchange service init - creating auth client map...");
            // Pairs ids 100 to 103 with codes 1000 to 1003 in order; FIRST_CLIENT_ID (99) gets no
            // entry here.
            authMap.put(ClientIdCodes.SECOND_CLIENT_ID, ClientAuthCodes.FIRST_AUTH_CODE);
            authMap.put(ClientIdCodes.THIRD_CLIENT_ID, ClientAuthCodes.SECOND_AUTH_CODE);
            authMap.put(ClientIdCodes.FOURTH_CLIENT_ID, ClientAuthCodes.THIRD_AUTH_CODE);
            authMap.put(ClientIdCodes.FIFTH_CLIENT_ID, ClientAuthCodes.FOURTH_AUTH_CODE);
        }
        // Opens dispatch, the reverse of deInitService, which only a stop request triggers.
        setBlockFurtherDispatch(false);
    }

    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean stopAllowed) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() ...", new Object[]{getServiceName()});
        }
        // Always returns true after blocking dispatch; stopAllowed is not consulted.
        return deInitService();
    }

    private boolean deInitService() {
        getLogger().info("Exchange service deInitializing...");
        setBlockFurtherDispatch(true);
        return true;
    }

    public boolean isDispatchBlocked() {
        return _blockFurtherDispatch;
    }

    private void setBlockFurtherDispatch(boolean shouldBlock) {
        getLogger().debug("exchange service config - setting block dispatch to {} ...",shouldBlock);
        _blockFurtherDispatch = shouldBlock;
    }

    /**
     * Only deInitService sets this to true, so dispatch is open by default and after initService.
     */
    private boolean _blockFurtherDispatch;

    @Override
    public void onReceiveMessage(@NonNull Message msg) {

        getLogger().info("Exchange service received message...");
        if (!isDispatchBlocked()) {
            getLogger().info("... processing of received message...");
            // Only DISPATCH_REQUEST is acted on; any other what value is ignored here without a
            // log line.
            switch (msg.what) {
                case MessageCodes.DISPATCH_REQUEST:
                    tryDispatchToAsAuthenticated(msg);
                    break;

            }
        } else {
            getLogger().warn("... dropping processing of received message as dispatch is blocked!");
        }
    }

    public static final int NO_OUID = -2222;

    /**
     * Constants in an annotation type are implicitly public static final, so this type works as a
     * holder for the consecutive codes 1000 to 1003.
     */
    private @interface ClientAuthCodes {

        int FIRST_AUTH_CODE = 1000;
        int SECOND_AUTH_CODE = FIRST_AUTH_CODE + 1;
        int THIRD_AUTH_CODE = FIRST_AUTH_CODE + 2;
        int FOURTH_AUTH_CODE = FIRST_AUTH_CODE + 3;
    }

    public interface MessageCodes extends AbsService.RegistrationCodes {
        int CODE_INVALID = -1111;
        int CODE_UNREGISTER = 1111;
        int CODE_REGISTER = 2222;
        int DISPATCH_REQUEST = 8888;
        int DISPATCH_REPLY = 3333;

        int CODE_FALLBACK = 9999;
    }

    public @interface ClientIdCodes {
        int FIRST_CLIENT_ID = 99;
        int SECOND_CLIENT_ID = 100;
        int THIRD_CLIENT_ID = 101;
        int FOURTH_CLIENT_ID = THIRD_CLIENT_ID + 1;
        int FIFTH_CLIENT_ID = FOURTH_CLIENT_ID + 1;

    }

    @Override
    @NonNull
    public String getServiceName() {
        return EXCHANGE_SERVICE_NAME;
    }

    private void tryDispatchToAsAuthenticated(Message msg) {
        // arg1 carries the target client id on the way in and the sender's client id on the way
        // out.
        int to = msg.arg1;
        Messenger replyTo = msg.replyTo;
        // A message whose sender is not registered is only logged and dropped.
        boolean isRegistered = isMessageFromRegisteredClient(msg);
        if (isRegistered) {
            getLogger().debug("msg {} came from  registered client so dispatching...", msg.toString());
            //by id
            int clientID = getRegisteredClientID(replyTo);
            // Message.obtain(msg) copies the fields into a fresh pooled message, so the copy is
            // rewritten while the original stays untouched; e.g. a request with arg1=102 from
            // client 100 goes out as DISPATCH_REPLY with arg1=100 toward client 102.
            Message msgTo = Message.obtain(msg);
            msgTo.what = MessageCodes.DISPATCH_REPLY;
            msgTo.arg1 = clientID;
            dispatchToRegisteredClientById(to, msgTo);
        } else {
            getLogger().warn("msg {} came from  unregistered client - drooping!!", msg.toString());
        }
    }
}
