/*
 * Connects the boot thread with the exchange service as handler 101. The constructor binds the
 * BootThread singleton to this handler, starts it, then registers with ExchangeService. Exchange
 * messages from the main activity handler (100) and the shutdown hook handler (102) become calls
 * on the boot thread, chosen by their action number. Internal messages, keyed by arg1, are
 * forwarded to handler 100 as no-status, one-try exchange messages.
 */
package pl.torvavik.os.android.handlers;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.base.android.services.ouid.ServiceManager;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.projects.android.common.services.ExchangeService;

public class BootThreadHandler extends OuIdHandler {

    /**
     * Reported as the auth code through getHandlerAuthCode, together with the id 101.
     */
    int HANDLER_CODE = 1001;

    private final CatcherApp _catcherApp;
    private final Context _appContext;
    private final BootThread _bootThread;

    /**
     * BootThread.create(this) must run before BootThread.get(), so the instance read into
     * _bootThread is the one bound to this handler.
     */
    public BootThreadHandler(CatcherApp catcherApp) {
        this._catcherApp = catcherApp;
        this._appContext = this._catcherApp.getApplicationContext();
        BootThread.create(this);
        this._bootThread = BootThread.get();
        this._bootThread.startNotStarted();
        // registers this handler (id 101) in the exchange service, where the boot activity's
        // handler (100) and the shutdown hook handler (102) reach it
        new ServiceManager(this._appContext, ExchangeService.class, this);
    }

    /**
     * Listeners are passed on as weak listeners, so the caller must keep its own reference for as
     * long as the listener should stay registered.
     */
    public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener) {
        if (_bootThread != null) {
            _bootThread.addOnBootComponentInitializedWeakListener(onBootComponentInitializedListener);
        }
    }

    @Override
    public int getHandlerId() {
        return 101;
    }

    @Override
    public int getHandlerAuthCode() {
        return HANDLER_CODE;
    }


    @Override
    public void onExchangeMessageFrom(@NonNull ServiceMessage exchangeMessage) {
        // Only senders 100 and 102 are handled; a message from any other sender is dropped without
        // effect.
        int senderId = exchangeMessage.getSenderId();
        switch (senderId) {
            // main activity handler
            case 100:
                this.processExMessageFromMainActivityHandler(exchangeMessage);
                break;
            // shutdown hook handler
            case 102:
                this.processExMessageFromShutdownHandler(exchangeMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Action -1 is the shutdown signal that ShutdownHookHandler sends for SHUTDOWN_BOOT_THREAD;
     * the boot thread is told the kill came from handler 102.
     */
    private void processExMessageFromShutdownHandler(ServiceMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            case -1: {
                this._bootThread.killSignalReceived(102);
            }
            break;
        }
    }



    /**
     * Action 7 unboxes its payload as a Boolean, so a missing payload throws here. Action 13
     * clears the warning state and then tells the activity at once that login is allowed. Action
     * 22 expects a String[][] whose row 0 holds the permissions and row 1 the matching results.
     */
    private void processExMessageFromMainActivityHandler(ServiceMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            case 7: {
                boolean triggerBoot = (boolean) exchangeMessage.getMsgObject();
                this._bootThread.activityAskStatus(triggerBoot);
            }
            break;
            case 12: {
                this._bootThread.enforceCheckErrors();
            }
            break;
            case 13: {
                this._bootThread.clearWarningsState();
                this.sendAllowLogin();
            }
            break;

            case 22: {

                this._bootThread.onPermissionResultInfo(
                        ((String[][]) exchangeMessage.getMsgObject())[0], // permissions
                        ((String[][]) exchangeMessage.getMsgObject())[1] // results
                );
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onMessageFrom(@NonNull Message msg) {
        int what = msg.what;
    }


    @Override
    public void onExchangeMessageInternal(@NonNull ServiceMessage exchangeMessageInternal) {

    }

    /**
     * The arg1 values are internal codes, not always the exchange actions that are sent. Code 4
     * goes out as action 3, and codes 16 and 21 both go out as action 16. The boolean and int
     * casts unbox obj, so a null payload throws a NullPointerException.
     */
    @Override
    public void onMessageInternal(@NonNull Message msgInternal) {

        int action = msgInternal.arg1;
        switch (action) {

            case 2:
                this.sendAllowLogin();
                break;

            case 4:
                this.sendProgress(msgInternal.obj);
                break;

            case 16:
            case 21:
                this.sendBootNotChecked((boolean) msgInternal.obj);
                break;

            case 8: {
                this.sendWarnings((int[]) msgInternal.obj);
            }
            break;

            case 9: {
                this.sendShowError((Integer) msgInternal.obj);
            }
            break;

            case 17: {
                this.sendIsInEnforceMode((boolean) msgInternal.obj);
            }
            break;

            case 19: {
                this.sendBootThreadDeadChecked();

            }
            break;

        }
    }

    @Override
    protected boolean handleRest(Message msg) {
        return false;
    }


    /**
     * Each send helper builds a no-status, one-try message and returns whether the gateway
     * accepted it for handler 100; the callers in this class ignore that result.
     */
    private boolean sendBootThreadDeadChecked() {
        ServiceMessage cleanup = this.obtainExchangeNoStatusOneTryMessage(19, null);
        return this.sendExchangeMessageViaGatewayTo(100, cleanup);
    }


    /**
     * The Integer from msgInternal.obj is unboxed at the call site to fit this int parameter.
     */
    private boolean sendShowError(int error) {
        ServiceMessage errorMsg = this.obtainExchangeNoStatusOneTryMessage(9, error);
        return this.sendExchangeMessageViaGatewayTo(100, errorMsg);
    }

    private boolean sendWarnings(int[] warningList) {
        ServiceMessage warningsMsg = this.obtainExchangeNoStatusOneTryMessage(8, warningList);
        return this.sendExchangeMessageViaGatewayTo(100, warningsMsg);
    }


    private boolean sendAllowLogin() {
        ServiceMessage allowLogin = this.obtainExchangeNoStatusOneTryMessage(2, null);
        return this.sendExchangeMessageViaGatewayTo(100, allowLogin);
    }

    private boolean sendBootNotChecked(boolean isIdle) {
        ServiceMessage notChecked = this.obtainExchangeNoStatusOneTryMessage(16,
                isIdle);
        return this.sendExchangeMessageViaGatewayTo(100, notChecked);
    }

    private boolean sendIsInEnforceMode(boolean isPaused) {
        ServiceMessage enforcing = this.obtainExchangeNoStatusOneTryMessage(17,
                isPaused);
        return this.sendExchangeMessageViaGatewayTo(100, enforcing);
    }


    /**
     * The progress payload is passed through untouched under exchange action 3.
     */
    private boolean sendProgress(Object progress) {
        ServiceMessage progressMsg = this.obtainExchangeNoStatusOneTryMessage(3,
                progress);
        return this.sendExchangeMessageViaGatewayTo(100, progressMsg);
    }

    /**
     * Reads the context from the application again rather than returning the cached _appContext.
     */
    public Context getAppContext() {
        return this._catcherApp.getApplicationContext();
    }


}
