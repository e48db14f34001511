/*
 * Runs a foreground Android service that, once started, registers a receiver for app-install
 * events. On each event it may launch the new package, appends a run record and posts a
 * notification that carries all records so far. Control enters through start commands whose extras
 * hold an integer action: START registers the receiver and goes foreground, PAUSE and STOP
 * unregister it, and a command without an action sends itself START. The started flag and the
 * receiver reference are shared state that start, pause, cleanup and the install callback keep in
 * step. Static helpers read and write default shared preferences and send local trust broadcasts.
 */
package pl.torvavik.os.android.google.itst;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.a.a.j.n;

import pl.torvavik.base.android.base.binders.SettingsBinder;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.google.IAppInstallTrackingCallback;
import pl.torvavik.os.android.google.irun.AppInstallReceiver;
import pl.torvavik.os.android.google.irun.IrunRecord;
import pl.torvavik.os.android.google.irun.RunRecord;
import pl.torvavik.os.android.google.irun.RunRecordActivity;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;

@Keep
public class ItstService extends BaseService implements SettingsBinder.SettingsService {
    /**
     * Integer action codes carried in the start command's extras under ACTION_KEY.
     * onNextStartInternal switches on them, and a command with no extras or no key reads as NONE,
     * which falls to the default branch.
     */
    @Keep
    interface TrackingReceiverActions {
        /**
         * Action keys.
         */
        String ACTION_KEY = "action_key";
        /**
         * <br>
         * Action none value.<br><br>
         */
        int NONE = -1;
        /**
         * <br>Action stop service value.<br><br>
         */
        int STOP = 0;

        /**
         * <br>
         * Action start service value.<br><br>
         */
        int START = 1;
        /**
         * <br>Action pause service value.<br><br>
         */
        int PAUSE = 2;

    }

    /**
     * Used as the notification id for startForeground and for the install notification, and also
     * appended to the channel id, giving "main1030".
     */
    private static final int SERVICE_ID = 1030;
    private static final String SERVICE_NAME_SHORT = "ITST";
    private static final String SERVICE_NAME = "ItstService";

    /**
     * Caches the channel once created on Android O and later, so createChannelMain registers it at
     * most once per service instance.
     */
    private NotificationChannel _currentMainChannel = null;

    /**
     * The same string serves as both channel id and channel name. It must match the id set on
     * every notification builder below.
     */
    private static final String SERVICE_NOTIFICATION_CHANNEL_MAIN = "main" + SERVICE_ID;

    /**
     * Extra keys written by sendGrantTrust into the grant broadcast.
     */
    private static final String EXTRA_DURATION = "extra.duration";
    private static final String EXTRA_INITIATED_BY_USER = "extra.init_by_user";
    private static final String EXTRA_MESSAGE = "extra.message";
    /**
     * Keys in the app's default shared preferences, read and written by the static helpers below.
     */
    private static final String PREF_TRUSTED_SSID = "preference.trusted_ssid";

    private static final String PREF_PUB_KEY = "preferences.pub_key";

    private static final String PREF_UNLOCK_ON_POWER = "preference.unlock_on_power";
    private static final String PREF_REPORT_UNLOCK_ATTEMPTS = "preference.report_unlock_attempts";
    private static final String PREF_MANAGING_TRUST = "preference.managing_trust";

    /**
     * Extra key under which the install notification's activity intent carries the IrunRecord
     * array.
     */
    public static final String IRUN_RECORD_KEY = "irun_record_key";

    /**
     * Local broadcast actions sent by sendGrantTrust and sendRevokeTrust and matched by the
     * receiver field below.
     */
    private static final String ACTION_GRANT_TRUST = "action.ghetoo_trust_agent.grant_trust";

    private static final String ACTION_REVOKE_TRUST = "action.ghetto_trust_agent.revoke_trust";

    /**
     * Non-null while an install receiver is registered. startInternal sets it, and both
     * unregisterItraReceiver and the install callback's self-unregister path clear it.
     */
    private AppInstallReceiver _iRunReceiver;
    /**
     * Created lazily by initConRecord. The shown code only appends to it, one record per handled
     * install event.
     */
    private List<IrunRecord> _runRecords;

