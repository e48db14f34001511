package pl.torvavik.base.android.services.ouid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.receivers.DebugReceiver;
import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsComponentNameBase;
import pl.torvavik.projects.android.common.services.ExchangeService;

/**
 * Client side of a Messenger link to a service. It binds, registers an optional OuIdHandler with
 * the service, passes replies to it, and relays that handler's outgoing messages to the service.
 */
@Keep
public class ServiceManager {
    /**
     * uuid handler registered
     */
    private boolean _isServiceManagerMessengerRegistered;
    /**
     * connected flag
     */
    private boolean _isConnected;
    /**
     * am i bound to service flag
     */
    private boolean _isBound;
    /**
     * outgoing message gateway
     */
    private final OuidHandlerOutgoingGateway _ouidHandlerOutgoingGateway;
    /**
     * handler for service response for status
     */
    private final Messenger _clientMessenger;
    /**
     * service messenger - set on service connection established
     */
    @Nullable
    private Messenger _serviceMessenger = null;
    /**
     * service name
     */
    private final String _serviceName;
    /**
     * application context
     */
    private final Context _context;
    /**
     * service component name
     */
    private final ComponentName _serviceCmp;
    /**
     * client uuid ouid handler
     */
    @Nullable
    private final OuIdHandler _clientOuIdHandler;

    /**
     * get a logger
     *
     * @return a logger
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * precondition
     */
    @Keep
    private ServiceManager() {
        // Any construction through this constructor, for example by reflection, fails immediately.
        throw new RuntimeException(
                "Unsupported Operation for this Class");
    }
    /**
     * preffered valid cons
     * @param context applicatuon context
     * @param serviceCmp name of component to provide to context
     * @param bindAtCreate true to bind (forced, even if service is not running)
     * @param handler opional client handler for service response
     */
    @Keep
    public ServiceManager(Context context,
                          ComponentName serviceCmp,
                          boolean bindAtCreate,
                          @Nullable OuIdHandler handler
                          ) {
        // Both handlers are bound to the looper returned here, so replies and gateway messages are
        // processed on that looper's thread rather than on a binder thread.
        this._clientMessenger  = new Messenger(
                new IncomingManagerHandler(
                        UtilsLooper.ensureLooper(null))) ;//handler for service incoming messages
        this._ouidHandlerOutgoingGateway = // handler for client outging message to service
                new OuidHandlerOutgoingGateway(UtilsLooper.ensureLooper(null));
        this._serviceName = UtilsComponentNameBase.getComponentClassName(serviceCmp); //tag
        this._context = context;
        this._serviceCmp = serviceCmp;
        this._clientOuIdHandler = handler;
        if (bindAtCreate) {
            // This works inside the constructor because instance field initializers, including
            // mConnection, run before the constructor body. That holds even when entered through
            // this(...).
            bind(serviceCmp,true);
        }
    }

    /**
     * valid cons with autobind
     * @param context application contest
     * @param serviceClass java class extending AbsService
     * @param handler optional client handler for service response
     */
    @Keep
    public ServiceManager(Context context,
                          Class<? extends AbsService> serviceClass,
                          @Nullable OuIdHandler handler){
        this(context,serviceClass, true, handler);
    }

    /**
     * valid cons
     * @param context application contest
     * @param serviceClass java class extending AbsService
     * @param bindAtCreate true to bind on creat
     * @param handler optional client handler for service response
     */
    @Keep
    public ServiceManager(Context context,
                          Class<? extends AbsService> serviceClass,
                          boolean bindAtCreate,
                          @Nullable OuIdHandler handler){
        this(context,UtilsComponentNameBase.getContextComponentNameFullOrNull(context,serviceClass),
                bindAtCreate,handler);
    }

    /**
     * return uuid handler registration status
     * @return if is uuid handler registered with service
     */

    public boolean isServiceManagerMessengerRegistered() {
        return _isServiceManagerMessengerRegistered;
    }
    /**
     * check if connecte to service
     * @return client connection status (service connected and messenger set)
     */
    public boolean isConnected() {
        return _isConnected;
    }

    /**
     * set client connection status
     * @param connected connection status
     */
    public void setConnected(boolean connected) {
        this._isConnected = connected;
    }

