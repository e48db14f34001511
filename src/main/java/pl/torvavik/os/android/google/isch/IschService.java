/*
 * Runs a foreground Android service that keeps a process-wide map from keys to Serializable values
 * and exposes it to other components over a hand-written Binder protocol with three transaction
 * codes. Clients wrap the service's IBinder with Stub.asInterface and call publishProperty,
 * lookupProperty or isPublished. Each call is marshalled into a Parcel that the anonymous Binder
 * in getBinder unpacks and routes to the private methods of the same names, all synchronized on
 * the cache map. Each publish attempt also appends a SchRecord to an in-memory list and posts a
 * notification whose tap opens SchRecordActivity with a snapshot of that list. Start commands
 * carry a ReceiverActions code in their extras: START and unforced starts move the service to the
 * foreground and broadcast that the cache is ready, while PAUSE, STOP and the stop callback clear
 * the started flag and broadcast that it is unavailable.
 */
package pl.torvavik.os.android.google.isch;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.base.binders.SettingsBinder;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.android.utils.serializable.UtilsSerializable;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs.PkgEcoins;

@Keep
public class IschService extends BaseService implements
        SettingsBinder.SettingsService {
    /**
     * Intent extra key under which getShowPublished stores the record array for SchRecordActivity;
     * package-private, so it is visible to the rest of this package.
     */
    static final String ISCH_RECORD_KEY = "isch_record_key";
    /**
     * Passed to startForeground for the service notification and to UtilsNotifications.notify for
     * publish notifications, and appended to the channel id and the boot log tag.
     */
    private static final int SERVICE_ID = 1060;
    /**
     * Evaluates to "main1060"; it is used as both the channel id and the channel name, and every
     * notification built here sets it on Android O and later.
     */
    private static final String SERVICE_NOTIFICATION_CHANNEL_MAIN = "main" + SERVICE_ID;
    private static final String SERVICE_NAME_SHORT = "ISCH";
    private static final String SERVICE_NAME = "IschService";
    private static final String IRUN_WLOCK_TAG = SERVICE_NAME + SERVICE_ID;
    /**
     * Created once per service instance by createChannelMain; a non-null value skips registering
     * the channel again.
     */
    private NotificationChannel _currentMainChannel = null;
    /**
     * Zero-length array used only as a monitor for _ischRecords, because publish transactions may
     * arrive on several binder threads and their additions and snapshots must not overlap.
     */
    private final Object[] _ischRecordsLock = new Object[0];
    @Keep
    private static final Map<String, Serializable> _servicePropertyCache = new HashMap<>();
    /**
     * Created lazily by initConRecord on the first publish and null until then, so getIschRecords
     * can return null.
     */
    private List<IschRecord> _ischRecords;
    /**
     * Built on the first getBinder call and reused for every later bind.
     */
    private IBinder _binder;
    /**
     * Set only when startInternal completes both the foreground start and the ready broadcast;
     * cleared by pauseInternal.
     */
    private boolean _isIRunStarted = false;
    /**
     * Transaction codes shared by onTransact and Stub; each code fixes the order of the fields
     * written to and read from the Parcels.
     */
    private static final int GET_PROPERTY = 10;
    private static final int PUBLISH_PROPERTY = 11;
    private static final int PUBLISHED_PROPERTY = 12;

    @Keep
    @Override
    protected void onCreateService() {
        super.onCreateService();
    }

    @Override
    public IBinder getBinder() {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:getBinder() called so checking on local binder presence...", getServiceName());
        }
        // Lazy creation means the Binder and its descriptor are made once, so every client bound
        // to this instance talks to the same object.
        if (_binder == null) {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:getBinder creating local binder...", getServiceName());
            }
            _binder = new Binder() {
                // Captured because this inside the anonymous IInterface below would refer to that
                // IInterface, not to the Binder.
                IBinder selfBinder = this;

                {
                    // attachInterface registers SERVICE_NAME as this Binder's descriptor, so an
                    // in-process queryLocalInterface with that name returns the IInterface below,
                    // whose asBinder gives back this Binder.
                    attachInterface(new IInterface() {
                        @Override
                        public IBinder asBinder() {
                            return selfBinder;
                        }
                    }, SERVICE_NAME);
                }

                @Keep
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply,
                                             int flags) throws RemoteException {
                    // Each case first checks the interface token, then reads its arguments in the
                    // exact order Stub writes them; returning true tells the Binder framework that
                    // the code was handled.
                    switch (code) {
                        case GET_PROPERTY: {
                            data.enforceInterface(SERVICE_NAME);
                            String propertyKey = data.readString();
                            Serializable propertyVal = lookupProperty(propertyKey);
                            // An absent key and a key published with null both produce a null
                            // Serializable in the reply.
                            reply.writeSerializable(propertyVal);
                            return true;
                        }
                        case PUBLISH_PROPERTY: {
                            data.enforceInterface(SERVICE_NAME);
                            String propertyKey = data.readString();
                            Serializable propertyVal = UtilsSerializable.tryReadSerializable(data);
                            boolean published = publishProperty(propertyKey, propertyVal);
                            reply.writeInt(published ? 1 : 0);
                            long tstamp = System.currentTimeMillis();
                            // A record is added whether or not the publish succeeded, so failed
                            // attempts also appear in the history shown by the notification.
                            addIschRecord(tstamp, propertyKey, published);
                            List<IschRecord> ischRecords;
                            // Copied under the lock so the notification gets a stable snapshot
                            // while other binder threads may keep appending.
                            synchronized (_ischRecordsLock) {
                                ischRecords = new ArrayList<>(getIschRecords());
                            }
                            notifyPublished(getApplicationContext(), ischRecords, tstamp, propertyKey, published);
                            return true;
                        }
                        case PUBLISHED_PROPERTY: {
                            data.enforceInterface(SERVICE_NAME);
                            String propertyKey = data.readString();
                            // Stub sends 1 for true and 0 for false.
                            boolean nonNull = data.readInt() == 1;
                            boolean published = isPublished(propertyKey, nonNull);
                            reply.writeInt(published ? 1 : 0);
                            return true;
                        }
                    }
                    // Unknown codes go to the platform handler, which also answers standard
                    // requests such as the interface descriptor query.
                    return super.onTransact(code, data, reply, flags);
                }
            };
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:getBinder() local presence detected so skipping create...", getServiceName());
            }
        }
        return _binder;
    }

    /**
     * Returns the live list, not a copy; anyone iterating it while binder threads may add must
     * copy it under _ischRecordsLock, as the publish path does.
     */
    @Keep
    protected List<IschRecord> getIschRecords() {
        synchronized (_ischRecordsLock) {
            return _ischRecords;
        }
    }

    /**
     * A null property gives false. With nonNull true the key must map to a non-null value, and
     * with false the key's presence is enough: after publishing key k with null, isPublished(k,
     * false) is true and isPublished(k, true) is false. The lookupProperty call re-enters the same
     * monitor, which Java allows.
     */
    @Keep
    private boolean isPublished(String property, boolean nonNull) {
        synchronized (_servicePropertyCache) {
            return UtilsObjects.nonNull(property) && (nonNull ? UtilsObjects.nonNull(lookupProperty(property))
                    : _servicePropertyCache.containsKey(property));
        }
    }

    /**
     * Stores the value only when UtilsManipulation.nonEmpty accepts the key, and a repeated key
     * overwrites the earlier value. Any exception from the put is caught, so a failure shows up as
     * a false return plus an error log carrying the exception message.
     */
    @Keep
    private boolean publishProperty(String propertyKey, Serializable propertyValue) {
        synchronized (_servicePropertyCache) {
            boolean published = false;
            Exception ex = null;
            try {
                if (UtilsManipulation.nonEmpty(propertyKey)) {
                    _servicePropertyCache.put(propertyKey, propertyValue);
                    published = true;
                }
            } catch (Exception e) {
                ex = e;
            }
            if (published) {
                getRootLogger().infoTagArg0("{}:publishProperty() {} published", getServiceName(), propertyKey);
            } else {
                getRootLogger().errorTagArg0("{}:publishProperty() {} publish failed", getServiceName
                        (), propertyKey, UtilsObjects.nonNull(ex) ? ex.getMessage() : null);
            }
            return published;
        }
    }

    /**
     * Returns null for a missing key, for a key stored with null, and for any exception during the
     * lookup, so callers cannot tell these cases apart.
     */
    @Keep
    private Serializable lookupProperty(String propertyKey) {
        synchronized (_servicePropertyCache) {
            Serializable propertyValue = null;
            try {
                propertyValue = _servicePropertyCache.get(propertyKey);
            } catch (Exception e) {

            }
            return propertyValue;
        }
    }

    /**
     * True once called, because getBinder creates the Binder whenever none exists.
     */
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
        return SERVICE_NAME;
    }

    /**
     * These three wrappers do not act directly: they send the action to this service as a new
     * start command, and the work runs later in onNextStartInternal.
     */
    private int selfPause(Context applicationContext) throws SecurityException {
        return selfAction(applicationContext, ReceiverActions.PAUSE);
    }

    private int stopSelf(Context applicationContext) throws SecurityException {
        return selfAction(applicationContext, ReceiverActions.STOP);
    }

    private int selfStart(Context applicationContext) throws SecurityException {
        return selfAction(applicationContext, ReceiverActions.START);
    }

    /**
     * The class-level lock serializes self commands. The bundle maps ACTION_KEY to the action,
     * which onNextStartInternal reads back. Returns 1 after requesting the start, or -1 when the
     * context is null, in which case nothing is sent.
     */
    private int selfAction(Context applicationContext, int selfAction) throws SecurityException {
        synchronized (IschService.class) {
            checkCallerPermission();
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfAction()", getServiceName(), selfAction);
            }
            int result = -1;
            if (UtilsObjects.nonNull(applicationContext)) {
                Bundle bundle = UtilsBundle.forPair(ReceiverActions.ACTION_KEY, selfAction);
                UtilsServices.startService(applicationContext, this.getClass(), bundle, true);
                result = 1;
            }
            return result;
        }
    }

    /**
     * The order is: leave the foreground first, then cleanup broadcasts that the cache is
     * unavailable, then stopSelf(-1) resolves to the platform's int overload, not the Context
     * overload above, which would only queue another STOP command.
     */
    private void stopInternal(Context applicationContext) {
        synchronized (IschService.class) {
            stopForeground(true);
            cleanup();
            stopSelf(-1);
        }
    }

    // no caller permission is enforced
    private void checkCallerPermission() {
    }

    /**
     * Runs only on Android O and later and only once per instance; the channel must exist before
     * startForeground posts a notification that names it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannelMain(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UtilsObjects.isNull(_currentMainChannel)) {
            _currentMainChannel = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_MAIN,
                    SERVICE_NOTIFICATION_CHANNEL_MAIN, NotificationManager.IMPORTANCE_HIGH);
            UtilsNotifications.registerChannel(context, _currentMainChannel);
        }
    }

    /**
     * The body text is the key, a CRLF line break, then the timestamp formatted as hours, minutes
     * and seconds; it is posted under SERVICE_ID.
     */
    private static void notifyPublished(Context applicationContext, List<IschRecord> ischRecord,
                                        long tstamp, String pkgKey, boolean published) {
        String hHmmSS_unix = UtilsTime.getHHmmSS(tstamp);
        String text = pkgKey + AsciiStrings.STRING_CRLF + hHmmSS_unix;
        Notification notification = getShowPublished(applicationContext, ischRecord, text,
                published);
        UtilsNotifications.notify(applicationContext, SERVICE_ID, notification);
    }

    /**
     * initConRecord first makes sure the list exists, so the add normally proceeds; msg here is
     * the property key.
     */
    private void addIschRecord(long tstamp, String msg, boolean isPublished) {
        initConRecord();
        synchronized (_ischRecordsLock) {
            List<IschRecord> ischRecords = getIschRecords();
            if (UtilsObjects.nonNull(ischRecords)) {
                ischRecords.add(new SchRecord(tstamp, msg, isPublished));
            }
        }
    }

    /**
     * Lazy initialization takes the same lock as the readers, so two binder threads cannot each
     * create a list and lose records.
     */
    private void initConRecord() {
        synchronized (_ischRecordsLock) {
            List<IschRecord> ischRecords = getIschRecords();
            if (UtilsObjects.isNull(ischRecords)) {
                _ischRecords = new ArrayList<>();
            }
        }
    }

    /**
     * The packageName parameter carries the key-and-time text from notifyPublished, not a package
     * name. The expanded big-text view shows the published or not-published label followed by that
     * text, while the collapsed line shows the pull-down hint, and a tap opens SchRecordActivity
     * with the records as an array extra.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification getShowPublished(Context context, List<IschRecord> ischRecord,
                                                 String packageName, boolean isPublished) {
        final Intent launchContextIntent;
        final PendingIntent launchContentIntent;

        int resIdMipmap = UtilsResources.getMipmapResId(context, "ic_launcher");
        String pull2show = UtilsResources.getString(context, R.string.pul_down_to_show_rest_text);
        final Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(context, "eCoins " +
                "isch", SERVICE_NAME_SHORT, resIdMipmap);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        String text = UtilsResources.getString(context, isPublished ? R.string.published : R.string
                .not_published) + AsciiStrings.STRING_SPACE + packageName;
        launchContextIntent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(context, SchRecordActivity
                .class);
        // A null list adds no extra, so the activity must handle its absence.
        IschRecord[] records = UtilsObjects.nonNull(ischRecord) ? ischRecord.toArray(new IschRecord[0]) : null;
        if (UtilsObjects.nonNull(records)) {
            launchContextIntent.putExtra(ISCH_RECORD_KEY, records);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each post update the extras of the same
        // PendingIntent, so the activity opens with the latest record list; a null intent leaves
        // the notification with no content intent.
        builder.setContentText(pull2show).setStyle(new Notification.BigTextStyle().bigText
                (text)).setContentIntent(launchContentIntent = launchContextIntent == null ? null :
                PendingIntent.getActivity(context, 0, launchContextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        // setLights takes an ARGB color, then on and off durations in milliseconds: blue, 300 ms
        // on and 100 ms off.
        builder.setLights(Color.BLUE, 300, 100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(builder);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Required on O and later, where a notification without a valid channel is not shown.
            builder.setChannelId(SERVICE_NOTIFICATION_CHANNEL_MAIN);
        }
        return builder.build();
    }

    /**
     * Constant true, so every notification built here goes through disableHeadsUpView.
     */
    private static boolean disableHeadsUp() {
        return true;
    }

    /**
     * The notification is built before the channel is registered; this works because the builder
     * holds the channel id only as a string, and the channel exists by the time startForeground
     * posts it. It is called on every start and on PAUSE while started, and startForeground with
     * the same id replaces the current notification.
     */
    protected void startFG(Context appContext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:startFG() ...", getServiceName());
        }
        Notification notification = getServiceNotification(appContext);
        if (disableHeadsUp()) {
            UtilsNotifications.disableHeadsUpView(notification);
        }
        createChannelMain(appContext);
        startForeground(SERVICE_ID, notification);
    }

    /**
     * The foreground notification's text is the no-data string, and it carries no content intent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getServiceNotification(Context context) {

        int resIdMipmap = UtilsResources.getMipmapResId(context, "ic_launcher");
        final Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(context, "eCoins " +
                "isch", SERVICE_NAME_SHORT, resIdMipmap);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setVibrate(new long[]{1, 1, 1});
        String text = UtilsResources.getString(context, R.string.no_data);
        builder.setContentText(text);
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

    /**
     * Both start callbacks route to onNextStartInternal, so first and later start commands are
     * handled alike.
     */
    @Override
    protected boolean onStartServiceReceived(final Intent intent, final int flags, final int
            startId, boolean onNext) {
        return onNextStartServiceReceived(intent, flags, startId, onNext);
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId,
                                                 boolean onNext) {
        return onNextStartInternal(intent, flags, startId);
    }

    private boolean onNextStartInternal(final Intent intent, final int flags, final int startId) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() ...", getServiceName());
        }
        // A missing intent, missing extras or no ACTION_KEY falls back to NONE (-1), which takes
        // the default branch rather than STOP (0).
        int action = UtilsBundle.getInt(UtilsIntent.getExtrasCopyOrNull(intent), ReceiverActions.ACTION_KEY, ReceiverActions
                .NONE);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() switching on action {} ...",
                    getServiceName(), action);
        }
        @SuppressWarnings("unchecked")
        ISettings settings = getSettings();
        Context appContext = getApplicationContext();
        switch (action) {
            case ReceiverActions.STOP: {
                stopInternal(appContext);
                break;
            }
            case ReceiverActions.PAUSE: {
                // Keeps the service in the foreground while paused by re-posting its notification.
                if (isItraStarted()) {
                    startFG(appContext);
                }
                pauseInternal(appContext);
                break;
            }
            case ReceiverActions.START: {
                selfInter(appContext, settings, true);
                break;
            }
            // NONE, RESTART_FROM_BOOT and any unknown code land here as an unforced start.
            default: {
                selfInter(appContext, settings, false);
                break;
            }
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:onStartServiceReceived() on action {} done!", getServiceName(), action);
        }
        return false;
    }

    /**
     * If the service is started or force is set, startInternal runs and itself skips when already
     * started; otherwise a START command is queued to this service. Example: a command with no
     * action on a stopped service calls selfStart, and the queued START then arrives with force
     * true and runs startInternal.
     */
    private void selfInter(Context applicationContext, ISettings iSettingsBase, boolean
            force) {
        boolean iRunStarted = isItraStarted();
        if (iRunStarted || force) {
            startInternal(applicationContext, iSettingsBase);
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:selfStart() skipped - started [{}]  " +
                        "force[{}]", getServiceName(), iRunStarted, force);
            }
        } else {
            selfStart(applicationContext);
        }
    }

    /**
     * The flag is set only after both startFG and the broadcast succeed. If either throws, the
     * error is logged, the flag stays false, and the next command tries the start again.
     */
    private void startInternal(Context applicationContext, ISettings iSettingsBase) {
        getRootLogger().info("{}:startInternal() pre-start...", getServiceName());
        if (!isItraStarted()) {
            getRootLogger().infoTagArg0("{}:startInternal() starting...", getServiceName());
            try {
                startFG(applicationContext);
                getRootLogger().infoTagArg0("{}:startInternal() broadcasting cache ready",
                        getServiceName());
                PkgEcoins.broadcastServiceCacheReady(applicationContext, true);
                _isIRunStarted = true;
            } catch (Exception e) {
                getRootLogger().error("{}:startInternal() failed: {}", getServiceName(), e
                        .getMessage());
            } finally {
                if (isItraStarted() && isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:startInternal() start done!", getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().infoTagArg0("{}:startInternal() skipped - already started!", getServiceName());
            }
        }
    }

    /**
     * Runs cleanup and returns true; unlike STOP, it does not call stopForeground or stopSelf
     * itself.
     */
    @Override
    protected boolean onStopServiceReceived(Intent intent, int flags, boolean onNext) {
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("onStopServiceReceived() ...", getServiceName());
        }
        cleanup();
        return true;
    }

    /**
     * Pausing is the only state change made here; neither _binder nor the static property cache is
     * cleared.
     */
    private void cleanup() {
        getRootLogger().infoTagArg0("{}:cleaning()", getServiceName());
        Context nullableAppContext = getApplicationContext();
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() pausing...", getServiceName());
        }
        pauseInternal(nullableAppContext);
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() cleaning in binder...", getServiceName());
        }
        if (isStrictDebugEnabled()) {
            getRootLogger().debugTagArg0("{}:cleanup() unsetting binder...", getServiceName());
        }
        if (UtilsObjects.nonNull(_binder)) {
        }
        getRootLogger().infoTagArg0("{}:cleanup() done!", getServiceName());
    }

    /**
     * Acts only while started. The finally block clears the flag even when the broadcast throws,
     * so a failed pause is not retried and a later start runs the full start again.
     */
    @SuppressWarnings("unchecked")
    private void pauseInternal(Context applicationContext) {
        if (isItraStarted()) {
            try {
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing ...",
                            getServiceName());
                }
                getRootLogger().debugTagArg0("{}:pauseInternal() broadcasting cache unavailable",
                        getServiceName());
                PkgEcoins.broadcastServiceCacheReady(applicationContext, false);
            } catch (Exception e) {
                getRootLogger().errorTagArg0("{}:pauseInternal() {}", getServiceName(), e
                        .getMessage());
            } finally {
                _isIRunStarted = false;
                if (isStrictDebugEnabled()) {
                    getRootLogger().debugTagArg0("{}:pauseInternal() pausing done!",
                            getServiceName());
                }
            }
        } else {
            if (isStrictDebugEnabled()) {
                getRootLogger().debugTagArg0("{}:pauseInternal() skipping to pauseInternal as " +
                        "already paused!", getServiceName());
            }
        }
    }

    /**
     * Every bind receives the one lazily created Binder.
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
            getRootLogger().debugTagArg0("{}:onUnbind() ...", getServiceName());
        }
        checkNoClientRecord(intent);
        return super.onUnbind(intent);
    }

    private void checkNoClientRecord(Intent intent) {

    }

    /**
     * Delegates to Settings.getDefaultNoThrow; this value is what onNextStartInternal passes on to
     * startInternal.
     */
    @Override
    public ISettings getSettings() {
        return Settings.getDefaultNoThrow();
    }

    /**
     * Sends RESTART_FROM_BOOT (3) in the ACTION_KEY extra to the component named by
     * PkgEcoins.COMPONENT_NAME_SERVICE_CACHE, with replaceExtras setting that bundle as the
     * intent's extras. If that component is this service, code 3 has no case of its own and is
     * handled as an unforced start.
     */
    private static void restartInstrumentationServiceFromBoot(Context applicationContext) {
        Bundle bundle = UtilsBundle.forPair(ReceiverActions.ACTION_KEY, ReceiverActions.RESTART_FROM_BOOT);
        Intent intent = UtilsIntentsBase.newIntent(PkgEcoins.COMPONENT_NAME_SERVICE_CACHE);
        UtilsIntent.replaceExtras(intent, bundle);
        ActivityManagerDefault.restartAppViaUInstrumentationAdLaunchService(applicationContext, intent,
                true);
    }

    @SuppressWarnings("ConstantConditions")
    @Keep
    public static class BootCompleteReceiver extends pl.torvavik.base.android.receivers
            .BootCompleteReceiver {
        /**
         * Calls the base receiver first, logs with the tag IschService1060, then issues the
         * restart.
         */
        @Keep
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            IschService.getRootLogger().infoTagArg0("{}:BootCompleteReceiver->onReceive()", SERVICE_NAME + SERVICE_ID);
            restartInstrumentationServiceFromBoot(context);
        }
    }

    /**
     * Codes carried under ACTION_KEY in start commands; STOP is 0, but the fallback for a missing
     * code is NONE, so an absent action never stops the service.
     */
    @Keep
    public interface ReceiverActions {
        String ACTION_KEY = "action_key";
        int START = 1;
        int PAUSE = 2;
        int NONE = -1;
        int STOP = 0;
        int RESTART_FROM_BOOT = 3;
    }

    /**
     * Client-facing contract that Stub implements by marshalling each method to one of the codes
     * handled in onTransact.
     */
    @Keep
    public interface IIschService {
        @Keep
        boolean publishProperty(String propertyKey, Serializable propertyValue) throws
                RemoteException;

        @Keep
        Serializable lookupProperty(String propertyKey) throws RemoteException;

        @Keep
        boolean isPublished(String propertyKey, boolean nonNull) throws RemoteException;
    }

    /**
     * Client-side proxy that holds the remote IBinder and turns each interface call into one
     * synchronous transaction.
     */
    @Keep
    public static class Stub implements IInterface, IIschService {

        private final IBinder _remote;

        @Keep
        public Stub(IBinder remote) {
            _remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return _remote;
        }

        /**
         * Returns the value UtilsObjects.aS gives for the local interface when that value is
         * non-null; otherwise it wraps a non-null obj in a new Stub, and it returns null for a
         * null obj.
         */
        @Keep
        public static IIschService asInterface(IBinder obj) {
            IInterface iInterface = UtilsBinder.queryLocalInterface(obj, SERVICE_NAME);
            IIschService castedOrNull = UtilsObjects.aS(iInterface, IIschService
                    .class);
            return UtilsObjects.isNull(castedOrNull) && UtilsObjects.nonNull(obj) ? new Stub(obj) : castedOrNull;
        }

        @Override
        @Keep
        public boolean publishProperty(String propertyKey, Serializable propertyVal) throws
                RemoteException {
            // Parcels come from the pool and are recycled in finally even when transact throws.
            // The token, key and value are written in the order onTransact reads them, flags 0
            // makes the call wait for the reply, and the result is true only when the service
            // replied 1.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean published = false;
            try {
                data.writeInterfaceToken(SERVICE_NAME);
                data.writeString(propertyKey);
                data.writeSerializable(propertyVal);
                _remote.transact(PUBLISH_PROPERTY, data, reply, 0);
                published = reply.readInt() == 1;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return published;
        }

        @Override
        @Keep
        public Serializable lookupProperty(String propertyKey) throws RemoteException {
            Serializable propertyVal;
            // Same layout without a value; the reply decodes to null when the key is absent or was
            // stored with null.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_NAME);
                data.writeString(propertyKey);
                _remote.transact(GET_PROPERTY, data, reply, 0);
                propertyVal = UtilsSerializable.tryReadSerializable(reply);
            } finally {
                data.recycle();
                reply.recycle();
            }
            return propertyVal;
        }

        @Override
        public boolean isPublished(String propertyKey, boolean nonNull) throws RemoteException {
            boolean published;
            // nonNull is sent as 1 or 0 after the key, matching the server's read order.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_NAME);
                data.writeString(propertyKey);
                data.writeInt(nonNull ? 1 : 0);
                _remote.transact(PUBLISHED_PROPERTY, data, reply, 0);
                published = reply.readInt() == 1;
            } finally {
                data.recycle();
                reply.recycle();
            }
            return published;
        }
    }
}