    /**
     * Compares each incoming intent's action with the grant and revoke actions.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_GRANT_TRUST.equals(action)) {

            } else if (ACTION_REVOKE_TRUST.equals(action)) {

            }
        }
    };

    @Override
    protected void onCreateService() {
        super.onCreateService();
    }

    /**
     * Sends the grant action with message, duration and the user flag as extras. It goes through
     * LocalBroadcastManager, so only receivers registered with that manager in this process get
     * it.
     */
    @Keep
    static void sendGrantTrust(final Context context, final String msg, final long duration,
                               final boolean initiatedByUser) {
        Intent intent = new Intent(ACTION_GRANT_TRUST);
        intent.putExtra(EXTRA_MESSAGE, msg);
        intent.putExtra(EXTRA_DURATION, duration);
        intent.putExtra(EXTRA_INITIATED_BY_USER, initiatedByUser);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends the revoke action with no extras, also as a process-local broadcast.
     */
    public static  void sendRevokeTrust(final Context context) {
        Intent intent = new Intent(ACTION_REVOKE_TRUST);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void setReportUnlockAttempts(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() stores the value in memory at once and writes it to disk in the background, so
        // the caller does not wait.
        prefs.edit().putBoolean(PREF_REPORT_UNLOCK_ATTEMPTS, enabled).apply();
    }

    public static boolean getReportUnlockAttempts(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until a value has been stored.
        return prefs.getBoolean(PREF_REPORT_UNLOCK_ATTEMPTS, false);
    }

    public static void setIsManagingTrust(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(PREF_MANAGING_TRUST, enabled).apply();
    }

    public static boolean getIsManagingTrust(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_MANAGING_TRUST, false);
    }

    /**
     * Unlike the setters above, this uses commit(), which writes synchronously on the calling
     * thread and blocks until the write finishes.
     */
    public static void setUnlockOnPowerConnect(Context ctx, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putBoolean(PREF_UNLOCK_ON_POWER, enabled)
                .commit();
    }

    public static boolean isUnlockOnPowerConnect(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean(PREF_UNLOCK_ON_POWER, false);
    }

    /**
     * Returns null when no SSID has been stored.
     */
    public static String getTrustedSsid(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_TRUSTED_SSID, null);
    }