    /**
     * service connection callbacks setting up and clearing the service messenger
     */
    @Keep
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        @Keep
        public void onServiceConnected(ComponentName className, IBinder service) {//called at beginning of connection
            // lets get service Messenger
            String serviceToStr = UtilsObjects.toStringOrNull(service);
            getLogger().info("{}:onServiceConnected() creating client messenger from {}...", // writing to status
                    _serviceName, serviceToStr);
            // Wrap the binder before setConnected(true) and registerClient(). Both canPost() and
            // registerClient() need a non-null _serviceMessenger, or nothing gets sent.
            _serviceMessenger = new Messenger(service); //get the servise messenger
            setConnected(true);
            getLogger().info("{}:onServiceConnected() sending client auth request to {}",_serviceName,
                    serviceToStr);
            // Registration is only requested here. The result arrives later as code 9993 on
            // IncomingManagerHandler, which updates the flag and notifies the client handler.
            registerClient(); // register with service, try to tell it who i am
        }

        @Override
        @Keep
        public void onServiceDisconnected(ComponentName className) {
            getLogger().info("{}:onServiceDisconnected() cleaning client",_serviceName);
            _serviceMessenger = null;
            setConnected(false);
            getLogger().info("{}:onServiceDisconnected() client cleaned",_serviceName);
        }
    };

    /**
     * client incoming messages receiver
     */
    @Keep
    private class IncomingManagerHandler extends Handler {
        @Keep
        public IncomingManagerHandler(Looper mainLooper) {
            super(mainLooper);
        }
        @Override // Handler incoming message
        @Keep
        public void handleMessage(Message msg) {
            int what = msg.what;
            getLogger().info("{}:IncomingManagerHandler.handleMessage() {}",_serviceName,what);
            switch (what) {// intercept status msgs
                case 9993: // inform handler of UUID Status
                    // For a registration status, only arg1 == 1 counts as accepted. Any other
                    // value marks the client as not registered.
                    _isServiceManagerMessengerRegistered = msg.arg1 == 1;
                    trySendStatusToUOIDHandler();
                    break;
                case 9994: // unregistration status
                    // For an unregistration status, arg1 == 1 means the service dropped the
                    // client, so the flag becomes false. Any other value leaves the client counted
                    // as registered (true).
                    _isServiceManagerMessengerRegistered = msg.arg1 != 1;
                    trySendStatusToUOIDHandler();
                    break;
                default:
                    // Every code other than the two status codes is forwarded unchanged. It is
                    // dropped when there is no client handler.
                    trySendToUOIDHandler(msg);//pass to client handler
                    break;
            }
        }
    }

    /**
     * get the optionla client handler
     * @return optional client handler
     */
    @Nullable
    public OuIdHandler getClientHandler(){
        return this._clientOuIdHandler;
    }

    /**
     * get handler id of client handler
     * @return client handler id or -1 if there is no client handler
     */
    @NonNull
    public int getHandlerId(){
        // Returns -1 when no client handler was supplied.
        return this._clientOuIdHandler !=null
                ? this._clientOuIdHandler.getHandlerId() : -1;
    }

    /**
     * pass message to optional client handler
     * @param msg inncoming message
     */
    private void trySendToUOIDHandler(Message msg) {
        if (_clientOuIdHandler !=null){
            getLogger().trace("{}:trySendToUOIDHandler() passing msg {} to client handler...",
                    _serviceName,msg);
            _clientOuIdHandler.handleMessage(msg);
        }
    }

    /**
     * on registration result pass to client (after registration status received from service)
     */
    private void trySendStatusToUOIDHandler() {
        if (_clientOuIdHandler !=null){
            getLogger().trace("{}:trySendStatusToUOIDHandler()...",_serviceName);
            // The outgoing gateway is handed to the client handler. That handler can then send
            // codes 8888, 9999 or 9992 to the service through it.
            _clientOuIdHandler.onRegistrationResult(_isServiceManagerMessengerRegistered,
                    _ouidHandlerOutgoingGateway
            );
        }
    }

    /**
     * send registration request to service
     */
    private void registerClient() {
        try {
            if (UtilsObjects.nonNull(_serviceMessenger)) {
                Message message = getRegisterClientMessage();
                getLogger().debug("{}:registerClient() sending registration request",_serviceName);
                _serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            getLogger().error("{}:registerClient() failed {}",_serviceName,e.getMessage());
        }

    }

    /**
     * send unregistration request to service
     */
    private void unregisterClient() {
        try {
            if (UtilsObjects.nonNull(_serviceMessenger)) {
                Message message = getUnRegisterClientMessage();
                getLogger().debug("{}:unregisterClient() sending unregister request",_serviceName);
                _serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            getLogger().error("{}:unregisterClient() failed {}",_serviceName,e.getMessage());
        }

    }

    /**
     * get the model client message with ouid creds for registration or unregistration request
     *
     * @param msgWhat {@link android.os.Message}.what
     * @return the model client message with ouid creds
     */
    protected final Message getClientMessage(int msgWhat) {
        Message message = Message.obtain(null, msgWhat);
        // replyTo is how the service routes status replies back to this manager. The target is
        // left null because the message is delivered through _serviceMessenger.send.
        message.replyTo = _clientMessenger; //incoming messages gateway
        message.arg1 = OuIdHandler.getHandlerId(_clientOuIdHandler);
        message.arg2 = OuIdHandler.getHandlerAuthCode(_clientOuIdHandler);
        return message;
    }

    /**
     * get the client message with ouid creds for registration request
     *
     * @return the client message with ouid creds for registration request
     */
    protected final Message getRegisterClientMessage() {
        // Code 9991 is the registration request. The service answers with 9993.
        return getClientMessage(9991);
    }

    /**
     * get the model client message with ouid creds for unregistration request
     *
     * @return the model client message with ouid creds
     */
    protected final Message getUnRegisterClientMessage() {
        // Code 9992 is the unregistration request. The service answers with 9994.
        return getClientMessage(9992);
    }


    /**
     * uruchomienie i zbindowanie usługi
     */
    public void start(ComponentName serviceCmp) {
        // The service is started before binding so that it is not tied only to this binding.
        doStartService();
        _isBound = doBindService(serviceCmp);
    }

    /**
     * zatrzymanie usługi
     */
    public void stop() {
        // Unbind before stopping so the unregistration request goes out while the messenger is
        // still set.
        doUnbindService();
        doStopService();
    }


    /**
     * get if is bound flag
     * @return assume bound
     */
    public boolean isBound() {
        return _isBound;
    }

    /**
     * check if the service is running by peeking its binder
     */
    public boolean isRunning(String srcPackage) throws IllegalStateException {
        IBinder iBinder = null;
        try {
            Intent serviceIntent = UtilsIntentsBase.newIntent(_serviceCmp);
            SelfRegisteringReceiver testReceiver = new DebugReceiver();
            iBinder = testReceiver.peekService(_context, serviceIntent);
        } catch (Exception e) {
            // Any failure while peeking is swallowed, and the service is reported as not running.
            e.printStackTrace();
        }
        return UtilsObjects.nonNull(iBinder);
    }

    /**
     * start service
     */
    private void doStartService() {
        UtilsServices.startService(_context, _serviceCmp,null,true);
    }

    private void doStopService(){
        UtilsServices.stopService(_context,_serviceCmp,null,true);
    }

    /**
     * zarejestruj bind by uzyskać komunikatory
     */
    private boolean doBindService(ComponentName serviceCmp) {
        return UtilsServices.bindAutoCreate(_context,mConnection,_serviceCmp);
    }

    public  void bind(ComponentName serviceCmp) throws IllegalStateException  {
        bind(serviceCmp,false);
    }
    public  void bind(ComponentName serviceCmp,boolean forceAsRunning) throws IllegalStateException  {
        // peekService only returns a binder for a service that is already running or bound.
        // Otherwise binding is skipped unless forced, and _isBound keeps its previous value.
        boolean isRunning = isRunning(UtilsContext.getContextPackageName(_context));
        if (isRunning|| forceAsRunning) {
            // _isBound reflects the result reported by the bind call, not whether
            // onServiceConnected has run yet.
            _isBound = doBindService(serviceCmp);
        }
    }

    public void unbind() {
        doUnbindService();
    }

    /**
     * odbindowanie usługi
     */
    private void doUnbindService() {
        if (isBound()) { // jeśli jest zbindowana
            // When we unbind, we should first unregister our existing client
            unregisterClient();
            getLogger().info("{}:doUnbindService() {}", _serviceName,
                    mConnection);
            UtilsServices.unbind(_context,mConnection);
            _isBound = false;
            _serviceMessenger = null;
            setConnected(false);
        }
    }

    /**
     * basic message sender
     * @param message preapred message
     * @return is client posted message
     * @throws RemoteException
     */
    public boolean sendToService(Message message) throws RemoteException {
        boolean canPost = canPost();
        if (canPost) {
            // Not null here, because canPost() checked _serviceMessenger.
            _serviceMessenger.send(message);
        }
        return canPost;
    }

    /**
     * send service message with default client id
     * @param msgData message obj
     * @return true if posted
     * @throws RemoteException
     */
    public boolean sendExchangeMessageToService(ServiceMessage msgData) throws RemoteException {
        // Uses client id 99 as the default target for exchange messages.
        return postTo(99,msgData);
    }

    /**
     * send message to specific client
     * @param clientId client code
     * @param msgData msg data
     * @return client has sent message
     * @throws RemoteException
     */
    public boolean postTo(@ExchangeService.ClientIdCodes int clientId,Object msgData) throws RemoteException {
        boolean canPost = canPost();
        if (canPost) {
            Message msg = new Message();
            // Code 8888 targets the single client given in arg1. Replies come back through
            // _clientMessenger.
            msg.what = 8888;
            msg.arg1 = clientId;
            msg.replyTo = _clientMessenger;
            msg.obj = msgData;
            _serviceMessenger.send(msg);
        }
        return canPost;
    }

    /**
     * send message to all clients
     * @param srcClientId message source(id)
     * @param msgData message data
     * @return  client has sent message
     * @throws RemoteException
     */
    public boolean postToAll(@ExchangeService.ClientIdCodes int srcClientId,Object msgData) throws RemoteException {
        boolean canPost = canPost();
        if (canPost) {
            Message msg = new Message();
            // Code 9999 is a broadcast, and here arg1 carries the sender's client id instead of a
            // target.
            msg.what = 9999;
            msg.arg1 = srcClientId;
            msg.replyTo = _clientMessenger;
            msg.obj = msgData;
            _serviceMessenger.send(msg);
        }
        return canPost;
    }

    /**
     * check if able post
     * @return can post status
     */
    private boolean canPost() {
        // Both are required: connected is set only after the messenger is created, and cleared
        // together with it.
        return
                isConnected() &&
                UtilsObjects.nonNull(_serviceMessenger);
    }

    /**
     * get is client UuidHandler registered to service(auth process checks flags)
     */
    public boolean isOuidRegistered() {
        OuIdHandler clientHandler = getClientHandler();
        // Relies on the client handler's own state, not on _isServiceManagerMessengerRegistered.
        return UtilsObjects.nonNull(clientHandler) && clientHandler.isRegistered();
    }

    /**
     * outgoing msg handler class
     */
    @Keep
    private class OuidHandlerOutgoingGateway extends Handler {
        @Keep
        public OuidHandlerOutgoingGateway(Looper looper) {
            super(looper);
        }

        /**
         * msg - message from UUID to be sent to service
         */
        @Override
        @Keep
        public void handleMessage(Message msg) {
            String message = null;
            boolean isSuccessful = false;
            int msgWhat = msg.what;
            getLogger().info("{}:OuidHandlerOutgoingGateway.handleMessage() {}", _serviceName,
                    msgWhat
                    );
            int uuidBind = msg.arg1;
            switch (msgWhat) {
                case 8888:
                case 9999:
                    // Copy the message rather than forwarding it. The Looper recycles msg once
                    // this method returns, and a message that is being dispatched cannot be sent
                    // again. The copy's replyTo is replaced so that service replies reach
                    // IncomingManagerHandler instead of the sender.
                    Message outMsg = Message.obtain(msg);
                    outMsg.replyTo = _clientMessenger; // to catch all
                    try {
                        // isSuccessful is false when not connected or without a messenger, so that
                        // outcome is logged as a warning.
                        boolean canPost = isSuccessful = sendToService(outMsg);
                        message = _serviceName + ": Handler - Outgoing message: " +
                                msg.toString() +
                                " was " + (canPost ? " " : "not ") + "sent.";
                    } catch (RemoteException e) {
                        message = e.getMessage();
                    }
                    break;
                // The same code as the unregistration request. It rebuilds a fresh unregister
                // message with this manager's credentials instead of forwarding msg.
                case 9992: // unregister from service
                    unregisterClient(); // send UnRegistration message to service
                    break;
                default:
                    break;
            } // SWITCH CASE - outgoing handler
            // message stays null for 9992 and for unknown codes, so only 8888 and 9999 are logged.
            // Failures and not-sent results log at warn level.
            if (message != null) {// if there is a message to log
                if (isSuccessful) {
                    getLogger().debug(message);
                } else {
                    getLogger().warn(message);
                }
            } // Log result of message being passed
        }
    }
}
