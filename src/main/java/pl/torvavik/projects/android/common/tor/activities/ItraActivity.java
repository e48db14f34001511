package pl.torvavik.projects.android.common.tor.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.widget.TextView;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.services.IOnItraEvent;
import pl.torvavik.base.android.services.IOnRegUregUser;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.common.interfaces.cancelable.IOnCancel;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;
import pl.torvavik.projects.android.common.dao.user.IEventWrapper;
import pl.torvavik.projects.android.common.dao.user.IUserWrapper;
import pl.torvavik.projects.android.common.services.UtilsAppTracking;
import pl.torvavik.projects.android.common.services.location.IOnSimpleLocation;
import pl.torvavik.projects.android.common.services.location.ISimpleLocation;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.DebugSettingsHelper;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsPrefHelper;
import pl.torvavik.projects.android.common.utils.location.UtilsLocationServiceApi;

/**
 * Activity tracked by itra: every lifecycle step runs its onItra* hook and, unless the itra
 * service is stopped in the debug settings, is reported to the itra service of the ecoins space
 * as an activity event (30 create ... 37 new intent). It also knows when it is re-created for a
 * configuration change (re-orienting), when the user left the package or went to the Play store,
 * and how to bring its task back to the top.
 */
@Keep
public class ItraActivity extends BaseActivity {

    private static final String TAG_A_I = "A.I";

    /**
     * Saved-state key telling the re-created instance that it replaces one destroyed for a
     * configuration change.
     */
    private static final String RE_ORIENTING_KEY = "itra_re_orienting_key";

    /**
     * Package of the Play store; going there counts as leaving the package.
     */
    private static final String PLAY_PKG = UtilsActivitiesBase.PKG_com_android_vending;

    /**
     * Last location id picked by rotation, -1 before the first one.
     */
    private static int _sRotatedLocationId = -1;

    /**
     * True from the create of a re-created instance until its first resume is done.
     */
    private boolean _reOrienting;

    /**
     * Callback of {@link #checkLeavingPackageOrPlay(IOnPackage)}.
     */
    @Keep
    public interface IOnPackage {
        /**
         * Called when the package was left or the Play store came to the top.
         */
        @Keep
        void onLeft();
    }

    // region statics

    /**
     * Gets the default settings.
     *
     * @return the default settings, null when not initialized
     */
    @Keep
    public static ISettings getDefaultSettings() {
        return Settings.getDefaultNoThrow();
    }

    /**
     * Gets the default session manager.
     *
     * @return the default session manager, null when none
     */
    @Keep
    protected static ISessionManager getDefaultSessionManager() {
        return SM.getDefaultNoThrow();
    }

    /**
     * Gets the virtual currency account of the current user of the default session manager.
     *
     * @return the account, null without a session manager or a user
     */
    @Keep
    public static IVirtualCurrencyAccount getVirtualCurrencyAccount() {
        ISUser user = SM.getCurrentUSerOrNull(getDefaultSessionManager());
        return UtilsObjects.nonNull(user) ? user.getVirtualCurrencyAccount() : null;
    }

    /**
     * Settles the account's user with the itra service: the user name of an enabled account is
     * registered for this app; a disabled account or one without a user name is unregistered.
     *
     * @param settings the settings, may be null (the itra component then counts as disabled)
     * @param vca      the account
     * @param context  the context
     * @param register false to unregister whatever the account holds
     * @param callback the result callback, may be null
     */
    @Keep
    public static void settleUser(ISettings settings, IVirtualCurrencyAccount vca, Context context,
                                  boolean register, IOnRegUregUser callback) {
        if (UtilsObjects.nonNull(context) && UtilsObjects.nonNull(vca)) {
            String userName = vca.isAccountEnabled() ? vca.getUserName() : null;
            boolean reg = register && userName != null && !userName.isEmpty();
            IApp app = new IAppWrapper(UtilsContext.getContextPackageName(context));
            IBaseUser user = new IUserWrapper(userName);
            getRootLogger().info("{}:settleUser() {} user {}", TAG_A_I, reg ? "registering" : "unregistering",
                    IUserWrapper.getUserNameMasked(user));
            UtilsAppTracking.regUregUserViaItra(context, settings, app, user, reg, callback);
        }
    }

