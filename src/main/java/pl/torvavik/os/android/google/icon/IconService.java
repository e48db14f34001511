/*
 * Foreground service that, once started, checks every five minutes whether a fixed server is
 * reachable, records each result and posts it as a notification. Intents carry an action code
 * under ACTION_KEY, and onNextStartInternal routes START, STOP and PAUSE; an intent without a code
 * becomes a START intent sent back to the service. Starting raises the foreground notice, takes a
 * partial wake lock and schedules a Timer. Pausing cancels the timer and releases the lock, and
 * stopping also leaves the foreground and stops the service. A failed check turns Wi-Fi off and
 * on, and the next successful check is recorded as reconnected.
 */
package pl.torvavik.os.android.google.icon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.torvavik.base.android.base.binders.SettingsBinder;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.os.UtilsWakeLock;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.network.URLS;

public class IconService extends BaseService implements SettingsBinder.SettingsService {
    /**
     * Extra key for the IconRecord[] history placed in the notification intent; ConRecordActivity
     * reads the same literal.
     */
    public static final String ICON_RECORD_KEY = "icon_record_key";

    /**
     * Action codes carried as an int extra under ACTION_KEY; NONE is the fallback when the extra
     * is absent, and it sends the intent to selfInter.
     */
    @Keep
    interface TrackingReceiverActions {

        int NONE = -1;

        int STOP = 0;
        int START = 1;
        int PAUSE = 2;

        String ACTION_KEY = "action_key";
    }

    /**
     * Used both as the foreground notification id and as the id of every check notification, so
     * each post replaces the previous one; it also suffixes the wake lock tag and the channel id.
     */
    private static final int SERVICE_ID = 1020;

    private static final String SERVICE_NAME = "IconService";
    private static final String SERVICE_NAME_SHORT = "ICON";
    /**
     * Resolves to "IconService1020" and is used for both acquiring and releasing the wake lock.
     */
    private static final String IRUN_WLOCK_TAG = SERVICE_NAME + SERVICE_ID;
    /**
     * Resolves to "main1020" and serves as both the channel id and the channel name.
     */
    private static final String SERVICE_NOTIFICATION_CHANNEL_MAIN = "main" + SERVICE_ID;

    /**
     * 1000 * 60 * 5 = 300000 ms, so one check every five minutes.
     */
    private static final long TASK_PERIOD_MS = 1000 * 60 *5;


    /**
     * Created and registered once per service instance on API 26+; it stays null below that level.
     */
    private NotificationChannel _currentMainChannel = null;

    /**
     * True from a successful startInternal until pauseInternal; it guards against scheduling a
     * second timer.
     */
    private boolean _isIRunStarted = false;
    /**
     * Set by reconnectWifi when it turned Wi-Fi off, then read and cleared by the next reachable
     * check.
     */
    private boolean _reconnecting = false;

    /**
     * Created in startInternal together with the wake lock acquire; cancelled and nulled in
     * unregisterItraReceiver together with the release.
     */
    private Timer _iConTimer;

    @Override
    protected void onCreateService() {
        super.onCreateService();

    }

    @Override
    public IBinder getBinder() {
        // No binding is offered, so hasBinder is false and onBind returns null.
        return null;
    }

    @Override
    public boolean hasBinder() {
        return getBinder() != null;
    }

    private boolean isItraStarted() {
        return _isIRunStarted;
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_NAME;
    }

    private int selfPause(Context context,IItraEvent itraEvent) throws SecurityException {
        return selfAction(context,itraEvent,TrackingReceiverActions.PAUSE);
    }

    private int stopSelf(Context context,IItraEvent itraEvent) throws SecurityException  {
       return selfAction(context,itraEvent,TrackingReceiverActions.STOP);
    }

    private int selfStart(Context context,IItraEvent itraEvent) throws SecurityException  {
        return selfAction(context,itraEvent,TrackingReceiverActions.START);
    }

