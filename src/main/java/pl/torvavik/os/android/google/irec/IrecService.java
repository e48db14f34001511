/*
 * Runs a foreground service that watches for newly installed packages, can launch each one, and
 * keeps an in-memory log of these events. Every start command carries an action code under
 * ACTION_KEY, and onNextStartInternal switches on it. START registers an AppInstallReceiver and
 * goes foreground, PAUSE unregisters it, STOP pauses and then stops the service, and a missing
 * code makes the service send itself START. Whether tracking is running lives in _isIRunStarted
 * and _iRunReceiver, which startInternal sets and pauseInternal clears. Each install is added to
 * _runRecords and reported in a notification whose tap opens RecRecordActivity with a snapshot of
 * those records.
 */
package pl.torvavik.os.android.google.irec;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;

/**
 * service for installed package auto run support
 */
public class IrecService extends BaseService implements SettingsBinder.SettingsService {

    /**
     * Tag that getServiceName returns and that every debug log line starts with.
     */
    private static final String SERVICE_NAME = "IRecService";
    /**
     * Passed to the notification builder for both the foreground notification and the install
     * notification.
     */
    private static final String SERVICE_NAME_SHORT = "IREC";
    /**
     * The same id goes to startForeground and to UtilsNotifications.notify, so install
     * notifications use the same notification id as the foreground one.
     */
    private static final int SERVICE_ID = 1010;
    /**
     * Intent extra key for the IrecRecord[] snapshot, shared with RecRecordActivity, which reads
     * it back.
     */
    public static final String IRUN_RECORD_KEY = "irun_record_key";

    /**
     * Created on first use by initConRecord and only ever appended to. cleanup and pauseInternal
     * leave it as it is, so records build up for as long as this service instance lives.
     */
    private List<IrecRecord> _runRecords;

    /**
     * Action codes sent in the start intent's extras under ACTION_KEY; NONE is the value used when
     * the extra is absent.
     */
    @Keep
    interface TrackingReceiverActions {
        String ACTION_KEY = "action_key";

        int START = 1;
        int STOP = 0;
        int PAUSE = 2;
        int NONE = -1;
    }

    /**
     * Non-null from a successful registration in startInternal until unregisterItraReceiver nulls
     * it.
     */
    private AppInstallReceiver _iRunReceiver;
    /**
     * Set to true only once startInternal has a receiver, and reset to false in pauseInternal's
     * finally block.
     */
    private boolean _isIRunStarted = false;

    @Override
    protected void onCreateService() {
        super.onCreateService();
    }

    @Override
    public IBinder getBinder() {
        // With no binder, onBind returns null and hasBinder is false, so the service is driven
        // only through start commands.
        return null;
    }

    @Override
    public boolean hasBinder() {
        return getBinder() != null;
    }

    private boolean isItraStarted() {
        return _isIRunStarted;
    }

    @NonNull
    @Override
    public String getServiceName() {
        return IrecService.SERVICE_NAME;
    }

    /**
     * Called from the receiver callback for each handled install; initConRecord runs first so the
     * list exists before the append.
     */
    private void addRunRecord(long tstamp, String ppkName, boolean didStart) {
        initConRecord();
        if (UtilsObjects.nonNull(_runRecords)) {
            _runRecords.add(new RecRecord(tstamp, ppkName, didStart));
        }
    }

    private void initConRecord() {
        if (UtilsObjects.isNull(_runRecords)) {
            _runRecords = new ArrayList<>();
        }
    }

    private int selfPause(Context context, IItraEvent caller)
            throws SecurityException {
        return selfAction(context, caller, TrackingReceiverActions.PAUSE);
    }

    private int stopSelf(Context context, IItraEvent caller)
            throws SecurityException {
        return selfAction(context, caller, TrackingReceiverActions.STOP);
    }

    private int selfStart(Context context, IItraEvent caller)
            throws SecurityException {
        return selfAction(context, caller, TrackingReceiverActions.START);
    }

