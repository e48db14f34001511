package pl.torvavik.base.android.services.ouid;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * Routes messages by message.what. 3333 comes from the gateway, 1111 is internal to this handler,
 * and anything else goes to handleRest. The gateway handler is known only after
 * onRegistrationResult.
 */
public abstract class OuIdHandler extends Handler {

    /**
     * default message send delay = 1sec.
     */
    public static final long DEFAULT_MSG_DELAY_MS = 1000;
    /**
     * no obj constant
     */
    public static final Object CONTAIN_NO_OBJ = null;

    /**
     * handler status locally used to unregister self
     */
    public static final int UNREGISTER_SELF = AbsService.RegistrationCodes.UNREGISTER_CLIENT;

    /**
     * local no handler auth code
     */
    public static final int NULL_HANDLER_AUTH_CODE = -1;
    /**
     * local no handler ouid value
     */
    public static final int NULL_HANDLER_OUID = -3333;
    /**
     * no ouid value
     */
    public static final int NO_OUID = -2222;

    /**
     * marks an internal message carrying another message as its obj
     */
    private static final int LOCAL_UNPACK_MSG = -88;

    /**
     * return unique id for abstract handler
     */
    public abstract int getHandlerId();

    /**
     * return unique instance based auth code for handler
     */
    public abstract int getHandlerAuthCode();


    /**
     * Returns a "static" handlerId for null handler parameter
     * @param handler optional handler object ( null returns constant value)
     */
    public static int getHandlerId(OuIdHandler handler) {
        // A null handler yields -3333 instead of throwing.
        return UtilsObjects.nonNull(handler) ? handler.getHandlerId() : NULL_HANDLER_OUID;
    }

    /**
     * Returns handler auth code for given param - reurns "default" auth code for no handler
     */
    public static int getHandlerAuthCode (OuIdHandler handler){
        return UtilsObjects.nonNull(handler) ? handler.getHandlerAuthCode() : NULL_HANDLER_AUTH_CODE;
    }

    /**
     * indicate is handler is/isn't registered in the single service or any else that implements such interface.
     */
    public boolean isRegistered() {
        return _isRegisteredToService;
    }

    /**
     * Called when registrations status is known
     * @param isRegistered  registered status
     * @param from gateway handler to the service
     */
    public void onRegistered(boolean isRegistered,@Nullable Handler from){
        // Overrides that skip super leave isRegistered unchanged.
        _isRegisteredToService = isRegistered;
    }

    /**
     * @param from client id to un-register
     * @return whenever sent to the gateway
     */
    private boolean onUnregisterReceived(int from) {
        // This returns false before onRegistrationResult has supplied a gateway, or when the
        // gateway queue refuses the message.
        return (getGatewayToService() != null) &&
                getGatewayToService().sendMessage(Message.obtain(null,2222,UNREGISTER_SELF,from,null));
    }

    /**
     * un-register self from service
     * @return whenever sent
     */
    protected boolean unregisterSelf() {
        // This posts to this handler's own queue, and handleMessage then forwards the request to
        // the gateway. The return value reports only the first post; the result of the gateway
        // send is discarded.
        return sendMessage(Message.obtain(null,1111,UNREGISTER_SELF,getHandlerId(),null));
    }

    /**
     * interface to service message gateway - this can be used to get handler for messenger gateway
     */
    @Nullable
    private Handler getGatewayToService() {
        return _managerGatewayToServiceHandler;
    }

    /**
     * used to indicate
     *
     * @param isRegistered whenever is registered to service
     * @param gatewayHandlerToService handler to communicate back
     */
    protected final void onRegistrationResult(boolean isRegistered,@Nullable Handler gatewayHandlerToService) {
        // The gateway is stored before onRegistered runs, so overrides can already send through
        // it. It is stored even on failure, and a null value clears it.
        _managerGatewayToServiceHandler = gatewayHandlerToService;
        onRegistered(isRegistered,gatewayHandlerToService);
    }