    public static void setTrustedSsid(Context ctx, String trustedSsid) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putString(PREF_TRUSTED_SSID, trustedSsid)
                .commit();
    }

    /**
     * A null key stores null, which SharedPreferences treats as removing the entry. Otherwise the
     * bytes from l() are Base64-encoded with DEFAULT flags, which insert line breaks. The
     * IOException declared here propagates to the caller.
     */
    public static void setPublicKey(Context ctx, n pub) throws IOException {
        String encoded = pub == null
                ? null
                : Base64.encodeToString(pub.l(), Base64.DEFAULT);
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putString(PREF_PUB_KEY, encoded)
                .commit();
    }

    /**
     * Always null, so hasBinder is false and onBind hands clients no binder.
     */
    @Override
    public IBinder getBinder() {
        return null;
    }

    @Override
    public boolean hasBinder() {
        IBinder binder = getBinder();
        return binder != null;
    }

    /**
     * Reads the started flag shared by start, pause and the install callback.
     */
    private boolean isItraStarted() {
        return _isIRunStarted;
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Set to true only in startInternal, after a receiver exists and startFG has returned. It is
     * cleared in pauseInternal's finally block and by the install callback when settings are
     * missing.
     */
    private boolean _isIRunStarted = false;

    /**
     * Makes sure the list exists, then appends one RunRecord. The null check after initConRecord
     * therefore always passes.
     */
    private void addRunRecord(long timeStamp, String packageName, boolean tryStart) {
        initConRecord();
        if (UtilsObjects.nonNull(_runRecords)) {
            RunRecord record = new RunRecord(timeStamp, packageName, tryStart);
            _runRecords.add(record);
        }
    }

    private void initConRecord() {
        if (UtilsObjects.isNull(_runRecords)) {
            _runRecords = new ArrayList<>();
        }
    }

    /**
     * Each of these three wrappers asks for a new start command rather than acting directly, so
     * the action runs later in onNextStartInternal.
     */
    @SuppressWarnings("SameParameterValue")
    private int selfPause(Context context, IItraEvent publisher)
            throws SecurityException {
        return selfAction(context, publisher, TrackingReceiverActions.PAUSE);
    }

    @SuppressWarnings("SameParameterValue")
    private int stopSelf(Context context, IItraEvent publisher)
            throws SecurityException {
        return selfAction(context, publisher, TrackingReceiverActions.STOP);
    }

    private int  selfStart(Context context, IItraEvent publisher)
            throws SecurityException {
        return selfAction(context, publisher,
                TrackingReceiverActions.START);
    }

    /**
     * The class-level lock serializes concurrent requests. The method starts this same service
     * class with a bundle {ACTION_KEY: action} and returns 1 once a start was requested, or -1
     * when context is null and nothing was sent.
     */
    private int selfAction(Context context, IItraEvent publisher, int action)
            throws SecurityException {
        synchronized (ItstService.class) {
            int result = -1;
            checkCallerPermission(publisher);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfAction()", getServiceName(),
                        action);
            }
            if (context != null) {
                Bundle bundle = UtilsBundle.forPair(TrackingReceiverActions.ACTION_KEY,
                        action);
                UtilsServices.startService(context, this.getClass(),
                        bundle, true);
                result = 1;
            }
            return result;
        }
    }

    /**
     * The order matters. The foreground notification is removed first, then cleanup unregisters
     * the receiver, and only then does the service stop. stopSelf(-1) is what the no-argument
     * stopSelf() calls, so it stops regardless of pending start ids.
     */
    private void stopInternal(Context context) {
        synchronized (ItstService.class) {
            stopForeground(true);
            cleanup();
            stopSelf(-1);
        }
    }

    private void checkCallerPermission(IItraEvent publisher) {
    }

    /**
     * Channels exist only from Android O. The channel is created with high importance, and that
     * importance governs its notifications there.
     */
    private void createChannelMain(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (UtilsObjects.isNull(_currentMainChannel)) {
                NotificationChannel channel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_MAIN,
                        SERVICE_NOTIFICATION_CHANNEL_MAIN, NotificationManager.IMPORTANCE_HIGH);
                _currentMainChannel = channel;
                UtilsNotifications.registerChannel(context, channel);
            }
        }
    }

    /**
     * Builds the install notification and posts it under SERVICE_ID. The caller creates the
     * channel first, so on O and later the channel id set on the builder is already registered.
     */
    private static void notifyPackageInstalled(final Context context, List<IrunRecord> records, final long timeStamp, final String packageName, final boolean success) {
        Notification notification = getShowPackageInstalled(context, records, timeStamp, packageName, success);
        UtilsNotifications.notify(context, SERVICE_ID, notification);
    }

    private static Notification getShowPackageInstalled(final Context context, List<IrunRecord> records, final long timeStamp, final String packageName, final boolean success) {
        int resId = UtilsResources.getMipmapResId(context, "ic_launcher");
        String rDownShowRestTxt = UtilsResources.getString(context,
                R.string.pul_down_to_show_rest_text);
        Notification.Builder builder = UtilsNotifications
                .getStandardNotificationBuilder(context,
                        "service.example", SERVICE_NAME_SHORT,
                        resId);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        // Builds an expanded text such as "<HH:mm:ss> <installed>:" CRLF "<package>" CRLF
        // "<started>:true". The bracketed parts come from resources, and the final part is the
        // launch result.
        String msgStarted = UtilsTime.getHHmmSS(timeStamp) + AsciiStrings.STRING_SPACE
                + UtilsResources.getString(context, R.string.installed) + AsciiStrings.STRING_COLON
                + AsciiStrings.STRING_CRLF + packageName + AsciiStrings.STRING_CRLF
                + UtilsResources.getString(context, R.string.started) + AsciiStrings.STRING_COLON
                + String.valueOf(success);
        // Opens RunRecordActivity when tapped. It is null when context or class is null, and the
        // content intent below is then left unset.
        Intent callbackIntent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(context, RunRecordActivity.class);

        // Copies the list into an array, because an array is Serializable and can go into an
        // intent extra. The snapshot includes the record just added for this install.
        Serializable recs = UtilsObjects.nonNull(records) ? records.toArray(new IrunRecord[0]) : null;

        if (UtilsObjects.nonNull(recs)) {
            callbackIntent.putExtra(ItstService.IRUN_RECORD_KEY, recs);
        }

        // The collapsed view shows the pull-down hint and the expanded BigTextStyle shows the
        // install text. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its extras, so a tap always opens the newest record array.
        builder.setContentText(rDownShowRestTxt)
                .setStyle(new Notification.BigTextStyle().bigText(msgStarted))
                .setContentIntent(callbackIntent != null ? PendingIntent.getActivity(context, 0, callbackIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT) : null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ItstService.disableHeadsUp()) {
            }
        }
        // Maximum priority with sound, vibration and a blue light that is on for 300 ms and off
        // for 100 ms.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        // Heads-up suppression is applied to the builder only from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ItstService.disableHeadsUp()) {
                UtilsNotifications.disableHeadsUpView(builder);
            }
        }
        // On O and later a notification must name a registered channel, or it is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return builder.build();
    }

    /**
     * Constant true, so every branch guarded by it runs.
     */
    private static boolean disableHeadsUp() {
        return true;
    }

    /**
     * Heads-up suppression here applies to the built notification rather than the builder. The
     * channel is created before startForeground so that, on O and later, the notification's
     * channel id already exists.
     */
    protected void startFG(Context context) {
        if (isStrictDebugEnabled()) getRootLogger().debugTagArg0("{}:startFG() ...", getServiceName());
        Notification notification = getServiceNotification(context);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(notification);
        }
        createChannelMain(context);
        startForeground(SERVICE_ID, notification);
    }



    /**
     * The foreground notification shows only the no-data text. It uses the same channel, priority,
     * sound and light settings as the install notification.
     */
    private Notification getServiceNotification(Context context) {
        int resId = UtilsResources.getMipmapResId(context, "ic_launcher");
        String rDownShowRestTxt = UtilsResources.getString(context,
                R.string.pul_down_to_show_rest_text);
        String noDataTxt = UtilsResources.getString(context,
                R.string.no_data);

        Notification.Builder builder = UtilsNotifications
                .getStandardNotificationBuilder(context,
                        "service.example", SERVICE_NAME_SHORT,
                        resId);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        builder.setContentText(noDataTxt);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return builder.build();
    }

    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean broughtToFront) {
        // Both the first and every later start command go through the same handler.
        return onNextStartServiceReceived(intent, flags, startId, broughtToFront);
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean broughtToFront) {
        return onNextStartInternal(intent, flags, startId);
    }

    /**
     * Returns false on every path. Each command is decided only by the action read from the copied
     * extras.
     */
    private boolean onNextStartInternal(Intent intent, int flags, int startId) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...",
                    getServiceName());
        }
        // read params from intent
        Bundle extras = UtilsIntent.getExtrasCopyOrNull(intent);
        // A null intent, missing extras or a missing key all give NONE.
        int action = UtilsBundle.getInt(extras,
                TrackingReceiverActions.ACTION_KEY,
                TrackingReceiverActions.NONE);
        // check actions
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() " +
                            "switching on action {} ...",
                    getServiceName(), action);
        }
        switch (action) {
            case TrackingReceiverActions.STOP:
                stopInternal(getApplicationContext());
                break;
            case TrackingReceiverActions.START:
                startInternal(getApplicationContext(), getSettings());
                break;
            // Re-posts the foreground notification if started, then unregisters. Pausing does not
            // call stopForeground, so the foreground notification stays.
            case TrackingReceiverActions.PAUSE:
                if (isItraStarted()) {
                    startFG(getApplicationContext());
                }
                pauseInternal(getApplicationContext());
                break;
            default:
                selfInter(getApplicationContext());
                break;
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on " +
                            "action {} done!",
                    getServiceName(), action);
        }
        return false;
    }

    /**
     * When not started, it sends a START command to itself instead of starting inline. When
     * already started, it only re-posts the foreground notification.
     */
    private void selfInter(Context context) {
        if (!isItraStarted()) {
        selfStart(context, null);
        } else {
            startFG(context);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfStart() skipped - is already", getServiceName());
            }
        }
    }

    /**
     * Does nothing if already started. It reuses an existing receiver and registers one only when
     * none is held. The flag is set only after startFG returns. If registration returns null or
     * anything throws, the error is logged and the flag stays false, so the next START tries
     * again.
     */
    private void startInternal(Context context, ISettings settings) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startInternal() " +
                    "checkup...", getServiceName());
        }
        if (!isItraStarted()) {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() " +
                        "starting...", getServiceName());
            }
            try {
                if (UtilsObjects.isNull(_iRunReceiver)) {
                    _iRunReceiver = registerAutostartInstalledApps(context, settings);
                }
                if (UtilsObjects.nonNull(_iRunReceiver)) {
                    startFG(context);
                    _isIRunStarted = true;
                }
            } catch (Exception e) {
                getRootLogger().error("{}:startInternal() failed: {}",
                        getServiceName(), e.getMessage());
            } finally {
                if (isItraStarted()) {
                    if (isStrictDebugEnabled()) {
                        getRootLogger().debugTagArg0("{}:startInternal() " +
                                "start done!", getServiceName());
                    }
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() " +
                        "skipping as already started!", getServiceName());
            }
        }
    }

    /**
     * Cleans up and reports true. Stopping the service itself is left to the caller.
     */
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean broughtToFront) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() " +
                    "...", getServiceName());
        }
        cleanup();
        return true;
    }

    /**
     * The only state change here is pauseInternal. Everything else is logging.
     */
    private void cleanup() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() " +
                            "{}...", getServiceName());
        }
        Context context = getApplicationContext();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() " +
                    "pausing...", getServiceName());
        }
        pauseInternal(context); // call unregister
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() " +
                    "unsetting binder...", getServiceName());
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() " +
                    "cleaning in binder...", getServiceName());
        }
        getRootLogger().debugTagArg0("{}:cleanup() " +
                        "done!", getServiceName());
    }

    /**
     * A second call is a logged no-op. The finally block clears the flag even when unregistering
     * throws, so a later START registers again instead of being skipped.
     */
    private void pauseInternal(Context context) {
        if (isItraStarted()) {
            try {
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() " +
                                    "pausing ...",
                            getServiceName());
                }                                            // can throw
                unregisterItraReceiver(context);
            } catch (Exception e) {
                getRootLogger().errorTagArg0("{}:pauseInternal() {}",
                        getServiceName(),
                        e.getMessage());
            } finally {
                _isIRunStarted = false;
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() " +
                            "pausing done!", getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:pauseInternal() " +
                        "skipping to pauseInternal as already paused!", getServiceName());
            }
        }
    }

    /**
     * Drops the reference after tryUnregister, so the next startInternal builds a fresh receiver.
     * A null reference is only logged as a warning.
     */
    private void unregisterItraReceiver(Context context) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:unregisterItraReceiver() " +
                            "will try unregister ItraReceiver...",
                    getServiceName());
        }
        if (_iRunReceiver != null) {
            _iRunReceiver.tryUnregister(context);
            _iRunReceiver = null;
        } else {
            getRootLogger().warn("{}:unregisterItraReceiver() " +
                            "(null) ItraReceiver - skipping unregister...",
                    getServiceName());
        }
    }

    /**
     * Returns the null binder from getBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onBind() ...", getServiceName());
        }
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (isStrictDebugEnabled()) {
            getRootLogger()
                    .debugTagArg0("{}:onUnbind() ...", getServiceName());
        }
        // Runs before the superclass decides the unbind result, which is returned unchanged.
        checkNoClientRecord(intent);
        return super.onUnbind(intent);
    }

    private void checkNoClientRecord(Intent intent) {
    }

    @Override
    public ISettings getSettings() {
        // Supplies the settings that START passes to the install receiver. The callback checks
        // them for null and initialization on every event.
        return Settings.getDefaultNoThrow();
    }


    /**
     * Returns null for a null context, which leaves startInternal not started. Otherwise the
     * anonymous subclass's instance initializer installs the callback and then registers the
     * receiver, so it is already listening when returned.
     */
    public AppInstallReceiver registerAutostartInstalledApps(final Context context, final ISettings iSettings) {
        if (UtilsObjects.nonNull(context)) {
            AppInstallReceiver appInstallReceiver =
                    new AppInstallReceiver() {
                        {
                            setAppInstallTrackingCallback(new IAppInstallTrackingCallback() {
                                @Override
                                @Keep
                                public void handleInstall(String id,
                                                          Bundle params,
                                                          Uri packageUri) {
                                    // Without initialized settings, the receiver unregisters
                                    // itself on the first install event. The service then drops
                                    // the reference and its started flag so a later start registers again.
                                    if (UtilsObjects.nonNull(iSettings) && iSettings.isInitialized()) {
                                        // The package name is taken from the URI delivered with
                                        // the install event.
                                        String packageName = getPackageName(packageUri);
                                        // obtain settings
                                        boolean mustStart =
                                                UtilsBoolean.toBoolean(iSettings.get(
                                                        EcoinsAppConst.Key.ECOINS_AUTO_LAUNCH_INSTALLED_PKG,
                                                        Boolean.class), false);
                                        if (mustStart) {
                                            // Replaces the request with the launch result, so the
                                            // record and notification show whether the app was
                                            // actually started. For example, with the setting true
                                            // and openAppViaResolve returning false, false is
                                            // recorded.
                                            mustStart = UtilsIntent.openAppViaResolve(context, packageName, false);
                                        }
                                        long timeStamp = System.currentTimeMillis();
                                        // One timestamp serves both the record and the
                                        // notification text. The record is added first, so the
                                        // notification's array includes this install.
                                        addRunRecord(timeStamp, packageName, mustStart);
                                        createChannelMain(context);
                                        ItstService.notifyPackageInstalled(context, _runRecords, timeStamp, packageName, mustStart);
                                    } else {
                                        tryUnregister(context);
                                        ItstService.this._iRunReceiver = null;
                                        ItstService.this._isIRunStarted = false;
                                    }
                                }
                            });
                            tryRegisterSelf(context);
                        }
                    };

            return appInstallReceiver;
        } else {
            return null;
        }
    }
}
