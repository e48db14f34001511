/*
 * Coordinates shutdown after a crash as handler 102. It relays between a ShutdownThread, the crash
 * activity handler (103), the main activity handler (100) and the boot thread handler (101).
 * Internal messages carrying an ActionCode in arg1 either show CrashActivity or send exchange
 * messages. Exchange messages from 103 are passed into the shutdown thread as pings, user choices
 * and readiness. A boot component listener keeps the session manager, so it can reach the shutdown
 * thread whichever of the two exists first. setShutDownThread must be called before any logging or
 * message from 103 is handled, because those paths dereference _shutDownThread.
 */
package pl.torvavik.os.android.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.android.components.DefaultComponentListener;
import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class ShutdownHookHandler extends OuIdHandler {

    public final static String HANDLER_ACTION_KEY = "handlerActionKey";
    public final static String HANDLER_ACTION_ARG_KEY = "handlerActionArgKey";
    public final static String HANDLER_DIALOG_ACTION_KEY = "handlerActionDialogKey";


    private final static int HANDLER_CODE = 1002;


    private final Context _context;

    /**
     * Counts how often showing the crash activity was postponed; it is only written to the log.
     */
    private int _postponeCount;

    private ShutdownThread _shutDownThread;

    private DefaultComponentListener _bootComponentListener;

    /**
     * Taken from arg2 of SHOW_CRASH_ACTIVITY and sent later as the payload of action 4 to handler
     * 103, once that handler reports it is ready.
     */
    private int _needAskForSendingLogs;

    private final static int NO_ARG = 0;

    /**
     * Delegates to the shutdown thread, so it throws until setShutDownThread has been called.
     */
    public Logger getLogger() {
        return _shutDownThread.getLogger();
    }

    @Override
    public int getHandlerId() {
        return 102;
    }

    public ShutdownHookHandler(Context context){
        this._context = context;
    }

    /**
     * Passes the session manager kept so far, which is still null if the boot has not yet reported
     * one; the listener then delivers it later.
     */
    public void setShutDownThread(ShutdownThread shutDownThread) {
        _shutDownThread = shutDownThread;
        // the session manager the boot initialized before the shutdown thread was created
        _shutDownThread.setSessionManager(_sessionManager);
    }

    private ISessionManager _sessionManager;

    /**
     * The anonymous listener captures handler so it can add itself again to the same
     * BootThreadHandler after the boot components are invalidated.
     */
    public void registerOnSessionManagerInitializedComponentListener(final BootThreadHandler handler) {
        this._bootComponentListener = new DefaultComponentListener() {
            @Override
            public void sessionManagerInitialized(ISessionManager sessionManager) {
                super.sessionManagerInitialized(sessionManager);
                // Kept for the shutdown thread, which exists only once an exception is handled;
                // handed to it at once when it already runs.
                _sessionManager = sessionManager;
                if (_shutDownThread != null) _shutDownThread.setSessionManager(sessionManager);
            }

            @Override
            public void onInvalidated(Integer[] componentIds, int internalState) {
                super.onInvalidated(componentIds, internalState);
                // re-register once the boot components were released
                if(internalState == -1) {
                    handler.addOnBootComponentInitializedListener(_bootComponentListener);
                }
            }
        };
        handler.addOnBootComponentInitializedListener(this._bootComponentListener);
    }

    @Override
    public int getHandlerAuthCode() {
        return HANDLER_CODE;
    }

    @Override
    public void onRegistered(boolean registered, @Nullable Handler managerHandlerToRespond) {
        super.onRegistered(registered, managerHandlerToRespond);
    }

    @Override
    public void onExchangeMessageFrom(@NonNull ServiceMessage exchangeMessage) {
        // Only sender 103 is handled. For action 6, handler 103 is first told to close the other
        // activities (7) and then to inform the user (4). The shutdown status changes to 3 only if
        // that second message was accepted; otherwise the failure is logged and the status stays
        // as it was.
        int senderId = exchangeMessage.getSenderId();
        switch (senderId) {
            // crash activity handler
            case 103: {
                int action = exchangeMessage.getAction();
                switch (action) {
                    case 2: {
                        this._shutDownThread.onPingFromCrashActivity();
                    }
                    break;
                    case 4: {
                        // Unboxes the payload as an Integer, so a message without one throws here.
                        int choice = (int) exchangeMessage.getMsgObject();
                        this.getLogger().info(".. received USER CHOICE: {} from CrashActivity Service Handler...", choice);
                        this._shutDownThread.setUserChoice(choice);
                    }
                    break;
                    case 5: {
                        this.getLogger().info(".. received USER INFORMED ON LOGS STATUS from CrashActivity Service Handler...");
                        this._shutDownThread.setUserInformedOnLogsSendingStatus();
                    }
                    break;
                    case 6: {
                        this.getLogger().info("..received from CrashActivity Service Handler that ACTIVITY IS READY to handle crash...");
                        this.getLogger().info(".. posting to CrashActivity Service Handler to CLOSE all activities on crash...");


                        this.sendExchangeMessageViaGatewayTo(103,
                                this.obtainExchangeNoStatusOneTryMessage(7, null));

                        this.getLogger().info(".. posting to CrashActivity Service Handler to INFORM USER about crash...");
                        boolean sendAdded = this.sendExchangeMessageViaGatewayTo(103,
                                this.obtainExchangeNoStatusOneTryMessage(4, _needAskForSendingLogs
                                        ));
                        if (sendAdded) {
                            this.getLogger().info("... setting status - shutdown hook awaiting user response...");
                            _shutDownThread.setShutDownStatus(3);
                        } else {
                            this.getLogger().error("FAILED: TO ADD TO QUE SHOW CRASH DIALOG MESSAGE!");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageFrom(@NonNull Message msg) {
    }

    @Override
    public void onExchangeMessageInternal(@NonNull ServiceMessage exchangeMessageInternal) {
    }

    /**
     * If this handler is not yet registered, the same internal message is posted again after 5000
     * ms, with no upper limit in this code. Example: registration completes 12 s after the first
     * attempt. The attempts at 0, 5 and 10 s are postponed and logged with counts 0, 1 and 2,
     * because the count is incremented after it is read. The attempt at 15 s shows the activity.
     */
    @Override
    public void onMessageInternal(@NonNull Message msgInternal) {
        switch (msgInternal.arg1) {

            case ActionCode.SHOW_CRASH_ACTIVITY: {
                this.getLogger().info(".. received to SHOW Crash Activity by SHUTDOWN HOOK HANDLER OUID ...");
                this._needAskForSendingLogs = msgInternal.arg2;
                this.getLogger().info(".. checking if OUID is registered to WOKE UP CrashActivity...");
                if (this.isRegistered()) {
                    this.getLogger().info(".. OUID is registered so WAKING UP CrashActivity with arg: {} ...",this._needAskForSendingLogs);
                    CrashActivity.showCrashActivity(this._context, 1112223333);
                } else {
                    this.getLogger().info(".. OUID is not registered to WOKE UP CrashActivity so POSTPONE with current count: {} ...", _postponeCount++);
                    this.reSendDelayedInternalToOUIDAsMsg(msgInternal, 5 * 1000);
                }
            }
            break;

            case ActionCode.PING_CRASH_ACTIVITY: {
                this.getLogger().info(".. posting ping signal to Crash Activity Service Handler to Check is alive...");
                this.sendExchangeMessageViaGatewayTo(103 , this.obtainExchangeNoStatusOneTryMessage(2, null));
            }
            break;

            case ActionCode.INFORM_LOGS_STATUS: {
                int status = msgInternal.arg2;
                this.getLogger().info(".. posting to CrashActivity Service Handler to INFORM USER about LOG STATUS: {} ...", status);
                this.sendExchangeMessageViaGatewayTo(103,
                        this.obtainExchangeNoStatusOneTryMessage(1, status));
            }
            break;

            // BootThreadHandler maps action -1 from sender 102 to killSignalReceived(102) on its
            // boot thread.
            case ActionCode.SHUTDOWN_BOOT_THREAD: {
                this.getLogger().info(".. posting signal to BootThread Service Handler to ShutDown Boot Thread...");
                this.sendExchangeMessageViaGatewayTo(101, this.obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;

            case ActionCode.UNREGISTER_SELF: {
                this.unregisterSelf();
            }
            break;

            case ActionCode.CLOSE_CRASH_ACTIVITY: {
                this.getLogger().info(".. posting signal to Crash Activity Handler to Close Activity & that BootThread Exiting ...");
                // Exchange action -1 is used as the close signal for both the crash activity (103)
                // and the main activity (100).
                this.sendExchangeMessageViaGatewayTo(103, this.obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;

            case ActionCode.CLOSE_MAIN_ACTIVITY: {
                this.getLogger().info(".. posting signal to Main Activity Handler to Close Activity & that BootThread Exiting ...");
                this.sendExchangeMessageViaGatewayTo(100, this.obtainExchangeNoStatusOneTryMessage(-1, null));
            }
            break;

            default: {
            }

        }
    }

    @Override
    protected boolean handleRest(Message msg) {
        return false;
    }



    /**
     * Annotation types are used here only to group int constants; fields declared in an annotation
     * type are implicitly public static final.
     */
    public @interface ResultCode {
        int OK = 0;
        int RETRY = 1;
        int FAILED=-1;
    }

    public @interface SendState {
        int IDLE = 0;
        int SENDING = 1;
        int SENT = 2;
        int FAILED_SEND = 3;
        int DECLINED=4;
    }

    /**
     * These values are matched against arg1 of internal messages in onMessageInternal. Codes 1 and
     * 4 to 7 have no case there and fall into the empty default. They are a separate numbering
     * from the exchange actions sent to 103; for example, the exchange action 7 sent there is not
     * CLOSE_ACTIVITIES.
     */
    public @interface ActionCode {
        int SHOW_CRASH_ACTIVITY = 0; //show if possible
        int HIDE_CRASH_ACTIVITY = 1;
        int PING_CRASH_ACTIVITY = 2; //ping
        int INFORM_LOGS_STATUS = 3; //inform user send status
        int REMIND_START_SENDING = 4;
        int STOP_SENDING = 5;
        int CRASH_ACTIVITY_READY = 6;
        int CLOSE_ACTIVITIES = 7;

        int SHUTDOWN_BOOT_THREAD = 8;
        int UNREGISTER_SELF = 9;
        int CLOSE_CRASH_ACTIVITY = 10;
        int CLOSE_MAIN_ACTIVITY = 11;
    }


}
