package pl.torvavik.projects.android.common.services.notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import pl.torvavik.base.android.activities.SysButtonListener;
import pl.torvavik.base.android.components.DefaultComponentListener;
import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.binders.NotificationRunningServiceBaseBinder;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.dao.usr.IOnActivityIdListener;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.DatezoneNotification;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.uncleaned.receivers.user_panel.NotificationCancelReceiver;

/**
 * Notifications service of the session manager: clients bind it and hand its binder their
 * handler and session manager (SessionManagerServicesConnection). While it runs, the settings'
 * "notification service is working" flag is set.
 * <p>
 * With the session manager it listens to the dating site's activity page for the current member
 * (NOTIFICATIONS_REQUEST_PAGE with the activity id the member's profile holds, as the site's
 * listen() script asks it): each reply applicable to add becomes a DatezoneNotification record.
 * New records go to the notifications dialog while it is open, else, while the settings' push
 * switch for new notifications is on, into the app's notification that opens the dialog with all
 * records. The dialog hands the records back (NotificationRecordSender): they are kept, and the
 * one named under executeImmediatelyKey is run.
 */
@Keep
public class NotificationsService extends BaseService {

    private static final String SERVICE_TAG = "S.NOT";

    /** Extras and actions of NotificationsActivity and NotificationRecordSender. */
    private static final String RECORDS_KEY = "notificationsBundleKey";
    private static final String EXECUTE_KEY = "executeImmediatelyKey";
    private static final String SHOW_ACTION = "showActivityRecordAction";
    private static final String UPDATE_ACTION = "updateActivityRecordAction";

    /** The one notification of new records, updated as records come. */
    private static final int NOTIFICATION_ID = NotificationsActivity.NOTIFICATIONS_REQUEST_CODE;

    /**
     * The activity page's stream position: the reply's ETag goes back as If-None-Match, so the
     * next reply is what came after it.
     */
    private static final String ETAG_HEADER = "ETag";
    private static final String IF_NONE_MATCH_HEADER = "If-None-Match";

    private NotificationRunningServiceBaseBinder _binder;

    /** Records held (touched on the main thread only). */
    private final ArrayList<ExtendedNotification> _records = new ArrayList<>();
    private int _lastRecordId;
    private boolean _dialogOpen;
    private NotificationChannel _channel;

