package pl.torvavik.base.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;

/**
 * Base activity that can be finished together with the others of its code: started with a
 * register code (see UtilsIntentsBase.addFinishableActivityRegisterReceiverCode) it registers a
 * receiver on create, and {@link #closeAllSublimeActivities(boolean, int)} finishes every activity
 * registered under the same code.
 */
@Keep
public abstract class FinishableActivity extends BaseActivity {

    /**
     * Extras keys written by UtilsIntentsBase.addFinishableActivityRegisterReceiverCode.
     */
    public static final String REGISTER_RECEIVER_ON_CREATE_KEY = "registerReceiverOnCreateKey";
    public static final String REGISTER_RECEIVER_ON_CREATE_CODE_KEY = "registerReceiverOnCreateCodeKey";

    /**
     * Action of the broadcast that finishes the activities of a code.
     */
    public static final String ACTION_FINISH_REGISTERED = "pl.torvavik.base.android.activities.FINISH_REGISTERED";
    private static final String EXTRA_FINISH_CODE = "finishCodeKey";
    private static final String EXTRA_SENDER_HASH = "finishSenderKey";

    private static final String TAG_FA = "A.F";

    /**
     * Schedule status of an activity to close; it finishes on it.
     */
    public static final int SCHEDULE_STATUS_CLOSE = -1;

    /**
     * Key of the register code in the arguments of a fragment (see StateDialogFragment).
     */
    public static final String FRAGMENT_REG_CODE_KEY = REGISTER_RECEIVER_ON_CREATE_CODE_KEY;

    private final BaseActivityReceiver _baseActivityReceiver = new BaseActivityReceiver();

    private int _scheduleStatus;

    /**
     * @return the schedule status, 0 until set
     */
    @Keep
    public int getScheduleStatus() {
        return _scheduleStatus;
    }

    /**
     * Sets the schedule status; {@link #SCHEDULE_STATUS_CLOSE} finishes the activity.
     */
    @Keep
    public void setScheduleStatus(int scheduleStatus) {
        _scheduleStatus = scheduleStatus;
        if (scheduleStatus == SCHEDULE_STATUS_CLOSE && !isFinishing()) {
            getLogger().debug("{}:setScheduleStatus() closing {}", TAG_FA, getClass().getSimpleName());
            finish();
        }
    }

    /**
     * @return true once scheduled to close or finishing
     */
    @Keep
    public boolean isClosing() {
        return _scheduleStatus == SCHEDULE_STATUS_CLOSE || isFinishing();
    }

    /**
     * Whether the activity may be closed by others (e.g. on a restart); true by default.
     */
    @Keep
    public boolean isEligibleForClose() {
        return true;
    }

    /**
     * Gives a fragment this activity's register code in its arguments, so its actions (e.g. a
     * logout) act under the code.
     *
     * @param fragment  the fragment, may be null (not made yet)
     * @param arguments the fragment's arguments
     */
    @Keep
    public void requestRegisterCodeForFragment(android.app.Fragment fragment, Bundle arguments) {
        if (arguments != null) {
            arguments.putInt(FRAGMENT_REG_CODE_KEY, getActivityRegisteredCode());
        }
    }

    /**
     * The code registered for the activity: the code of its receiver when registered, otherwise
     * the application's code. A null activity gets -1.
     *
     * @param activityClass the activity's class, may be null
     * @param activity      the activity
     * @return the registered code
     */
    @Keep
    public static int requestToGetActivityRegisteredCode(Class<?> activityClass, Activity activity) {
        if (activity == null) {
            return -1;
        }
        if (activityClass != null && FinishableActivity.class.isAssignableFrom(activityClass)
                && activity instanceof FinishableActivity) {
            return ((FinishableActivity) activity).getActivityRegisteredCode();
        }
        return BaseInstrumentedApp.REG_CODE;
    }

