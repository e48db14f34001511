/*
 * Connects a boot screen activity with exchange handler 101 and reacts to kill signals from
 * handler 102. Requests from this side go out as ServiceMessages: boot status (action 7), enforced
 * error checks (12), warning reset (13) and permission results (22). Replies coming back drive
 * progress views, warning and error dialogs, login entry and the follow-up status requests. Local
 * Android Messages from the static factories report visibility, onCreate calls, dismissed warnings
 * or errors and permission requests. All of this shares the fields _isVisible, _warningsList and
 * _errorCode, and those fields decide whether a reply shows a dialog or is ignored.
 */
package pl.torvavik.projects.android.datezone.activities.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.services.messages.ServiceMessage;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.frames.LogoFrameDrawableList;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.activities.BootActivity;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;
import pl.torvavik.projects.android.datezone.uncleaned.utils.WindowType;

/**
 * Handles two inputs: plain Android Messages in onMessageFrom, and exchange ServiceMessages from
 * the gateway in onExchangeMessageFrom.
 */
public class MainActivityExchangeHandler extends OuIdHandler {
    /**
     * Delay in milliseconds before asking 101 for boot status again, after action 16 with idle
     * true or after action 17.
     */
    private static final long DEF_ACK_STATUS_DELAY = 2000;
    /**
     * Marks a dismissed slot in _warningsList, so hasWarnings and showWarnings skip that slot.
     */
    private static final int WRONG_WARNING_ID = -1;

    ReentrantLock _rLock = new ReentrantLock();

    /**
     * Delay used for action 16 when its payload reports not idle.
     */
    private static final long NON_IDLE_ACK_STATUS_DELAY = 5000;
    private static final String ARG = "arg";

    /**
     * Static, so dismissed error ids pile up across every instance; removeErrorId adds to it,
     * duplicates included.
     */
    private static List<Integer> _removedErrorsList = new ArrayList<>();

    private final int HANDLER_CODE = 1000;

    /**
     * Only _onCreateCounter changes (message 10); onRegistered triggers boot only when it equals
     * exactly 1.
     */
    private int _onCreateCounter, _onPauseCounter, _onResumeCounter;

    private final BootActivity _bootActivity;

    /**
     * 0 and 99 count as no error in hasError; 99 is both the starting value and what removeErrorId
     * resets to.
     */
    private int _errorCode = 99;

    /**
     * Frames that ProgressUpdater.setCheck steps through one per progress update of kind 1.
     */
    final LogoFrameDrawableList _drawables;

    /**
     * Set by messages 5 and 6; no warning or error is shown and login is not entered while this is
     * false.
     */
    private boolean _isVisible;


