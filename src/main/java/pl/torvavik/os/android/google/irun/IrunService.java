/*
 * A started service that, once it receives the START action, registers an AppInstallReceiver. For
 * each fresh install, that receiver may launch the new app if a setting allows it, appends a
 * RunRecord to an in-memory list and posts a notification whose tap intent carries the whole list.
 * Every request comes through onStartServiceReceived, which reads an int action under ACTION_KEY
 * and dispatches to startInternal, pauseInternal, stopInternal or selfInter. The running state
 * lives in _isIRunStarted and _iRunReceiver: startInternal registers the receiver and moves to the
 * foreground, and pauseInternal unregisters it and clears the flag. selfAction requests state
 * changes by sending a new start intent back to this same service.
 */
package pl.torvavik.os.android.google.irun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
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

public class IrunService extends BaseService implements SettingsBinder.SettingsService {
    /**
     * The extras key under which RunRecordActivity receives the IrunRecord array when the install
     * notification is tapped.
     */
    public static final String IRUN_RECORD_KEY = "irun_record_key";
    private static final String SERVICE_NAME_SHORT = "IRUN";
    /**
     * Serves as both the foreground notification id and the install notification id, so each
     * install notice replaces the foreground notification's content instead of adding a second
     * notification.
     */
    private static final int SERVICE_ID = 1010;
    private static final String SERVICE_NAME = "IrunService";
    /**
     * Used as both the channel id and the channel name.
     */
    private static final String SERVICE_NOTIFICATION_CHANNEL_MAIN = "main1010";
    /**
     * Created lazily by initConRecord and only ever appended to, so it grows by one entry per
     * handled install for as long as this service instance lives.
     */
    private List<IrunRecord> _runRecords;
    /**
     * Set when startInternal builds a receiver and cleared by unregisterItraReceiver. If it is
     * still non-null, a later start reuses it instead of building a new one.
     */
    private AppInstallReceiver _iRunReceiver;
    /**
     * Becomes true only after the receiver exists and the service is in the foreground;
     * pauseInternal resets it.
     */
    private boolean _isIRunStarted = false;
    /**
     * Cached, so the channel is built and registered at most once per service instance.
     */
    private NotificationChannel _currentMainChannel = null;

    /**
     * Int codes carried under ACTION_KEY in the start intent's extras. NONE is also what an intent
     * without the key reads as.
     */
    @Keep
    interface TrackingReceiverActions {
        String ACTION_KEY = "action_key";
        int NONE = -1;
        int STOP = 0;
        int START = 1;
        int PAUSE = 2;
    }