    /**
     * @return the code of the registered receiver, or the application's code when not registered
     */
    @Keep
    public int getActivityRegisteredCode() {
        return _baseActivityReceiver.isRegistered() ? _baseActivityReceiver.getRegisteredCode() : BaseInstrumentedApp.REG_CODE;
    }

    @Override
    @Keep
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        return requestToGetActivityRegisteredCode(getClass(), this);
    }

    /**
     * @return the receiver finishing this activity with the others of its code
     */
    @Keep
    public final BaseActivityReceiver getBaseActivityReceiver() {
        return _baseActivityReceiver;
    }

    /**
     * Finishes every activity registered under the code.
     *
     * @param includeSelf true to finish this activity too
     * @param code        the code
     */
    @Keep
    public void closeAllSublimeActivities(boolean includeSelf, int code) {
        getLogger().debug("{}:closeAllSublimeActivities() self[{}] code[{}]", TAG_FA, includeSelf, code);
        requestFinishRegistered(this, code, this);
        if (includeSelf && !isFinishing()) {
            finish();
        }
    }

    /**
     * Asks every activity registered under the code to finish, except the sender.
     *
     * @param context the context sending the request
     * @param code    the code
     * @param sender  the object left running, may be null
     */
    @Keep
    public static void requestFinishRegistered(Context context, int code, Object sender) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FINISH_REGISTERED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FINISH_CODE, code);
        intent.putExtra(EXTRA_SENDER_HASH, sender != null ? System.identityHashCode(sender) : 0);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(REGISTER_RECEIVER_ON_CREATE_KEY, false)) {
            int code = intent.getIntExtra(REGISTER_RECEIVER_ON_CREATE_CODE_KEY, BaseInstrumentedApp.REG_CODE);
            _baseActivityReceiver.tryRegisterWithActivityContext(code);
        }
    }

    @Override
    protected void onDestroy() {
        _baseActivityReceiver.tryUnregister();
        super.onDestroy();
    }

    /**
     * Receiver of the finish broadcast, registered on this activity under a code.
     */
    @Keep
    public class BaseActivityReceiver extends BroadcastReceiver {

        private boolean _registered;

        private int _registeredCode = -1;

        public boolean isRegistered() {
            return _registered;
        }

        public int getRegisteredCode() {
            return _registeredCode;
        }

        /**
         * Registers on the activity under the code; a registration under another code is
         * replaced.
         *
         * @param code the code
         * @return true if registered
         */
        @Keep
        public boolean tryRegisterWithActivityContext(int code) {
            tryUnregister();
            IntentFilter filter = new IntentFilter(ACTION_FINISH_REGISTERED);
            try {
                if (Build.VERSION.SDK_INT >= 33) {
                    FinishableActivity.this.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    FinishableActivity.this.registerReceiver(this, filter);
                }
                _registered = true;
                _registeredCode = code;
            } catch (RuntimeException e) {
                getLogger().warn("{}:tryRegisterWithActivityContext() failed: {}", TAG_FA, e.getMessage());
            }
            return _registered;
        }

        /**
         * @return true if it was registered
         */
        @Keep
        public boolean tryUnregister() {
            boolean was = _registered;
            if (_registered) {
                try {
                    FinishableActivity.this.unregisterReceiver(this);
                } catch (IllegalArgumentException ignore) {
                    // already unregistered
                }
                _registered = false;
            }
            return was;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ACTION_FINISH_REGISTERED.equals(intent.getAction())) {
                return;
            }
            int code = intent.getIntExtra(EXTRA_FINISH_CODE, -1);
            int sender = intent.getIntExtra(EXTRA_SENDER_HASH, 0);
            if (code == _registeredCode && sender != System.identityHashCode(FinishableActivity.this)
                    && !isFinishing()) {
                getLogger().debug("{}:BaseActivityReceiver.onReceive() finishing {} on code {}",
                        new Object[]{TAG_FA, FinishableActivity.this.getClass().getSimpleName(), code});
                finish();
            }
        }
    }
}