    /**
     * Sends an activity event with no args to the itra service.
     */
    @Keep
    protected static void sendItraActivityEvent(Context context, @IItraEvent.EventId int eventId) {
        sendItraActivityEvent(context, eventId, null);
    }

    /**
     * Sends an activity event to the itra service of the ecoins space, for this app and the
     * current user. Nothing is sent while the itra service is stopped in the debug settings.
     *
     * @param context the context
     * @param eventId the event id
     * @param args    the event args, may be null
     */
    @Keep
    protected static void sendItraActivityEvent(Context context, @IItraEvent.EventId int eventId, Object args) {
        ISettings settings = getDefaultSettings();
        if (UtilsObjects.isNull(context) || UtilsObjects.isNull(settings)
                || DebugSettingsHelper.isStopItra(context, settings)) {
            return;
        }
        ISUser user = SM.getCurrentUSerOrNull(getDefaultSessionManager());
        IBaseUser iUser = UtilsObjects.nonNull(user) ? UtilsObjects.aS(user, IBaseUser.class) : null;
        IApp app = new IAppWrapper(UtilsContext.getContextPackageName(context));
        IItraEvent event = new IEventWrapper(eventId, app, iUser, args);
        UtilsAppTracking.sendItraEvent(context, settings, event, new IOnItraEvent() {
            @Override
            public void onTrySendEvent(IItraEvent itraEvent, int responseCode) {
                getRootLogger().debug("{}:sendItraActivityEvent() {} sent with code {}", TAG_A_I, itraEvent, responseCode);
            }

            @Override
            public void onException(Exception e) {
                getRootLogger().warn("{}:sendItraActivityEvent() {} failed: {}", TAG_A_I, eventId, e.getMessage());
            }
        });
    }

    private static ch.qos.logback.classic.Logger getRootLogger() {
        return DLogger.get().getRootLogger();
    }

    // endregion statics

    // region users

    /**
     * @return true when the current user of the default session manager is a tester
     */
    @Keep
    protected boolean isUserTesterDefSM() {
        return SM.isUserTester(getDefaultSessionManager());
    }

    /**
     * @return true when the current user of the default session manager is trusted or a tester
     */
    @Keep
    protected boolean isUserTrustedOrTesterDefSM() {
        return SM.isUserTrustedOrTester(getDefaultSessionManager());
    }

    // endregion users

    /**
     * @return true when strict debug logging is on
     */
    @Keep
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * The type of this activity, named by the @ActivityTypeNamed fields of
     * {@link MoPubActivityHelper}. 0 for a plain itra activity.
     *
     * @return the activity type
     */
    @Keep
    protected int getActivityType() {
        return 0;
    }

    /**
     * @return true while the activity is destroyed or re-created for a configuration change
     */
    @Keep
    protected final boolean isReOrienting() {
        return _reOrienting || isChangingConfigurations();
    }

    /**
     * The text view of the progress layout. None by default; activities showing a progress layout
     * return its text, which then gets the progress theme.
     *
     * @return the progress text view, may be null
     */
    @Keep
    protected TextView getProgressLayoutText() {
        return null;
    }