    /**
     * Sends a start-service intent to this same class carrying {ACTION_KEY: selfAction}, which
     * comes back through onNextStartInternal. For example, selfStart(ctx, null) sends code 1 and
     * runs the START case. It returns 1 once the intent is handed off and -1 when context is null,
     * and the class lock keeps concurrent self-commands from interleaving.
     */
    private int selfAction(Context context, IItraEvent caller, int selfAction)
            throws SecurityException {
        int result = -1;
        if (true) {
            synchronized (IrecService.class) {
                checkCallerPermission(caller);
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:selfAction()", getServiceName(), selfAction);
                }
                if (context != null) {
                    Bundle params = UtilsBundle.forPair(TrackingReceiverActions.ACTION_KEY, selfAction);
                    UtilsServices.startService(
                            context, getClass(), params, true);
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * stopForeground(true) also removes the foreground notification, and cleanup unregisters the
     * receiver before the service stops. stopSelf(-1) is the int overload of Service.stopSelf, not
     * the private stopSelf(Context, IItraEvent), and a negative start id stops the service no
     * matter which start came last.
     */
    private void stopInternal(Context c) {
        synchronized (IrecService.class) {
            stopForeground(true);
            cleanup();
            stopSelf(-1);
        }
    }

    private void checkCallerPermission(IItraEvent caller) {

    }

    private static void notifyPackageInstalled(Context c,  List<IrecRecord> records, long tstamp, String ppkName, boolean started) {
        // Built fresh for each install, then posted under SERVICE_ID.
        Notification notification = getShowPackageInstalled(c, records, tstamp, ppkName, started);
        UtilsNotifications.notify(c, SERVICE_ID, notification);
    }

    /**
     * The short text is a fixed resource string, and the expanded BigTextStyle text holds the
     * install time, the package name and whether launching it succeeded. Tapping opens
     * RecRecordActivity with the records as an IrecRecord[] extra.
     */
    private static Notification getShowPackageInstalled(Context c, List<IrecRecord> records, long tstamp, String ppkName, boolean started) {
        int icon = UtilsResources.getMipmapResId(c, "ic_launcher");
        String id = "channel.example";
        String text = UtilsResources.getString(c, R.string.pul_down_to_show_rest_text);
        Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(
                c, id, SERVICE_NAME_SHORT, icon);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        String info =
                UtilsTime.getHHmmSS(tstamp) + AsciiStrings.STRING_SPACE +
                        UtilsResources.getString(c, R.string.installed) +
                        AsciiStrings.STRING_COLON +
                        AsciiStrings.STRING_CRLF +
                        ppkName +
                        AsciiStrings.STRING_CRLF +
                        UtilsResources.getString(c, R.string.started) +
                        AsciiStrings.STRING_COLON +
                        String.valueOf(started);
        Intent intent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(c,
                RecRecordActivity.class);
        Serializable array = null;
        if (UtilsObjects.nonNull(records)) {
            // Copies the list into an array at build time, so the notification carries a snapshot
            // of the records as they were at this install.
            array = records.toArray(new IrecRecord[0]);
        }
        if (UtilsObjects.nonNull(array)) {
            intent.putExtra(IRUN_RECORD_KEY, array);
        }
        builder
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(info))
                .setContentIntent(intent != null ? PendingIntent.getActivity(c, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT) : null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);

        // Heads-up suppression is applied here only from Android N upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }

        return builder.build();
    }

    /**
     * Returns a constant true, so both notification builders suppress the heads-up view.
     */
    private static boolean disableHeadsUp() {
        return true;
    }

    /**
     * Promotes the service to foreground with the idle notification. It is called again on START,
     * on PAUSE while tracking is running, and on a repeated no-action start, and each call passes
     * the notification again.
     */
    protected void startFG(Context appContext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startFG() ...", getServiceName());
        }
        Notification notification = getServiceNotification(appContext);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(notification);
        }
        startForeground(SERVICE_ID, notification);
    }

    private Notification getServiceNotification(Context c) {
        int icon = UtilsResources.getMipmapResId(c, "ic_launcher");
        String id = "channel.example";
        String text = UtilsResources.getString(c, R.string.pul_down_to_show_rest_text);
        // The no_data string is the content text this notification ends up with.
        text = UtilsResources.getString(c, R.string.no_data);
        Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(
                c, id, SERVICE_NAME_SHORT, icon);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        builder
                .setContentText(text);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }

        return builder.build();
    }

    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        // First starts and later starts both go to the same action dispatch.
        return onNextStartServiceReceived(intent, flags, startId, startAllowed);
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onNextStartInternal(intent, flags, startId);
    }

    private boolean onNextStartInternal(Intent intent, int flags, int startId) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...", getServiceName());
        }
        // Missing extras or a missing key give NONE. A plain start intent with no action therefore
        // takes the default branch and triggers a self-START.
        int action = UtilsBundle.getInt(
                UtilsIntent.getExtrasCopyOrNull(intent),
                TrackingReceiverActions.ACTION_KEY, TrackingReceiverActions.NONE);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() switching on action {} ...", getServiceName(), action);
        }
        switch (action) {
            case TrackingReceiverActions.STOP: {
                stopInternal(getApplicationContext());
                break;
            }
            case TrackingReceiverActions.START: {
                ISettings settings = getSettings();
                startInternal(getApplicationContext(), settings);
                break;
            }
            // While tracking is running, the service is put in the foreground first and then
            // unregistered, so it stays foreground even though it no longer watches for installs.
            case TrackingReceiverActions.PAUSE: {
                if (isItraStarted()) {
                    startFG(getApplicationContext());
                }
                pauseInternal(getApplicationContext());
                break;
            }
            // NONE and any unknown code share this path.
            case TrackingReceiverActions.NONE:
            default:
                selfInter(getApplicationContext());
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on action {} done!", getServiceName(), action);
        }
        return false;
    }

    /**
     * When tracking is not running, START is sent back through startService rather than calling
     * startInternal directly. When it is running, only the foreground notification is refreshed.
     */
    private void selfInter(Context appContext) {
        if (!isItraStarted()) {
            selfStart(appContext, null);
        } else {
            startFG(appContext);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfStart() skipped - is already", getServiceName());
            }
        }

    }

    /**
     * Can be called more than once: a second START while running only logs. The flag is set only
     * if a receiver exists, and registerAutostartInstalledApps returns null for a null context.
     * Example: first START creates and registers the receiver, goes foreground and sets the flag;
     * a second START skips all of that.
     */
    private void startInternal(Context appContext, final ISettings settings) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startInternal() checkup...", getServiceName());
        }
        if (!isItraStarted()) {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() starting...", getServiceName());
            }
            // the install receiver, as IrunService registers it
            if (UtilsObjects.isNull(_iRunReceiver)) {
                _iRunReceiver = registerAutostartInstalledApps(appContext, settings);
            }
            if (UtilsObjects.nonNull(_iRunReceiver)) {
                startFG(appContext);
                _isIRunStarted = true;
            }
            if (isItraStarted()) {
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:startInternal() start done!", getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() skipping as already started!", getServiceName());
            }
        }
    }

    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean stopAllowed) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() ...", getServiceName());
        }
        // Unregisters through cleanup; the record list is kept.
        cleanup();
        return true;
    }

    /**
     * Only pauses tracking; it neither clears _runRecords nor touches the foreground state.
     */
    private void cleanup() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() {}...", getServiceName());
        }
        Context applicationContext = getApplicationContext();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() pausing...", getServiceName());
        }
        pauseInternal(applicationContext);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() unsetting binder...", getServiceName());
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() cleaning in binder...", getServiceName());
        }
        getRootLogger().debugTagArg0("{}:cleanup() done!", getServiceName());
    }

    /**
     * Does nothing when already paused, so
     * repeated calls are harmless.
     */
    private void pauseInternal(Context appContext) {
        // The flag is reset in finally, so a failed unregister still leaves the service marked as
        // paused.
        if (isItraStarted()) {
            try {
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing ...", getServiceName());
                }
                unregisterItraReceiver(appContext);
            } catch (Exception e) {
                getRootLogger().errorTagArg0("pauseInternal{} {} {}", e.getMessage());
            } finally {
                _isIRunStarted = false;
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing done!", getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:pauseInternal() skipping to pauseInternal as already paused!", getServiceName());
            }
        }
    }

    private void unregisterItraReceiver(Context appContext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:unregisterItraReceiver() will try unregister ItraReceiver...", getServiceName());
        }
        // Nulling the field makes the next START register a new receiver instead of reusing this
        // one.
        if (_iRunReceiver != null) {
            _iRunReceiver.tryUnregister(appContext);
            _iRunReceiver = null;
        } else {
            getRootLogger().warn("{}:unregisterItraReceiver() (null) ItraReceiver - skipping unregister...", getServiceName());
        }
    }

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
            getRootLogger().debugTagArg0("{}:onUnbind() ...", getServiceName());
        }
        checkNoClientRecord(intent);
        return super.onUnbind(intent);
    }

    private void checkNoClientRecord(Intent intent) {
    }

    @Override
    public ISettings getSettings() {
        // The settings START passes to registerAutostartInstalledApps; the receiver callback reads
        // the auto-launch flag from them on each install.
        return Settings.getDefaultNoThrow();
    }

    /**
     * Returns null for a null context, which stops startInternal from marking tracking as started.
     * Otherwise the anonymous subclass's initializer sets the install callback and then registers
     * itself, so the receiver returned is already registered.
     */
    public AppInstallReceiver registerAutostartInstalledApps(final Context appContext, final ISettings settings) {
        return UtilsObjects.nonNull(appContext) ?
                new AppInstallReceiver() {
                    {
                        setAppInstallTrackingCallback(new IAppInstallTrackingCallback() {
                            @Override
                            @Keep
                            public void handleInstall(String source, Bundle extras, Uri data) {
                                // If the settings are missing or not initialized, the receiver
                                // unregisters itself; _iRunReceiver and _isIRunStarted in the
                                // service stay as they were.
                                if (UtilsObjects.nonNull(settings) && settings.isInitialized()) {
                                    String ppkName = getPackageName(data);
                                    // An absent auto-launch setting counts as false. When it is
                                    // true, started becomes the result of the launch attempt, so a
                                    // failed launch is recorded as false.
                                    boolean started = UtilsBoolean.toBoolean(
                                            settings.get(EcoinsAppConst.Key.ECOINS_AUTO_LAUNCH_INSTALLED_PKG, Boolean.class),
                                            false);
                                    if (started) {
                                        started = UtilsIntent.openAppViaResolve(appContext, ppkName, false);
                                    }
                                    long ts = System.currentTimeMillis();
                                    addRunRecord(ts, ppkName, started);
                                    // Passes the live list, which getShowPackageInstalled copies
                                    // into an array.
                                    notifyPackageInstalled(appContext, _runRecords, ts, ppkName, started);
                                } else {
                                    tryUnregister(appContext);
                                }
                            }
                        });
                        tryRegisterSelf(appContext);
                    }
                } : null;
    }
}