    /**
     * Sends every permission result on to handler 101 as action 22.
     */
    private IOnRequestPermissions.IOnRequestPermissionsCallback permissionCallback = new IOnRequestPermissions.
            IOnRequestPermissionsCallback() {

        @Override
        public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull String[] deniedPermissions) {
            sendInfoOnPermissionStatus(permissions, deniedPermissions);
        }
    };

    private static final String DIALOG_SAVED_STATE_KEY = "dialogSavedStateKey";
    private static final String DIALOG_SAVED_STATE_PRESENT_KEY = "dialogSavedStateFlagKey";
    private static final String DIALOG_SAVED_STATE_ARG_KEY = "dialogSavedStateArgKey";

    /**
     * Keeps the activity and builds the logo frame list from it once, when the handler is created.
     */
    public MainActivityExchangeHandler(BootActivity activity) {
        super();
        this._bootActivity = activity;
        this._drawables = new LogoFrameDrawableList(_bootActivity);
    }

    /**
     * Passes 0 and 99 to TextUtils2.exists as the no-error codes, so a code of 99 gives false and
     * a code of 7 gives true.
     */
    protected boolean hasError() {
        return !TextUtils2.exists(_errorCode, new Integer[]{0, 99});
    }

    /**
     * These factories build the what codes that onMessageFrom switches on; they have no target, so
     * they must be sent through this handler.
     */
    public static final Message getMsgVisible() {
        return Message.obtain(null, 5);
    }

    public static final Message getMsgInVisible() {
        return Message.obtain(null, 6);
    }

    public static final Message getMsgOnCreateCalled() {
        return Message.obtain(null, 10);
    }

    /**
     * The warning id goes in arg1 and is read back by case 15.
     */
    public static Message getMessageWarningDismissed(int warningId) {
        return Message.obtain(null, 15, warningId, 0);
    }

    /**
     * The error id goes in arg1 and is read back by case 21.
     */
    public static Message getMessageErrorDismissed(int errorId) {
        return Message.obtain(null, 21, errorId, 0);
    }

    public static Message getMsgAskPermissions() {
        return Message.obtain(null, 18);
    }

    public static Message getMsgAskDangerousPermissions() {
        return Message.obtain(null, 20);
    }

    /**
     * After a successful registration, resets the base screen and asks for boot status at once. It
     * triggers boot only if onCreate was counted exactly once, so a later onCreate only queries
     * status.
     */
    @Override
    public void onRegistered(boolean status, @Nullable Handler managerHandlerToRespond) {
        super.onRegistered(status, managerHandlerToRespond);
        getLogger().debug("BOOT_ACTIVITY_HANDLER-ON_REGISTER-WITH_STATUS {} !!", status);
        if (status) {
            String action;
            if (_bootActivity != null) {
                action = _bootActivity.getAction();
            } else {
                action = "default";
            }
            getLogger().debug("BOOT_ACTIVITY_HANDLER-ON_REGISTER-SWITCHING_ON_ACTION {} !!", action);
            // The default label shares the ACTION_MAIN branch, so every action, "default"
            // included, follows the same path.
            switch (action) {
                default:
                case Intent.ACTION_MAIN:
                    getLogger().debug("BOOT_ACTIVITY_HANDLER-REQUESTING_BOOT_STATUS!!");
                    setBaseScreen(_bootActivity);
                    sendRequestForBootStatusNoDelay(_onCreateCounter == 1);
                    break;
            }
        }
    }

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    @Override
    public int getHandlerId() {
        // Fixed id 100; the peers addressed here are 101 and, for incoming kill signals, 102.
        return 100;
    }

    @Override
    public int getHandlerAuthCode() {
        return HANDLER_CODE;
    }

    private boolean sendRequestForBootStatusNoDelay(boolean triggerBoot) {
        return sendRequestForBootStatus(triggerBoot, 0);
    }

    /**
     * Sends action 7 to handler 101 after delay ms, with triggerBoot as payload; a delay of 0 is
     * the immediate variant.
     */
    private boolean sendRequestForBootStatus(boolean triggerBoot, long delay) {
        ServiceMessage requestBootStatusMsg = obtainExchangeNoStatusOneTryMessage(
                7, triggerBoot);
        return sendExchangeMessageViaGatewayToDelayed(101, requestBootStatusMsg, delay);
    }

    @Override
    public void onExchangeMessageFrom(@NonNull ServiceMessage exchangeMessage) {
        int senderId = exchangeMessage.getSenderId();
        switch (senderId) {
            default:
                break;
            case 101:
                handleMessagesFromBootThread(exchangeMessage);
                break;
            case 102:
                handleMessagesFromShutdownThread(exchangeMessage);
                break;
        }
    }

    private void handleMessagesFromShutdownThread(ServiceMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            default:
                break;
            case -1:
                // The isAssignableFrom check guards the cast; an activity that is already closing
                // is not given a new schedule status.
                if (_bootActivity != null && FinishableActivity.class.isAssignableFrom(_bootActivity.getClass())) { //here we assume given activity is a finishable one
                    FinishableActivity bootActivity = (FinishableActivity) _bootActivity;
                    if (!bootActivity.isClosing()) {
                        bootActivity.setScheduleStatus(-1);
                        getLogger().info("closing Main Activity on kill signal from ShutdownThread!");
                    }
                }
                break;
        }
    }


    /**
     * Replies from 101, keyed by action: 2 login, 3 progress, 8 warnings, 9 error, 16 and 17
     * status re-request timing.
     */
    private void handleMessagesFromBootThread(ServiceMessage exchangeMessage) {
        int action = exchangeMessage.getAction();
        switch (action) {
            // Login is entered only while visible and while the activity is neither closing nor
            // eligible for close.
            case 2:
                getLogger().info("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED!!!");
                if (_isVisible) {
                    getLogger().debug("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->VISIBLE->ENTERING_LOGIN!!!");
                    try {
                        if (!_bootActivity.isClosing() && !_bootActivity.isEligibleForClose()) {
                            _bootActivity.getSessionManager().checkLogin(_bootActivity.requestToGetActivityRegisteredCode(this));
                        } else {
                            getLogger().warn("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->BUT_ACTIVITY_IN_CLOSING_STATE!!!");
                        }
                    } catch (IllegalStateException e) {
                        getLogger().warn("BOOT_ACTIVITY_HANDLER-DETECTED SESSION MANAGER NOT INITIALIZED !!!");
                        sendOnRestart(true);
                        break;
                    }
                    setBaseScreen(_bootActivity);
                } else
                    getLogger().warn("BOOT_ACTIVITY_HANDLER-ALLOW_LOGIN_RECEIVED->BUT_IS_INVISIBLE!!!");
                break;
            case 3:
                showProgress(exchangeMessage.getMsgObject());
                break;
            // Not forced, so a new warning list is ignored while an earlier warning is still
            // pending.
            case 8:
                int[] warningsList = (int[]) exchangeMessage.getMsgObject();
                showWarnings(warningsList, false);
                break;
            // Not forced, so the new code replaces the stored one only when no error is pending.
            case 9:
                int error = (int) exchangeMessage.getMsgObject();
                showError(error, false);
                break;
            // While a warning or error is open, no further status request is sent. Otherwise boot
            // is always triggered, after 2000 ms when idle is true and 5000 ms when false.
            case 16:
                if (!hasWarnings() && !hasError()) { //don't do anything if warning so not restart
                    boolean idle = (boolean) exchangeMessage.getMsgObject();
                    sendRequestForBootStatus(true, idle ? DEF_ACK_STATUS_DELAY : NON_IDLE_ACK_STATUS_DELAY);
                }
                break;
            // The payload decides whether boot is triggered again; the delay is always 2000 ms.
            case 17:
                if (!hasWarnings() && !hasError()) { //don't do anything if warning so not restart
                    boolean triggerAgain = (boolean) exchangeMessage.getMsgObject();
                    sendRequestForBootStatus(triggerAgain, DEF_ACK_STATUS_DELAY);
                }
                break;
        }
    }

    /**
     * Asks only for the non-dangerous entries of BootThread.listOfPermission; the outcome arrives
     * at callback.
     */
    private void askMissingNonDangerousPermissions(Activity activity, IOnRequestPermissions.IOnRequestPermissionsCallback callback) {
        String[] onlyNonDangerous = UtilsPermissions.getOnlyNonDangerous(activity, BootThread.listOfPermission);
        UtilsPermissions.askMissingPermissions(activity, onlyNonDangerous, callback);
    }

    /**
     * Same as the non-dangerous variant, but filtered to dangerous permissions.
     */
    private void askMissingDangerousPermissions(Activity activity, IOnRequestPermissions.IOnRequestPermissionsCallback callback) {
        String[] onlyDangerous = UtilsPermissions.getOnlyDangerous(activity, BootThread.listOfPermission);
        UtilsPermissions.askMissingPermissions(activity, onlyDangerous, callback);
    }


    private void sendMessageDelayedInternal(Message msg) {
        sendMessageDelayed(msg, 5000);
    }


    /**
     * When enforce is true, action 12 is queued to 101 before the action 7 status request that
     * triggers boot.
     */
    private void sendOnRestart(boolean enforce) {
        if (enforce) {
            sendEnforceCheckErrors();
        }
        sendRequestForBootStatusNoDelay(true);
    }


    /**
     * Runs on this handler's thread through post. Kind 0 writes the text into tvError, kind 1
     * advances the logo frame and blinks tvWarning, and any other kind does nothing.
     */
    private class ProgressUpdater implements Runnable {

        private final Activity activity;
        private final int messageId, messageType;
        /**
         * Fades from 0 to 1 over 500 ms, reversing forever, which gives a blink that lasts until
         * stopAnimation clears it.
         */
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        String message;
        private final List<Drawable> drawables;

        public ProgressUpdater(Activity activity, List<Drawable> drawableList, int messageId, int msgType) {
            this.activity = activity;
            this.messageId = messageId;
            this.messageType = msgType;
            // The resource string is resolved at construction, before the runnable is posted.
            this.message = this.activity.getString(this.messageId);
            this.drawables = drawableList;
            animation.setDuration(500);
            animation.setStartOffset(20);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
        }

        @Override
        public void run() {
            switch (messageType) {
                case 0:
                    setTask(activity, message);
                    break;
                case 1:
                    setCheck(activity, message, drawables);
                    break;
            }
        }

        /**
         * The view tag holds the current frame index. With 3 drawables the tag goes null→0, 0→1,
         * 1→2, then 2→0 because 2 < 2 is false.
         */
        private void setCheck(Activity activity, String message, List<Drawable> drawabeList) {
            ImageView ivCircle = (ImageView) activity.findViewById(R.id.ivCircle);
            if (ivCircle != null) {
                Integer tagAsIndex = (Integer) ivCircle.getTag();
                if (tagAsIndex != null && tagAsIndex < drawabeList.size() - 1) {
                    tagAsIndex += 1;
                } else {
                    tagAsIndex = 0;
                }
                ivCircle.setTag(tagAsIndex);
                Drawable drawable = drawabeList.get(tagAsIndex);
                ivCircle.setBackgroundDrawable(drawable);
            }
            TextView tvWarning = (TextView) activity.findViewById(R.id.tvWarning);
            if (tvWarning != null) {
                tvWarning.setAnimation(animation);
                tvWarning.setText(message);
            }
        }

        private void setTask(Activity activity, String message) {
            TextView tvError = (TextView) activity.findViewById(R.id.tvError);
            if (tvError != null) {
                tvError.setText(message);
            }
        }
    }

    /**
     * Payloads that are null or not ProgressInfo are dropped silently.
     */
    private void showProgress(Object msgObject) {
        if (msgObject != null && BootThread.ProgressInfo.class.isAssignableFrom(msgObject.getClass())) {
            BootThread.ProgressInfo newProgress = (BootThread.ProgressInfo) msgObject;
            post(new ProgressUpdater(_bootActivity, _drawables, newProgress.resId, newProgress.kind));
        }
    }


    /**
     * False when there is no activity or the "enforce_key" extra is absent.
     */
    private boolean readEnforceFromIntent() {
        return _bootActivity != null && _bootActivity.getIntent().getBooleanExtra("enforce_key", false);
    }

    @Override
    public void onMessageFrom(@NonNull Message msg) {
        switch (msg.what) {
            // On becoming visible, pending warnings are shown again first, then a pending error;
            // force is needed because they are already stored. Only when neither is pending is a
            // restart sent, if canSendRestart allows it.
            case 5:
                _isVisible = true;
                if (hasWarnings())
                    showWarnings(_warningsList, true);
                else if (hasError())
                    showError(_errorCode, true);
                else if (canSendRestart()) {
                    boolean enforce = readEnforceFromIntent();
                    sendOnRestart(enforce);
                } else
                    getLogger().warn("Dropping visible message in boot activity  exchange handler !!!!");
                break;
            case 6:
                _isVisible = false;
                break;
            case 10:
                _onCreateCounter++;
                break;
            // After the last pending warning is dismissed, 101 is told to reset warnings with
            // action 13.
            case 15:
                int warningId = msg.arg1;
                removeWarningId(warningId);
                if (!hasWarnings()) {
                    sendResetWarnings();
                }
                break;
            case 18:
                askMissingNonDangerousPermissions(_bootActivity, permissionCallback);
                break;
            case 20:
                askMissingDangerousPermissions(_bootActivity, permissionCallback);
                break;
            // removeErrorId always sets _errorCode to 99, so hasError is false afterwards; errors
            // are then re-checked and the activity finishes.
            case 21:
                getLogger().error("Dismissing error!");
                int errorId = msg.arg1;
                removeErrorId(errorId);
                if (!hasError()) {
                    sendEnforceCheckErrors();
                    finishActivity();
                }
                break;
        }
    }


    /**
     * Reads as A || ((B && C) || D). It is true when the activity exists and one of these holds:
     * it is not finishing and this handler is registered, or it is a FinishableActivity that is
     * not closing, or it is not eligible for close.
     */
    boolean canSendRestart() {
        return _bootActivity != null && (
                (!_bootActivity.isFinishing() && isRegistered()) ||
                        ((FinishableActivity.class.isAssignableFrom(_bootActivity.getClass()) &&
                                !_bootActivity.isClosing()) ||
                                !_bootActivity.isEligibleForClose()));
    }

    /**
     * Packs the arrays as [asked, denied] and sends them to 101 as action 22 without delay.
     */
    private boolean sendInfoOnPermissionStatus(@NonNull String[] askedPermissions, @NonNull String[] deniedPermissions) {
        String[][] permissionList = new String[][]{
                askedPermissions,
                deniedPermissions
        };
        ServiceMessage requestBootStatusMsg = obtainExchangeNoStatusOneTryMessage(
                22, permissionList);
        return sendExchangeMessageViaGatewayTo(101, requestBootStatusMsg);
    }

    /**
     * The isFinishing check avoids calling finish a second time.
     */
    private void finishActivity() {
        if (_bootActivity != null && !_bootActivity.isFinishing()) {
            _bootActivity.finish();
        }
    }

    /**
     * Resets the stored code to 99 whatever id is passed, even one that is not the current error.
     */
    private void removeErrorId(int errorId) {
        if (_removedErrorsList != null)
            _removedErrorsList.add(errorId);
        this._errorCode = 99;
    }


    /**
     * Sets the first matching slot to -1 instead of shrinking the array, so positions stay stable.
     * For example, [4,7,4] with id 4 becomes [-1,7,4], and the second 4 is still pending.
     */
    private boolean removeWarningId(int id) {
        int warningPosById = getWarningPosById(id);
        boolean removed = false;
        if (warningPosById != WRONG_WARNING_ID) {
            if (_warningsList != null && _warningsList.length > warningPosById) {
                if (_warningsList[warningPosById] == id) {
                    _warningsList[warningPosById] = WRONG_WARNING_ID;
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Linear scan that returns the index of the first match, or -1 if none.
     */
    private int getWarningPosById(int id) {
        if (_warningsList != null) {
            int i = 0;
            for (int warning : _warningsList) {
                if (warning == id) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * A null array, or one whose slots are all -1, means no warnings.
     */
    private boolean hasWarnings() {
        boolean found = false;
        if (_warningsList != null) {
            for (int i : _warningsList) {
                if (i != WRONG_WARNING_ID) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The array from an action 8 reply, kept as the same reference; dismissed entries are
     * overwritten with -1 in place.
     */
    private int[] _warningsList;

    @Override
    public void onExchangeMessageInternal(@NonNull ServiceMessage exchangeMessageInternal) {

    }

    /**
     * Internal messages go through the same dispatch as external ones.
     */
    @Override
    public void onMessageInternal(@NonNull Message msgInternal) {
        onMessageFrom(msgInternal);
    }

    /**
     * Messages the base class leaves unhandled are routed to onMessageFrom and always reported as
     * handled.
     */
    @Override
    protected boolean handleRest(Message msg) {
        onMessageFrom(msg);
        return true;
    }


    /**
     * The list is stored before posting so hasWarnings sees it at once. Dialogs are created from
     * the reversed list, and -1 slots are skipped.
     */
    private void showWarnings(final int[] warningList, final boolean force) {
        if (_isVisible && (!hasWarnings() || force)) {
            this._warningsList = warningList;
            post(new Runnable() {
                @Override
                public void run() {
                    stopAnimation(_bootActivity);
                    for (int warning : ArraysManipulation.reverse(warningList)) {
                        if (warning != WRONG_WARNING_ID) {
                            WindowType.getById(warning).createDialog(_bootActivity, _bootActivity.peekSettings(), MainActivityExchangeHandler.this)
                                    .show();
                        }
                    }
                }
            });
        }
    }

    private void stopAnimation(Activity activity) {
        TextView tvWarning = (TextView) activity.findViewById(R.id.tvWarning);
        if (tvWarning != null) {
            tvWarning.setAnimation(null);
        }
    }

    /**
     * Gated like showWarnings; the code is stored before posting so hasError is immediately true.
     */
    private void showError(final int errorCode, final boolean force) {
        if (_isVisible && (!hasError() || force)) {
            this._errorCode = errorCode;
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopAnimation(_bootActivity);
                        WindowType windowType = WindowType.getById(errorCode);
                        boolean requiresSettings = windowType.requiresSettings();
                        // Starts from the peeked settings; if getSettings throws, those are kept
                        // unless the window type requires settings, in which case a restart
                        // follows.
                        ISettings settings = _bootActivity.peekSettings();
                        try {
                            settings = _bootActivity.getSettings();
                        } catch (Exception e) {
                            if (requiresSettings) {
                                restartOnException(e);
                                return;
                            }
                        }
                        windowType.createDialog(_bootActivity, settings, MainActivityExchangeHandler.this)
                                .show();
                    } catch (Exception e) {
                        restartOnException(e);
                    }
                }

                // Clears the stored error so hasError becomes false, then requests error
                // enforcement and a boot-triggering status check.
                private void restartOnException(Exception e) {
                    DLogger.get().getRootLogger().error(e.getMessage());
                    removeErrorId(_errorCode);
                    sendOnRestart(true);
                }
            });
        }
    }

    /**
     * Views missing from the activity are skipped.
     */
    private void setBaseScreen(Activity activity) {
        TextView tvError = (TextView) activity.findViewById(R.id.tvError);
        if (tvError != null) {
            tvError.setText(activity.getResources().getString(R.string.app_name));
        }
        TextView tvWarning = (TextView) activity.findViewById(R.id.tvWarning);
        if (tvWarning != null) {
            tvWarning.setText(R.string.copyright);
        }
    }

    /**
     * Action 12 with a null payload, sent to 101 immediately.
     */
    private boolean sendEnforceCheckErrors() {
        getLogger().info("ACTIVITY_HANDLER-REQUESTING2ENFORCE_ERRORS!!!");
        ServiceMessage enforceCheckErrors = obtainExchangeNoStatusOneTryMessage(12, null);
        return sendExchangeMessageViaGatewayTo(101, enforceCheckErrors);
    }

    private boolean sendResetWarnings() {
        ServiceMessage resetWarningsMsg = obtainExchangeNoStatusOneTryMessage(13, null);
        return sendExchangeMessageViaGatewayTo(101, resetWarningsMsg);
    }
}
