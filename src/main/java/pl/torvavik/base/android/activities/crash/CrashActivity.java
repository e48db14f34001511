package pl.torvavik.base.android.activities.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.base.android.services.ouid.ServiceManager;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logger.LogSender;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.projects.android.common.services.ExchangeService;

/**
 * The screen shown after an uncaught exception. It talks to the shutdown hook handler (102)
 * through the exchange service: it reports itself ready, closes the other activities, asks the
 * user whether to send the logs (or to restart), and tells the user how sending went.
 */
@Keep
public class CrashActivity extends Activity {

    private static final String TAG_CA = "A.CRASH";

    /**
     * Id of the crash activity handler in the exchange service.
     */
    public static final int HANDLER_ID = 103;

    private static final int HANDLER_CODE = 1003;

    private static final int SHUTDOWN_HOOK_HANDLER_ID = 102;

    private static final String REG_CODE_KEY = "crashRegCodeKey";

    private CrashActivityHandler _handler;

    private ServiceManager _serviceManager;

    private AlertDialog _dialog;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Starts the crash activity in a task of its own.
     *
     * @param context the context
     * @param regCode the register code of the activities to close
     */
    @Keep
    public static void showCrashActivity(Context context, int regCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CrashActivity.class);
        intent.putExtra(REG_CODE_KEY, regCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private int getRegCode() {
        Intent intent = getIntent();
        return intent != null ? intent.getIntExtra(REG_CODE_KEY, -1) : -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLogger().info("{}:onCreate() connecting to the exchange service...", TAG_CA);
        _handler = new CrashActivityHandler();
        _serviceManager = new ServiceManager(getApplicationContext(), ExchangeService.class, _handler);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        if (_serviceManager != null) {
            _serviceManager.unbind();
        }
        super.onDestroy();
    }

    private void dismissDialog() {
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        _dialog = null;
    }

    private void sendChoice(int choice) {
        if (_handler != null) {
            _handler.sendToHook(4, choice);
        }
    }

    /**
     * Tells the user of the crash; with needAsk set, asks whether the logs may be sent.
     */
    private void informUser(boolean needAsk) {
        if (isFinishing()) {
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.crash_title)
                .setMessage(needAsk ? R.string.crash_ask_send_logs : R.string.crash_message)
                .setCancelable(false);
        if (needAsk) {
            builder.setPositiveButton(R.string.crash_send_logs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendChoice(ShutdownThread.UserChoice.SEND_LOGS);
                }
            });
            builder.setNegativeButton(R.string.crash_skip_logs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendChoice(ShutdownThread.UserChoice.DENY_LOGS);
                    // nothing is sent: the user sees the logs refused, and the shutdown ends on OK
                    informLogsStatus(LogSender.SendStatus.SEND_FAILED);
                }
            });
        } else {
            builder.setPositiveButton(R.string.crash_restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendChoice(ShutdownThread.UserChoice.RESTART_APP);
                }
            });
        }
        _dialog = builder.show();
    }

    /**
     * Tells the user how sending the logs went, then reports the user informed.
     */
    private void informLogsStatus(int status) {
        if (isFinishing()) {
            return;
        }
        dismissDialog();
        _dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.crash_title)
                .setMessage(getString(R.string.crash_logs_status, status))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_handler != null) {
                            _handler.sendToHook(5, null);
                        }
                        // the user saw the outcome: the shutdown may finish (and close this screen)
                        sendChoice(ShutdownThread.UserChoice.ACKNOWLEDGED);
                    }
                })
                .show();
    }

    /**
     * Handler of the crash activity in the exchange service.
     */
    private final class CrashActivityHandler extends OuIdHandler {

        @Override
        public int getHandlerId() {
            return HANDLER_ID;
        }

        @Override
        public int getHandlerAuthCode() {
            return HANDLER_CODE;
        }

        boolean sendToHook(int action, Object obj) {
            return sendExchangeMessageViaGatewayTo(SHUTDOWN_HOOK_HANDLER_ID,
                    obtainExchangeNoStatusOneTryMessage(action, obj));
        }

        @Override
        public void onRegistered(boolean registered, @Nullable Handler managerHandlerToRespond) {
            super.onRegistered(registered, managerHandlerToRespond);
            getLogger().info("{}:onRegistered() {}", TAG_CA, registered);
            if (registered) {
                // ready to handle the crash
                sendToHook(6, null);
            }
        }

        @Override
        public void onExchangeMessageFrom(@NonNull ServiceMessage exchangeMessage) {
            if (exchangeMessage.getSenderId() != SHUTDOWN_HOOK_HANDLER_ID) {
                return;
            }
            Object obj = exchangeMessage.getMsgObject();
            switch (exchangeMessage.getAction()) {
                case 7: // close the other activities
                    FinishableActivity.requestFinishRegistered(CrashActivity.this, getRegCode(), CrashActivity.this);
                    break;
                case 4: // inform the user, asking about the logs when 1
                    informUser(obj instanceof Integer && (Integer) obj == ShutdownThread.ShutdownStatus.READY);
                    break;
                case 1: // logs status
                    informLogsStatus(obj instanceof Integer ? (Integer) obj : 0);
                    break;
                case 2: // ping
                    sendToHook(2, null);
                    break;
                case -1: // shutdown done
                    dismissDialog();
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMessageFrom(@NonNull Message msg) {
        }

        @Override
        public void onExchangeMessageInternal(@NonNull ServiceMessage exchangeMessageInternal) {
        }

        @Override
        public void onMessageInternal(@NonNull Message msgInternal) {
        }

        @Override
        protected boolean handleRest(Message msg) {
            return false;
        }
    }
}