    /** The activity id listened to, null when none. */
    private volatile String _listenedId;

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    /** Tells whether the notifications dialog is on screen (its activity resumed). */
    private final SysButtonListener _dialogWatch = new SysButtonListener() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof NotificationsActivity) {
                _dialogOpen = true;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity instanceof NotificationsActivity) {
                _dialogOpen = false;
            }
        }
    };

    @Keep
    public NotificationsService() {
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_TAG;
    }

    /**
     * The one binder of this service, created on first use; the session manager handed to it
     * attaches the service to its current member.
     */
    @Keep
    public synchronized NotificationRunningServiceBaseBinder getBinder() {
        if (_binder == null) {
            _binder = new NotificationRunningServiceBaseBinder(this);
            _binder.setOnComponentAttachedListener(new DefaultComponentListener() {
                @Override
                public void sessionManagerInitialized(ISessionManager sessionManager) {
                    attach(sessionManager);
                }
            });
        }
        return _binder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    protected void onCreateService() {
        super.onCreateService();
        setWorkingFlag(true);
        getApplication().registerActivityLifecycleCallbacks(_dialogWatch);
    }

    /**
     * A start with records is the dialog handing them back; any other start (the dashboard's)
     * attaches the service to the session manager's current member.
     */
    @Override
    protected boolean onStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        setStarted(true);
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && extras.containsKey(RECORDS_KEY)) {
            keepRecordsHandedBack(extras);
        } else {
            attach(getBinder().getSessionManager());
        }
        return false;
    }

    @Override
    protected boolean onNextStartServiceReceived(Intent intent, int flags, int startId, boolean startAllowed) {
        return onStartServiceReceived(intent, flags, startId, startAllowed);
    }

    @Override
    protected boolean onStopServiceReceived(Intent name, int startId, boolean stopAllowed) {
        boolean stop = super.onStopServiceReceived(name, startId, stopAllowed);
        _listenedId = null;
        getApplication().unregisterActivityLifecycleCallbacks(_dialogWatch);
        if (stopAllowed) {
            setWorkingFlag(false);
        }
        return stop;
    }

    private void setWorkingFlag(boolean working) {
        ISettings settings = getBinder().getSettings();
        if (settings == null) {
            settings = Settings.getDefaultNoThrow();
        }
        if (settings != null) {
            settings.setNotificationServiceWorkingFlag(working);
        }
    }

    // region activity page

    /**
     * Listens for the current member of the session manager: under the activity id the profile
     * holds, and under each new one it gets.
     */
    private void attach(final ISessionManager sessionManager) {
        final ISUser user = SM.getCurrentUSerOrNull(sessionManager);
        UserDetails profile = user != null ? user.getProfile() : null;
        if (profile instanceof UserProfile) {
            ((UserProfile) profile).setActivityIdListener(new IOnActivityIdListener() {
                @Override
                public void onIdChanged(String id) {
                    listen(sessionManager, user, id);
                }
            });
            listen(sessionManager, user, profile.getActivityId());
        }
    }

    /**
     * Starts the listener of that id unless it runs already; a listener of another id ends.
     */
    private synchronized void listen(final ISessionManager sessionManager, final ISUser user, final String id) {
        if (id != null && !id.equals(_listenedId)) {
            _listenedId = id;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    askActivityPage(sessionManager, user, id);
                }
            }, SERVICE_TAG).start();
        }
    }

    /**
     * While the id is the one listened to and its member is the current, logged-in one.
     */
    private boolean isListening(ISessionManager sessionManager, ISUser user, String id) {
        return id.equals(_listenedId) && SM.getCurrentUSerOrNull(sessionManager) == user
                && user.getSession().isValid();
    }

    /**
     * Asks the activity page again and again, each time from where the last reply ended. The
     * site's time-out marker only asks anew; a failed request ends the listener.
     */
    private void askActivityPage(final ISessionManager sessionManager, ISUser user, String id) {
        HttpClient client = HttpClient.getDefaultRetryTimeoutClient(sessionManager);
        String etag = null;
        try {
            while (isListening(sessionManager, user, id)) {
                if (etag != null) {
                    client.addHeaderField(IF_NONE_MATCH_HEADER, etag);
                }
                HttpRawResponse response = client.getGetAsHttpRaw(URLS.DatezoneUrls.NOTIFICATIONS_REQUEST_PAGE + "?id=" + id);
                if (response == null || !response.isStatus200() || !isListening(sessionManager, user, id)) {
                    break;
                }
                if (response.getHeaderField(ETAG_HEADER) != null) {
                    etag = response.getHeaderField(ETAG_HEADER);
                }
                try {
                    final DatezoneNotification record = new DatezoneNotification(response.getBody(), nextRecordId());
                    if (record.isApplicableToAdd()) {
                        _mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onNewRecord(sessionManager, record);
                            }
                        });
                    }
                } catch (TimeoutException e) {
                    // nothing new in the site's time: ask again
                }
            }
        } catch (Exception e) {
            getRootLogger().warnTagArg0("{}:askActivityPage() {}", new Object[]{SERVICE_TAG, e.getMessage()});
        } finally {
            synchronized (this) {
                if (id.equals(_listenedId)) {
                    _listenedId = null;
                }
            }
        }
    }

    private synchronized int nextRecordId() {
        return ++_lastRecordId;
    }

    // endregion

    // region records

    /**
     * Hands the record to the open dialog, else posts the notification of the records (while the
     * push switch is on).
     */
    private void onNewRecord(ISessionManager sessionManager, ExtendedNotification record) {
        _records.add(record);
        ISettings settings = sessionManager.getSettings();
        if (_dialogOpen) {
            ArrayList<ExtendedNotification> added = new ArrayList<>();
            added.add(record);
            startActivity(getRecordsIntent(UPDATE_ACTION, added));
        } else if (settings != null && settings.getPushNotificationState()) {
            postNotification();
        }
    }

    /**
     * The records back from the dialog replace the ones it had (those it deleted go), the ones
     * the dialog never had stay; the one to execute runs.
     */
    private void keepRecordsHandedBack(Bundle extras) {
        ArrayList<Parcelable> handedBack = extras.getParcelableArrayList(RECORDS_KEY);
        if (handedBack == null) {
            return;
        }
        ArrayList<ExtendedNotification> kept = new ArrayList<>();
        Set<Integer> ids = new HashSet<>();
        for (ExtendedNotification record : ExtendedNotification.getAsList(handedBack)) {
            ids.add(record.getId());
            if (!record.isMarkedToDelete()) {
                kept.add(record);
            }
        }
        for (ExtendedNotification record : _records) {
            if (!ids.contains(record.getId())) {
                kept.add(record);
            }
        }
        _records.clear();
        _records.addAll(kept);
        int toExecute = extras.getInt(EXECUTE_KEY, ExtendedNotification.NO_ID);
        for (ExtendedNotification record : _records) {
            if (record.getId() == toExecute) {
                execute(record);
            }
        }
    }

    private void execute(ExtendedNotification record) {
        record.markAsRead();
        PendingIntent intent = record.asPendingIntent(this);
        try {
            if (intent != null) {
                intent.send();
            }
        } catch (PendingIntent.CanceledException e) {
            getRootLogger().warnTagArg0("{}:execute() {}", new Object[]{SERVICE_TAG, e.getMessage()});
        }
    }

    /**
     * The notifications dialog with the records, for the action.
     */
    private Intent getRecordsIntent(String action, ArrayList<ExtendedNotification> records) {
        Intent intent = UtilsIntent.getFinishIntentWithAppCode(this, NotificationsActivity.class);
        intent.setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.putParcelableArrayListExtra(RECORDS_KEY, records);
    }

    /**
     * The app's notification: the count of unread records and the newest one's text; it opens the
     * dialog with all records, its close action dismisses it (NotificationCancelReceiver).
     */
    private void postNotification() {
        int unread = 0;
        for (ExtendedNotification record : _records) {
            unread += record.wasRead() ? 0 : 1;
        }
        PendingIntent show = PendingIntent.getActivity(this, NOTIFICATION_ID,
                getRecordsIntent(SHOW_ACTION, new ArrayList<>(_records)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = UtilsNotifications.getStandardNotificationBuilder(this, null,
                getResources().getQuantityString(R.plurals.numberOfNotifications, unread, unread),
                _records.get(_records.size() - 1).getMessage(this), null, R.drawable.notepad_draw_32,
                System.currentTimeMillis(), true, show);
        builder.addAction(R.drawable.notepad_draw_32, getString(R.string.close),
                NotificationCancelReceiver.getDismissIntent(NOTIFICATION_ID, this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // registered once, before the first notification that names it
            if (_channel == null) {
                _channel = new NotificationChannel(SERVICE_TAG, SERVICE_TAG, NotificationManager.IMPORTANCE_HIGH);
                UtilsNotifications.registerChannel(this, _channel);
            }
            builder.setChannelId(SERVICE_TAG);
        }
        UtilsNotifications.notify(this, NOTIFICATION_ID, builder.build());
    }

    // endregion
}