    private boolean _isRegisteredToService;

    @Nullable
    private Handler _managerGatewayToServiceHandler;

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            // message from the gateway
            case 3333:
                ServiceMessage exchangeMessage = tryGetExchangeMessage(msg);
                if (exchangeMessage!=null) {
                    onExchangeMessageFrom(exchangeMessage);

                } else {
                    onMessageFrom(msg);
                }
                break;
            // internal message
            case 1111:
                // fast check is not internal "unregister" message
                // then proceed
                if (msg.arg1== UNREGISTER_SELF) {
                    onUnregisterReceived(msg.arg2);
                } else {
                    ServiceMessage serviceMessage = tryGetExchangeMessage(msg);
                    if (serviceMessage != null) {
                        onExchangeMessageInternal(serviceMessage);
                    } else {
                        // if message contains internal other message then pass it
                        onMessageInternal(msg.arg1 == LOCAL_UNPACK_MSG ?(Message) msg.obj : msg);
                    }
                }
                break;
            default:
                // Covers every other what value, including the -1111, 2222 and 8888 messages built
                // below if they are sent to this handler instead of the gateway.
                tryHandleInternal(msg);
                break;
        }

    }

    /**
     * try to handle handleRest and if it returns not handled then call super.handleMessage
     * @param msg message to handle
     */
    protected final void tryHandleInternal(Message msg) {
        if (!handleRest(msg)) {
            // The base Handler implementation does nothing, so unhandled messages are dropped.
            super.handleMessage(msg);
        }
    }

    /**
     * handle other messages that donst come from known gateway/local comm
     * @param msg message to handle
     * @return was handled
     */
    protected abstract boolean handleRest(Message msg);

    /**
     * try to get exchange message from given message ses its obj
     *
     * @param msg message containing ExchangeMessage as obj
     * @return exchange message or null
     */
    @Nullable
    private ServiceMessage tryGetExchangeMessage(@NonNull Message msg) {
        Object msgObj = msg.obj;
        // isAssignableFrom also accepts subclasses of ServiceMessage.
        if (msgObj!=null && ServiceMessage.class.isAssignableFrom(msgObj.getClass())) {
            return (ServiceMessage)msgObj;
        }
        return null;
    }
    /**
     * Called when exchange message came from gateway.
     * This method is called only when {@link #tryGetExchangeMessage(Message)}
     * return message != null
     *
     * @param serviceMessage exchange message finally formated to deliver to client
     */
    public abstract void onExchangeMessageFrom(@NonNull ServiceMessage serviceMessage);

    /**
     * Called when message from gateway carries no exchange message
     *
     * @param msg  message to handle
     */
    public abstract void onMessageFrom(@NonNull Message msg);

    /**
     * Called when internal message carries exchange message.
     * This method is called only when {@link #tryGetExchangeMessage(Message)}
     * return message != null
     *
     * @param serviceMessage exchange message from channel
     */
    public abstract void onExchangeMessageInternal(@NonNull ServiceMessage serviceMessage);

    /**
     * Called when internal message carries no exchange message
     * @param msg  message to handle
     */
    public abstract void onMessageInternal(@NonNull Message msg);

    /**
     * ----------------------------------------Obtaining/Sending messages -------------------------
     */
    public Message obtainMessage(int handlerWhat, int to, int from, ServiceMessage serviceMessage) {
        // This builds a new Message rather than one from the pool. arg1 carries the target and
        // arg2 the sender.
        Message message = new Message();
        message.obj = serviceMessage;
        message.what = handlerWhat; // INTERNAL HANDLER or GATEWAY
        message.arg1 = to; // to
        message.arg2 = from; //unique handler id
        message.replyTo = null; // reply to

        return message;
    }

    /**
     * Create new exchange obo message as Handler to client, from is filled with this handlerId.
     *
     * @param handlerWhat   message.what
     * @param to  target id
     * @param exchangeMessage   exchange message to send
     * @return  result
     */
    public Message obtainMessage(int handlerWhat, int to, ServiceMessage exchangeMessage) {
        return obtainMessage(handlerWhat, to,getHandlerId(), exchangeMessage);
    }

    /**
     * Create new  obo message as Handler to client
     * @param serviceMessage serviceMessage to send
     * @return result message
     */
    public Message obtainMessage(int to, ServiceMessage serviceMessage) {
        return  obtainMessage(-1111, to,getHandlerId(), serviceMessage);
    }
    /**
     * Create new  obo message as Handler to client as NO OUID
     * @param serviceMessage serviceMessage to send
     * @return result message
     */
    public Message obtainMessage(ServiceMessage serviceMessage) {
        return  obtainMessage(-1111,NO_OUID,getHandlerId(), serviceMessage);
    }

    /**
     * Creates new exchange handler message with no status and try == 1
     * @param msgObj    msg object to be sent as serialized or not
     * @return  new message
     */
    protected ServiceMessage obtainExchangeNoStatusOneTryMessage(int messageWhat, Object msgObj) {
        return new ServiceMessage(getHandlerId(), messageWhat,0, 1, 0L , msgObj);
    }

    /**
     * Sends exchange message via internal gateway to deliver to admined external
     * service or connection network.
     * @param serviceMessage message to be send to channel
     * @return  whenever message rather was sent to dispatch - not guaranteed since queue might be full!
     */
    protected boolean sendExchangeMessageViaGatewayTo(int to, ServiceMessage serviceMessage) {

        return  sendExchangeMessageViaGatewayToDelayed(to, serviceMessage, 0L);
    }

    /**
     * Sends exchange message via internal gateway to deliver to admined external
     * service or connection network with delay time.
     *
     * @param to    target id
     * @param serviceMessage message to be send to channel
     * @param delayMs   delay timeMs
     * @return  whenever message rather was sent to dispatch - not guaranteed since queue might be full!
     */
    protected boolean sendExchangeMessageViaGatewayToDelayed(int to, ServiceMessage serviceMessage, long delayMs) {
        // Sent to the gateway as what 8888, with this handler's id as the sender. Returns false
        // when no gateway is set.
        Message toGateway = obtainMessage(8888, to, serviceMessage);
        return (getGatewayToService() != null && getGatewayToService().sendMessageDelayed(toGateway,delayMs));

    }

    /**
     * Sends exchange message from client internally - mainly to service, or to AUTO message exchange
     * @param from  from client id
     * @param serviceMessage service message
     * @return whenever rather was sent to dispatch - not guaranteed since queue might be full!
     */
    protected boolean sendExchangeMessageToGateway(int from, ServiceMessage serviceMessage) {
        return  sendExchangeMessageToGatewayDelayed(from, serviceMessage,0);
    }

    /**
     * Sends exchange message from client internally - mainly to service, or to AUTO message exchange
     * @param from  from client id
     * @param serviceMessage service message
     * @param delayMs delay in ms (0 == no delay == send normal message)
     * @return whenever rather was sent to dispatch - not guaranteed since queue might be full!
     */
    protected boolean sendExchangeMessageToGatewayDelayed(int from, ServiceMessage serviceMessage, int delayMs) {
        // The client id goes in arg1 and this handler's id in arg2. An int delay is widened to
        // long, and 0 sends at once.
        Message toService = obtainMessage(2222, from, serviceMessage);
        return (getGatewayToService() != null && getGatewayToService().sendMessageDelayed(toService,delayMs));

    }


    /**
     * Sends exchange message as internal message to this handler
     *
     * @param to            unique id of client (not used)
     * @param serviceMessage is exchange object businessMessage
     * @return false on failure (i.e. buffer is full) ( true depends on dispatch queue status, it's not guaranteed to be dispatched)
     */
    public boolean sendExchangeMessaggeInternal(int messageWhat, int to, ServiceMessage serviceMessage) {

        // The to argument is ignored, and messageWhat ends up in arg1 of an internal 1111 message.
        return sendInternalToOUID(messageWhat, serviceMessage);
    }

    /**
     * Create internal handler message with given obj
     *
     * @return  internal message
     */
    public Message createToInternalOUID(int toManagerMessageWhat, Object obj) {
        // Passing UNREGISTER_SELF as arg1 makes handleMessage treat it as an unregister request. Passing
        // -88 as arg1 with an obj that is neither a Message nor a ServiceMessage makes the cast in
        // handleMessage fail.
        Message message = Message.obtain();
        message.what = 1111;
        message.arg1 = toManagerMessageWhat;
        message.obj = obj;
        return message;
    }

    /**
     * sends internal message to this handler
     * @return  true if message was posted to the queue
     */
    public boolean sendInternalToOUID(int toManagerMessageWhat, Object obj) {
        Message message = createToInternalOUID(toManagerMessageWhat, obj);
        return sendMessage(message);
    }

    /**
     * sends internal message to this handler - with delay
     * @return  true if message was posted to the queue
     */
    public boolean sendDelayedInternalToOUID(int toManagerMessageWhat, Object obj, long delayMilli) {
        Message message = createToInternalOUID(toManagerMessageWhat, obj);
        return sendMessageDelayed(message,delayMilli);
    }


    /**
     * Create internal handler message carrying given message in its obj
     *
     * @param message   message
     * @return  internal message
     */
    public Message obtainAsInternalToOUIDAsMsg(Message message) {
        Message _msg = Message.obtain();
        _msg.what = 1111;
        _msg.arg1 = LOCAL_UNPACK_MSG;
        _msg.obj = message;
        return _msg;
    }
    /**
     * sends message wrapped as internal message to this handler
     * @return  true if message was posted to the queue
     */
    public boolean sendInternalToOUIDAsMsg(Message usedInternal) {
        Message message = obtainAsInternalToOUIDAsMsg(usedInternal);
        return sendMessage(message);
    }


    /**
     * sends message wrapped as internal message to this handler with delay
     * @return  true if message was posted to the queue
     */
    public boolean sendDelayedInternalToOUIDAsMsg(Message usedInternal, long delayMilli) {
        Message message = obtainAsInternalToOUIDAsMsg(usedInternal);
        return sendMessageDelayed(message,delayMilli);
    }


    /**
     * re-sends a copy of the message as internal message (delayed)
     * @param usedInternal  message previous sent/to be sent in object field
     * @param delayMs   delay in ms
     * @return  true if message was posted to the queue
     */
    public boolean reSendDelayedInternalToOUIDAsMsg(Message usedInternal, long delayMs) {
        Message obtainCopyInternal = Message.obtain();
        // A Message cannot be queued twice, so a copy is sent. copyFrom takes what, args, obj and
        // replyTo, but not the target or the time.
        obtainCopyInternal.copyFrom(usedInternal);
        return sendDelayedInternalToOUIDAsMsg(obtainCopyInternal,delayMs);
    }

    /**
     * send message to handler impl - if it is OuIdHandler via internal messageing
     * @param target target handler
     * @param msg message to send
     */
    public static void sendToHandlerInternal(Handler target, Message msg) {
        // Targets that are not an OuIdHandler are ignored. msg.what becomes arg1 of an internal
        // message, and msg's arg1, arg2 and replyTo are not carried over. A null target throws.
        Class<? extends Handler> targetHandlerClass = target.getClass();
        if (OuIdHandler.class.isAssignableFrom(targetHandlerClass)) {
            OuIdHandler oHandler = (OuIdHandler) target;
            oHandler.sendInternalToOUID(msg.what,msg.obj);
        }
    }


}