    /**
     * Sends an intent with the action code back to this service class instead of acting directly,
     * so the work runs through onNextStartInternal. Returns 1 when the intent was sent and -1 when
     * context is null. Holds the class lock shared with stopInternal.
     */
    private int selfAction(Context context,IItraEvent itraEvent, int action) throws SecurityException  {
        int ret_code = 1;
        synchronized (IconService.class) {
            checkCallerPermission(itraEvent);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfAction()",getServiceName(),action);
            }
            if(context != null) {
                Bundle bundle = UtilsBundle.forPair(TrackingReceiverActions.ACTION_KEY,action);
                UtilsServices.startService(context,getClass(),bundle,true);
            } else {
                ret_code = -1;
            }
            return ret_code;
        }
    }

    /**
     * Pauses through cleanup, then drops the foreground state and its notice; stopSelf(-1) is the
     * same request the no-argument stopSelf() makes.
     */
    private void stopInternal(Context applicationContext) {
        synchronized (IconService.class) {
            stopForeground(true);
            cleanup();
            this.stopSelf(-1);
        }
    }

    private void checkCallerPermission(IItraEvent itraEvent) {
    }


    /**
     * Channels exist only from API 26; below that the builders also skip setChannelId.
     */
    private void createChannelMain(Context context) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && UtilsObjects.isNull(_currentMainChannel)) {
            _currentMainChannel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_MAIN,SERVICE_NOTIFICATION_CHANNEL_MAIN, NotificationManager.IMPORTANCE_HIGH);
            UtilsNotifications.registerChannel(context,_currentMainChannel);
        }
    }

    /**
     * Posts the check result under SERVICE_ID. tstamp is not used here, because the notification
     * takes its time from the moment it is built.
     */
    private static void notifyConnection(Context applicationContext, List<IconRecord> conRecord, long tstamp, final String str, final int state) {
        Notification noti = getShowPackageInstalled(applicationContext, conRecord, str,state);
        UtilsNotifications.notify(applicationContext, SERVICE_ID,noti);
    }

    /**
     * Appends one record per check, creating the list first if needed.
     */
    private void addConnectionRecord(long tstamp, String msg, int state) {
            initConRecord();
            if(UtilsObjects.nonNull(_conRecords)) {
                _conRecords.add(new ConRecord(tstamp, msg, state));
            }
    }

    private void initConRecord() {
        if (UtilsObjects.isNull(_conRecords)) {
            _conRecords = new ArrayList<>();
        }
    }

    /**
     * The short text asks the user to expand the notification; the expanded text is the state
     * label, a space, then the time string passed as date. Tapping opens ConRecordActivity with a
     * snapshot of the records.
     */
    private static Notification getShowPackageInstalled(Context context, List<IconRecord> conRecord, String date, int state) {
        int notification_icon_res = UtilsResources.getMipmapResId(context, "ic_launcher");
        String msgExpandToShowText = UtilsResources.getString(context, R.string.pul_down_to_show_rest_text);
        Notification.Builder mBuilder = UtilsNotifications.getStandardNotificationBuilder(context, "notifier.example", SERVICE_NAME_SHORT, notification_icon_res);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        long[] pattern = {1, 1, 1};
        mBuilder.setVibrate(pattern);
        String description = UtilsResources.getString(context,IconRecordUtils.getConnectionStateRes(state)) + AsciiStrings.STRING_SPACE + date;
        Intent intent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(context, ConRecordActivity.class);
        IconRecord[] array = null;
        if(UtilsObjects.nonNull(conRecord)) {
            // Copies the list into an array so it can travel as a Serializable extra; records
            // added later are not in this copy.
            array = conRecord.toArray(new IconRecord[0]);

        }
        if(UtilsObjects.nonNull(array)) {
            intent.putExtra(ICON_RECORD_KEY, array);
        }
        // Request code 0 and FLAG_UPDATE_CURRENT are the same on every post, so the same pending
        // intent is reused and its extras are replaced by the newest history.
        mBuilder.setContentText(msgExpandToShowText)
                .setStyle(new Notification.BigTextStyle().bigText(description))

                .setContentIntent((intent != null)
                        ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) : null);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

        }
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setLights(Color.BLUE, 300, 100);// on android.os.Build.VERSION_CODES.O use notification channels
        // Heads-up display is suppressed on API 24+, because disableHeadsUp is always true.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            if(disableHeadsUp()) {
                UtilsNotifications.disableHeadsUpView(mBuilder);
            }
        }
        // check if has channels
        if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            mBuilder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return mBuilder.build();
    }

    /**
     * Constant true, so every notification built here goes through disableHeadsUpView.
     */
    private static boolean disableHeadsUp() {
        return true;
    }

    /**
     * Builds the placeholder notice and registers the channel before startForeground, so on API
     * 26+ the notice's channel exists when the service is promoted.
     */
    protected void startFG(Context appContext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startFG() ...",getServiceName());
        }
        Notification notification  = getServiceNotification(appContext);
        if(disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(notification);
        }
        createChannelMain(appContext);
        startForeground(SERVICE_ID, notification);
    }

    /**
     * Placeholder foreground notice that shows only the no-data text until the first check
     * replaces it under the same id.
     */
    private Notification getServiceNotification(Context context) {
        int notification_icon_res = UtilsResources.getMipmapResId(context, "ic_launcher");
        Notification.Builder mBuilder = UtilsNotifications.getStandardNotificationBuilder(context, "notifier.example", SERVICE_NAME_SHORT, notification_icon_res);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        long[] pattern = {1, 1, 1};
        mBuilder.setVibrate(pattern);
        String msgExpandToShowText = UtilsResources.getString(context, R.string.pul_down_to_show_rest_text);
        String description = UtilsResources.getString(context, R.string.no_data);
        mBuilder.setContentText(description);

        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setLights(Color.BLUE, 300, 100);// on android.os.Build.VERSION_CODES.O use notification channels
        if(disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(mBuilder);
        }
        // check if has channels
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return mBuilder.build();
    }


    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean onBind) {
        return onNextStartServiceReceived(intent,flags,startId,onBind);
    }


    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean onBind) {
        return onNextStartInternal(intent,flags,startId);
    }

    /**
     * Reads the action code from a copy of the extras; a missing extra gives NONE.
     */
    private boolean onNextStartInternal(Intent intent, int flags, int startId) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...",getServiceName());
        }
        Bundle bundle = UtilsIntent.getExtrasCopyOrNull(intent);
        int action = UtilsBundle.getInt(bundle,TrackingReceiverActions.ACTION_KEY,TrackingReceiverActions.NONE);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() switching on action {} ...",getServiceName(),action);
        }
        switch (action) {
            case TrackingReceiverActions.START:
                startInternal(getApplicationContext(),getSettings());
                break;
            case TrackingReceiverActions.STOP:
                stopInternal(getApplicationContext());
                break;
            case TrackingReceiverActions.PAUSE:
                // On PAUSE the notice is reposted only while running, then the timer is stopped;
                // the service itself keeps running in the foreground.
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
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on action {} done!",getServiceName(),action);
        }
        return false;
    }

    /**
     * If not running, routes through selfStart so that the start arrives as a START intent; if
     * running, it only reposts the foreground notice.
     */
    private void selfInter(Context context) {
        if(!isItraStarted()) {
            selfStart(context,null);
        } else {
                    startFG(context);
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:selfStart() skipped - is already", getServiceName());
                }
            }
    }

    /**
     * Does nothing when already started. It marks the service started only once a timer exists;
     * any exception is logged and leaves the flag false, so a later START tries again.
     */
    private void startInternal(Context applicationContext, ISettings settings) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startInternal() checkup...", getServiceName());
        }
        if (!isItraStarted() ) {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() starting...", getServiceName());
            }
            try {
                // the foreground notice goes up before the first check, which replaces it
                startFG(applicationContext);
                if(UtilsObjects.isNull(_iConTimer)) {
                    // The wake lock is taken only when a new timer is made, matching the single
                    // release in unregisterItraReceiver.
                    final boolean acquired = UtilsWakeLock.getInstancePartial(applicationContext,IRUN_WLOCK_TAG).acquire();
                    getRootLogger().infoTagArg0("{}:startInternal() getInstancePartial acquire {}",getServiceName(),acquired);
                    _iConTimer = new Timer();
                    // The first run is immediate (delay 0), then runs repeat at a fixed rate of
                    // TASK_PERIOD_MS.
                    _iConTimer.scheduleAtFixedRate(new TimerTask() {
                        private final String iconUrl = URLS.ICON_URL;

                        @Override
                        @NonMainThread
                        @Keep
                        public void run() {
                            // Runs on the Timer thread, not the main thread; the reachability
                            // result decides the state.
                            final boolean isReachable = HttpClient.getSocketClient()
                                    .setSocketReadTimeOut(-2)
                                    .isServerReachable(
                                            iconUrl
                                            , 3);
                            final long now = System.currentTimeMillis();
                            final String now_hHmmSS = UtilsTime.getHHmmSS(now);
                            if(!isReachable) {
                                getRootLogger().warnTagArg0("{}:isServerReachable() {} failed {}",getServiceName(),iconUrl,now_hHmmSS);
                            }
                            // Makes sure the channel exists before each post.
                            createChannelMain(applicationContext);
                            // The state is computed before any Wi-Fi reset, so a failed check is
                            // recorded as DISCONNECTED, and the flag set by reconnectWifi is read
                            // by a later check. Example: reachable, unreachable with Wi-Fi on,
                            // reachable, reachable gives CONNECTED, DISCONNECTED, RECONNECTED,
                            // CONNECTED.
                            final int state = !isReachable
                                    ? IconRecord.DISCONNECTED
                                    : (onConnectionSucceedInter(applicationContext) ? IconRecord.RECONNECTED : IconRecord.CONNECTED);
                            if(!isReachable) {
                                onConnectionFailedInter(applicationContext);
                            }
                            // The message is the HH:mm:ss text of now, and the record and the
                            // notification share the same now value.
                            addConnectionRecord(now, now_hHmmSS, state);
                            notifyConnection(applicationContext,_conRecords,now,now_hHmmSS,state);
                        }
                    },0l,TASK_PERIOD_MS);
                }
                if(UtilsObjects.nonNull(_iConTimer)) {
                    _isIRunStarted = true;
                }
            } catch (Exception e) {
                getRootLogger().errorTagArg0("{}:startInternal() failed: {}",getServiceName(),e.getMessage());
            } finally {
                if(isItraStarted()) {
                    if(isStrictDebugEnabled()) {
                        getRootLogger().debugTagArg0("{}:startInternal() start done!",getServiceName());
                    }
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:startInternal() skipping as already started!", getServiceName());
            }
        }
    }

    /**
     * Returns whether the previous failure toggled Wi-Fi, then clears the flag, so only the first
     * reachable check after it counts as RECONNECTED.
     */
    @Keep
    private boolean onConnectionSucceedInter(Context context) {
        boolean ret =_reconnecting;
        _reconnecting = false;
        return ret;
    }
    @Keep
    private void onConnectionFailedInter(Context context) {
        // The flag is a constant false, so every failed check resets Wi-Fi.
        final  boolean hasVpnEnabledAlwaysOn = false;
        if(!hasVpnEnabledAlwaysOn){
            reconnectWifi(context);
        }
    }

    /**
     * Clears the flag first. If Wi-Fi was enabled, it sets the flag, turns Wi-Fi off and then back
     * on; if Wi-Fi was off, it only turns it on and the flag stays false.
     */
    private void reconnectWifi(Context context) {
        WifiManager mgr = UtilsObjects.nonNull(context) ? ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)) : null;
        _reconnecting = false;
        if(UtilsObjects.nonNull(mgr)) {
            if(mgr.isWifiEnabled()) {
                _reconnecting = true;
                mgr.setWifiEnabled(false);
                // Waits on the timer thread until the state leaves DISABLING, so the enable
                // request follows a finished disable.
                while(mgr.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {

                }
            }
            mgr.setWifiEnabled(true);
        }
    }

    /**
     * Stops the timer through cleanup; unlike stopInternal, it does not call stopForeground or
     * stopSelf.
     */
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags,  boolean onBind) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() ...",getServiceName());
        }
        cleanup();
        return true;
    }

    /**
     * Pauses the timer; the remaining steps only log.
     */
    private void cleanup() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() {}...",getServiceName());
        }
        Context context = getApplicationContext();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() pausing...",getServiceName());
        }
        pauseInternal(context);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() unsetting binder...",getServiceName());
        }

        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() cleaning in binder...",getServiceName());
        }

        getRootLogger().debugTagArg0("{}:cleanup() done!",getServiceName());
    }

    /**
     * Acts only while started. The finally block clears the started flag even if cancelling throws, so a later
     * START builds a new timer.
     */
    private void pauseInternal(Context applicationContext) {
        if(isItraStarted()) {
            try {
                if(isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing ...",getServiceName());
                }
                unregisterItraReceiver(applicationContext);
            } catch (Exception e) {
                getRootLogger().errorTagArg0("{}:pauseInternal() {}",getServiceName(),e.getMessage());
            } finally {
               _isIRunStarted = false;
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing done!",getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:pauseInternal() skipping to pauseInternal as already paused!",getServiceName());
            }
        }
    }

    /**
     * Cancels and purges the timer, then releases the wake lock by the tag used to acquire it.
     * With no timer it only logs, so the lock is not released twice.
     */
    private void unregisterItraReceiver(Context applicationContext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:unregisterItraReceiver() will try unregister ItraReceiver...", getServiceName());
        }
        if (_iConTimer != null) {
            _iConTimer.cancel();
            _iConTimer.purge();
            _iConTimer = null;
            UtilsWakeLock.getInstancePartial(applicationContext,IRUN_WLOCK_TAG).release();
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
            getRootLogger().debugTagArg0("{}:onUnbind() ...",getServiceName());
        }
        checkNoClientRecord(intent);
        return super.onUnbind(intent);

    }
    /**
     * History of every check since this service instance was created. It is created lazily, never
     * cleared in this class, and passed whole to each notification.
     */
    private List<IconRecord> _conRecords;
    private void checkNoClientRecord(Intent intent) {
    }

    /**
     * Settings come from the shared default, not from this instance.
     */
    @Override
    public ISettings getSettings() {
        return Settings.getDefaultNoThrow();
    }

}