    @Override
    protected void onCreateService() {
        super.onCreateService();
    }
    /**
     * Returning null makes hasBinder false and makes onBind return null, so clients cannot bind to
     * this service.
     */
    @Override
    public IBinder getBinder() {
        return null;
    }
    @Override
    public boolean hasBinder() {
        return getBinder()!=null;
    }
    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_NAME;
    }
    private boolean isItraStarted() { return _isIRunStarted; }

    /**
     * Makes sure the list exists before appending, so the first install does not depend on
     * anything having set it up.
     */
    private void addRunRecord(long tstamp,String ppkName,boolean didStart){
        initConRecord();
        if (UtilsObjects.nonNull(_runRecords)){
            _runRecords.add(new RunRecord(tstamp,ppkName,didStart));
        }
    }

    private void initConRecord() {
        if (UtilsObjects.isNull(_runRecords)){
            _runRecords = new ArrayList<>();
        }
    }
    /**
     * Pause receiver by starting this service with the pause action
     * @param context the context used to start the service
     * @param event the caller event passed to the permission check
     * @return 1 if the start was requested, -1 if context is null
     */
    private int selfPause(Context context, IItraEvent event) throws SecurityException {
        return selfAction(context,event,TrackingReceiverActions.PAUSE);
    }

    /**
     * Stop itself by starting this service with the stop action
     * @param context the context used to start the service
     * @param event the caller event passed to the permission check
     * @return 1 if the start was requested, -1 if context is null
     */
    private int stopSelf(Context context, IItraEvent event) throws SecurityException {
        return selfAction(context,event,TrackingReceiverActions.STOP);
    }

    /**
     * Start itself by starting this service with the start action
     * @param context the context used to start the service
     * @param event the caller event passed to the permission check
     * @return 1 if the start was requested, -1 if context is null
     */
    private int selfStart(Context context, IItraEvent event) throws SecurityException {
        return selfAction(context,event,TrackingReceiverActions.START);
    }
    /**
     * Starts this service with the given action in its extras
     * @param context the context used to start the service
     * @param event the caller event passed to the permission check
     * @return 1 if the start was requested, -1 if context is null
     */
    private int selfAction(Context context, IItraEvent event, int action) throws SecurityException {
        // Locks on the class object, so self-requests and stopInternal run one at a time. The
        // bundle {ACTION_KEY: action} returns through onNextStartInternal; for example, selfStart
        // sends 1, which reaches the START branch and startInternal.
        synchronized (IrunService.class) {
            checkCallerPermission(event);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfAction()", getServiceName(), action);
            }
            int result;
            if (context != null) {
                Bundle bundle = UtilsBundle.forPair(TrackingReceiverActions.ACTION_KEY, action);
                UtilsServices.startService(context, getClass(), bundle, true);
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }
    }
    /**
     * Leaves foreground, cleans up and stops the service.
     * @param context the application context
     */
    private void stopInternal(Context context) {
        // Leaves the foreground and removes its notification, pauses through cleanup, then stops
        // the service. The single int argument resolves to Service.stopSelf(int), and -1 is the
        // start id that Service.stopSelf() itself passes, so the stop does not depend on the
        // latest start id.
        synchronized (IrunService.class) {
            stopForeground(true);
            cleanup();
            stopSelf(TrackingReceiverActions.NONE);
        }
    }

    private void checkCallerPermission(IItraEvent event) {
    }

    /**
     * Only on Android O and later, where a notification needs a registered channel. The channel is
     * created with high importance.
     */
    private void createChannelMain(Context context){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            if (UtilsObjects.isNull(_currentMainChannel)) {
                _currentMainChannel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_MAIN,
                        SERVICE_NOTIFICATION_CHANNEL_MAIN,NotificationManager.IMPORTANCE_HIGH);
                UtilsNotifications.registerChannel(context,_currentMainChannel);
            }
        }
    }

    private static void notifyPackageInstalled(Context context,List<IrunRecord> records,long tim,String ppkName,
                                       boolean didRun) {
        Notification notify = getShowPackageInstalled(context,records,tim,ppkName,didRun);
        UtilsNotifications.notify(context,SERVICE_ID,notify);
    }

    /**
     * The big text joins the formatted time, the "installed" label, the package name on its own
     * line, and the "started" label followed by true or false. The content text holds only the
     * pull-down hint.
     */
    private static Notification getShowPackageInstalled(Context context,List<IrunRecord> records,long tim,String ppkName,
                                                boolean didRun){
        int resId = UtilsResources.getMipmapResId(context,"ic_launcher");
        String label  = UtilsResources.getString(context, R.string.pul_down_to_show_rest_text);

        Notification.Builder builder = UtilsNotifications
                .getStandardNotificationBuilder(context, "notice.example",SERVICE_NAME_SHORT,resId);

        final Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setVibrate(new long[]{1,1,1});

        String hhmm= UtilsTime.getHHmmSS(tim);

        String mainText = hhmm+AsciiStrings.STRING_SPACE+ UtilsResources.getString(context, R.string.installed)
                +AsciiStrings.STRING_COLON+AsciiStrings.STRING_CRLF+ppkName+AsciiStrings.STRING_CRLF
                +UtilsResources.getString(context, R.string.started)+AsciiStrings.STRING_COLON+String.valueOf(didRun);

        // The record list is copied into an array; arrays are Serializable, so the whole list
        // travels as a single extra.
        Intent intent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(context, RunRecordActivity.class);
        IrunRecord[] array = null;
        if (UtilsObjects.nonNull(records)) {
            array = records.toArray(new IrunRecord[0]);
        }
        if (UtilsObjects.nonNull(array)) {
            intent.putExtra(IRUN_RECORD_KEY, array);
        }
        // The tap intent is attached only when one was built. Request code 0 with
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras each new install
        // overwrites, so a tap always shows the latest full list.
        builder.setContentText(label)
                .setStyle(new Notification.BigTextStyle().bigText(mainText))
                .setContentIntent(intent!= null ? PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT) : null);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        // On Android N and later, heads-up display is suppressed for the install notice.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            if (disableHeadsUp()){
                UtilsNotifications.disableHeadsUpView(builder);
            }
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return builder.build();
    }

    /**
     * Always true, so every branch it guards runs.
     */
    private static boolean disableHeadsUp() {
        return true;
    }

    /**
     * The channel is registered before startForeground because on Android O and later the
     * foreground notification refers to SERVICE_NOTIFICATION_CHANNEL_MAIN.
     */
    protected void startFG(Context context) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startFG() ...", getServiceName());
        }
        Notification notify = getServiceNotification(context);
        if (disableHeadsUp()){
            UtilsNotifications.disableHeadsUpView(notify);
        }
        createChannelMain(context);
        startForeground(SERVICE_ID,notify);
    }

    /**
     * A placeholder notification showing the "no data" text, used while the service waits for
     * installs.
     */
    private Notification getServiceNotification(Context context) {
        int resId = UtilsResources.getMipmapResId(context,"ic_launcher");

        Notification.Builder builder = UtilsNotifications
                .getStandardNotificationBuilder(context, "notice.example", SERVICE_NAME_SHORT, resId);

        final Uri alarmSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        builder.setVibrate(new long[]{1,1,1});

        String ticer = UtilsResources.getString(context,R.string.pul_down_to_show_rest_text);

        String label = UtilsResources.getString(context,R.string.no_data);

        builder.setContentText(label);

        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setLights(Color.BLUE, 300, 100);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            builder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return builder.build();
    }

    /**
     * First and later start requests take the same path.
     */
    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean permitted) {
        return onNextStartServiceReceived(intent,flags,startId,permitted);
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean permitted) {
        return onNextStartInternal(intent,flags,startId);
    }

    /**
     * The action defaults to NONE when the intent, its extras or the key is missing. The method
     * returns false on every path.
     */
    private boolean onNextStartInternal(Intent intent, int flags, int startId){
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...", getServiceName());
        }
        Bundle extras = UtilsIntent.getExtrasCopyOrNull(intent);
        int action = UtilsBundle.getInt(extras, TrackingReceiverActions.ACTION_KEY,
                TrackingReceiverActions.NONE);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() switching on action {} ...",
                    getServiceName(), action);
        }
        Context context = getApplicationContext();
        switch (action) {
            case TrackingReceiverActions.START:
                // Settings are fetched on every START, so the receiver's callback sees the
                // settings object current at start time.
                ISettings settings = getSettings();
                startInternal(context,settings);
                break;
            // If tracking is running, the foreground notification is refreshed first. The receiver
            // is then unregistered, but the service stays alive.
            case TrackingReceiverActions.PAUSE:{
                if (isItraStarted()) {
                    startFG(context);
                }
                pauseInternal(context);
            }
            break;
            case TrackingReceiverActions.STOP:{
                stopInternal(context);
            }
            break;
            // A bare start with no action, for example a first launch, goes to selfInter, which
            // either asks for START or refreshes the foreground notification.
            case TrackingReceiverActions.NONE:
            default:{
                selfInter(context);
            }
            break;
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on action {} done!",
                    getServiceName(), action);
        }
        return false;
    }

    /**
     * When not started, this sends a second intent carrying START (1), so a plain start takes two
     * passes to register the receiver.
     */
    private void selfInter(Context context) {
        if (!isItraStarted()) {
            selfStart(context,null);
        } else {
            startFG(context);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfStart() skipped - is "
                        + "already", getServiceName());
            }
        }
    }

    /**
     * Safe to call repeatedly: once started it only logs. Exceptions are logged, not thrown, and
     * leave the flag false, so the next START retries and reuses any receiver already built.
     */
    private void startInternal(Context context, ISettings settings) {
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:startInternal() checkup...",getServiceName());
        }
        if (!isItraStarted()) {
            if (isStrictDebugEnabled()){
                getRootLogger().debugTagArg0("{}:startInternal() starting...",getServiceName());
            }
            try {
                if (UtilsObjects.isNull(_iRunReceiver)){
                    _iRunReceiver = registerAutostartInstalledApps(context,settings);
                }
                if (UtilsObjects.nonNull(_iRunReceiver)) {
                    startFG(context);
                    _isIRunStarted = true;
                }
            }catch (Exception e){
                getRootLogger().error("{}:startInternal() failed: {}",
                        getServiceName(),e.getMessage());
            } finally {
                if (isItraStarted() && isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:startInternal() start done!",getServiceName());
                }
            }

        } else if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:startInternal() skipping as already started!",
                    getServiceName());
        }
    }
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean permitted) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStopServiceReceived() ...",getServiceName());
        }
        cleanup();
        // Cleans up but does not stop the service or clear the record list.
        return true;
    }

    /**
     * Only pauses; the service keeps running and the records stay.
     */
    private void cleanup() {
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:cleanup() {}...",getServiceName());
        }
        Context context = getApplicationContext();
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:cleanup() pausing...",getServiceName());
        }
        pauseInternal(context);
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:cleanup() unsetting binder...", getServiceName());
        }
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:cleanup() cleaning in binder...", getServiceName());
        }
        getRootLogger().debugTagArg0("{}:cleanup() done!", getServiceName());
    }
    /**
     * Does nothing unless started.
     */
    private void pauseInternal(Context context) {
        // The flag is cleared in finally, so the service counts as paused even when unregistering
        // throws.
        if (isItraStarted()) {
            try {
                if (isStrictDebugEnabled()){
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing ...",getServiceName());
                }
                unregisterItraReceiver(context);
            } catch (Exception e){
                getRootLogger().errorTagArg0("{}:pauseInternal() {}",getServiceName(),e.getMessage());
            } finally {
                _isIRunStarted = false;
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing " + "done!",
                            getServiceName());
                }
            }
        } else if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:pauseInternal() skipping to pauseInternal as " +
                    "already paused!",getServiceName());
        }
    }

    private void unregisterItraReceiver(Context context) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:unregisterItraReceiver() will try unregister " + "ItraReceiver...",
                    getServiceName());
        }
        // Nulling the field makes the next startInternal build and register a fresh receiver.
        if (_iRunReceiver!=null){
            _iRunReceiver.tryUnregister(context);
            _iRunReceiver = null;
        } else {
            getRootLogger().warn("{}:unregisterItraReceiver() (null) ItraReceiver - skipping unregister..." ,
                    getServiceName());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:onBind() ...",getServiceName());
        }
        return getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (isStrictDebugEnabled()){
            getRootLogger().debugTagArg0("{}:onUnbind() ...",getServiceName());
        }
        checkNoClientRecord(intent);
        return super.onUnbind(intent);
    }

    private void checkNoClientRecord(Intent intent) {
    }

    @Override
    public ISettings getSettings() {
        // Supplies the settings that the START branch hands to the receiver's callback.
        return Settings.getDefaultNoThrow();
    }

    /**
     * Returns null for a null context, and startInternal treats that as a failed start. The
     * instance initializer sets the callback before tryRegisterSelf, so the receiver is never
     * registered without a callback.
     */
    public AppInstallReceiver registerAutostartInstalledApps(Context appContext,ISettings iSettings){
        return UtilsObjects.nonNull(appContext)
        ?new AppInstallReceiver() {
            {
                setAppInstallTrackingCallback(new IAppInstallTrackingCallback() {
                    @Keep
                    @Override
                    public void handleInstall(String action, Bundle bundle, Uri data) {
                        // With no settings, or settings not yet initialized, the receiver
                        // unregisters itself rather than record the install.
                        if (UtilsObjects.nonNull(iSettings)
                                &&iSettings.isInitialized()) {
                            String pkgName = getPackageName(data);
                            boolean launch = UtilsBoolean.toBoolean(iSettings
                                    .get(EcoinsAppConst.Key.ECOINS_AUTO_LAUNCH_INSTALLED_PKG,Boolean.class),false);
                            if (launch){
                                // launch becomes the result of opening the app, so the record's
                                // started value is true only when launching was enabled and
                                // succeeded.
                                launch = UtilsIntent.openAppViaResolve(appContext,pkgName,false);
                            }
                            long current = System.currentTimeMillis();
                            // The record is added before the notification is posted, so the tap
                            // intent's list already includes this install.
                            addRunRecord(current,pkgName,launch);
                            createChannelMain(appContext);
                            notifyPackageInstalled(appContext,_runRecords,current,pkgName,launch);
                        } else {
                            tryUnregister(appContext);
                        }
                    }
                });
                tryRegisterSelf(appContext);
            }
        }
        :null;
    }
}