    // region lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _reOrienting = UtilsObjects.nonNull(savedInstanceState) && savedInstanceState.getBoolean(RE_ORIENTING_KEY, false);
        super.onCreate(savedInstanceState);
        onItraCreate(savedInstanceState);
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (UtilsObjects.nonNull(getProgressLayoutText())) {
            onProgressInit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RE_ORIENTING_KEY, isChangingConfigurations());
    }

    @Override
    protected void onStart() {
        super.onStart();
        onItraStart();
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_START);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onItraRestart();
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_RESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onItraResume();
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_RESUME);
        _reOrienting = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        onItraPause(isFinishing());
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        onItraStop();
        cleanupOnStop(getActivityType(), isFinishing());
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_STOP);
    }

    @Override
    protected void onDestroy() {
        onItraDestroy();
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_DESTROY);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onItraNewIntent(intent);
        sendLifecycleEvent(IItraEvent.EventId.ACTIVITY_NEW_INTENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onItraWindowFocusChanged(hasFocus);
        ComponentName topComponent = UtilsActivitiesBase.getTopTaskComponentName(this);
        onWindowFocusChangedWithForegroundComponent(topComponent, hasFocus);
    }

    /**
     * Reports a lifecycle step, except while re-orienting: the re-created instance replaces the
     * old one, so no new create or destroy happened for the user.
     */
    private void sendLifecycleEvent(@IItraEvent.EventId int eventId) {
        if (!isReOrienting()) {
            sendItraActivityEvent(this, eventId);
        }
    }

    @Keep
    protected void onItraCreate(Bundle savedInstanceState) {
    }

    @Keep
    protected void onItraStart() {
    }

    @Keep
    protected void onItraRestart() {
    }

    @Keep
    protected void onItraResume() {
    }

    /**
     * @param finishing true when the activity pauses for finishing
     */
    @Keep
    protected void onItraPause(boolean finishing) {
    }

    @Keep
    protected void onItraStop() {
    }

    @Keep
    protected void onItraDestroy() {
    }

    @Keep
    protected void onItraNewIntent(Intent intent) {
    }

    @Keep
    protected void onItraWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Called when {@link #checkLeavingPackageOrPlay(IOnPackage)} finds the package left.
     */
    @Keep
    protected void onItraPackageOrPlayLeft() {
    }

    /**
     * Called after a focus change with the component on top of the task stack.
     *
     * @param topComponent the top component, may be null
     * @param hasFocus     the new focus
     */
    @Keep
    protected void onWindowFocusChangedWithForegroundComponent(ComponentName topComponent, boolean hasFocus) {
    }

    /**
     * Called once the progress layout text exists, see {@link #getProgressLayoutText()}.
     */
    @Keep
    protected void onProgressInit() {
    }

    /**
     * Called on every stop, after {@link #onItraStop()}.
     *
     * @param activityType the activity type
     * @param finishing    true when the activity is finishing
     */
    @Keep
    protected void cleanupOnStop(int activityType, boolean finishing) {
        getBaseLogger().infoTagArg0("{}:cleanupOnStop() type {} finishing {}", new Object[]{TAG_A_I, activityType, finishing});
    }

    /**
     * Called by {@link #doFinish(boolean, boolean, boolean, int)} before the finish.
     *
     * @param activityType the activity type
     */
    @Keep
    protected void onDoFinishCalled(int activityType) {
    }

    // endregion lifecycle

    /**
     * Finishes this activity.
     *
     * @param finish       false only reports the call without finishing
     * @param removeTask   true to remove the task too
     * @param notify       true to call {@link #onDoFinishCalled(int)} first
     * @param activityType the activity type reported
     */
    @Keep
    protected final void doFinish(boolean finish, boolean removeTask, boolean notify, int activityType) {
        if (notify) {
            onDoFinishCalled(activityType);
        }
        if (finish) {
            tryFinishContextActivity(this, removeTask);
        }
    }

    // region leaving

    /**
     * Checks the top of the task stack: when it belongs to another package, or is the Play store,
     * the package counts as left: the callback and {@link #onItraPackageOrPlayLeft()} run.
     *
     * @param onPackage the callback, may be null
     * @return true when the package was left
     */
    @Keep
    protected final boolean checkLeavingPackageOrPlay(IOnPackage onPackage) {
        ComponentName top = UtilsActivitiesBase.getTopTaskComponentName(this);
        String topPkg = UtilsObjects.nonNull(top) ? top.getPackageName() : null;
        boolean left = UtilsObjects.nonNull(topPkg) && (PLAY_PKG.equals(topPkg) || !topPkg.equals(getPackageName()));
        if (left) {
            if (UtilsObjects.nonNull(onPackage)) {
                onPackage.onLeft();
            }
            onItraPackageOrPlayLeft();
        }
        return left;
    }

    /**
     * A runnable moving the task back to the front, unless canceled when it runs.
     *
     * @param context  the context
     * @param taskId   the task id
     * @param onCancel the cancel check, may be null
     * @return the runnable
     */
    @Keep
    protected final Runnable getMoveTaskToTopRunnable(final Context context, final int taskId, final IOnCancel<Runnable> onCancel) {
        return new Runnable() {
            @Override
            @Keep
            public void run() {
                if (UtilsObjects.nonNull(onCancel) && onCancel.isCanceled(this)) {
                    return;
                }
                ActivityManager am = UtilsObjects.nonNull(context)
                        ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
                if (UtilsObjects.nonNull(am)) {
                    try {
                        am.moveTaskToFront(taskId, 0);
                    } catch (SecurityException e) {
                        getBaseLogger().warnTagArg0("{}:getMoveTaskToTopRunnable() can't move task {}: {}",
                                new Object[]{TAG_A_I, taskId, e.getMessage()});
                    }
                }
            }
        };
    }

    // endregion leaving

    // region location

    /**
     * The location id to ensure: the one cached from the location service, or the one of the
     * location settings (EcoinsPrefHelper decides). 0 or less means none.
     */
    @Keep
    protected int getLocationId(ISettings settings) {
        return EcoinsPrefHelper.getEcoinsLocationIdSettingsOrService(this, settings);
    }

    /**
     * Whether the location rotates through the ids 1 to {@link #getLocationId(ISettings)}; off by
     * default.
     */
    @Keep
    protected boolean isLocationRotateEnabled(ISettings settings) {
        return false;
    }

    /**
     * Asks the location service to start the location. With rotation the id is the next one from
     * first to last after the one picked last time; otherwise it is last. An error is shown in the
     * location error dialog, which offers retry.
     *
     * @param context the context
     * @param settings the settings
     * @param first   the first id of the rotation
     * @param rotate  true to rotate
     * @param last    the id to start, or the last id of the rotation
     * @param retry   run by the error dialog to try again, may be null
     * @return the id asked for
     */
    @Keep
    protected final int ensureLocation(final Context context, final ISettings settings, int first, boolean rotate,
                                       int last, final Runnable retry) {
        int locationId = last;
        if (rotate) {
            synchronized (ItraActivity.class) {
                _sRotatedLocationId = (_sRotatedLocationId < first || _sRotatedLocationId >= last)
                        ? first : _sRotatedLocationId + 1;
                locationId = _sRotatedLocationId;
            }
        }
        final int askedId = locationId;
        UtilsLocationServiceApi.setLocationData(context, settings, askedId, new IOnSimpleLocation() {
            @Override
            @Keep
            public void onLocationSelected(int id, ISimpleLocation location) {
                getBaseLogger().infoTagArg0("{}:ensureLocation() location {} started", new Object[]{TAG_A_I, id});
            }

            @Override
            @Keep
            public void onLocationError(final int error) {
                getBaseLogger().warnTagArg0("{}:ensureLocation() location {} failed: {}", new Object[]{TAG_A_I, askedId, error});
                new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
                    @Override
                    @Keep
                    public void run() {
                        if (UtilsActivitiesBase.isAliveNotFinishing(ItraActivity.this)) {
                            UtilsLocationServiceApi.onLocationErrorDialog(context, settings, error, retry);
                        }
                    }
                });
            }
        });
        return askedId;
    }

    // endregion location
}
