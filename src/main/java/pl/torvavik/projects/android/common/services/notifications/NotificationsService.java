package pl.torvavik.projects.android.common.services.notifications;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.binders.NotificationRunningServiceBaseBinder;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

/**
 * Notifications service of the session manager: clients bind it and hand its binder their
 * handler and session manager (SessionManagerServicesConnection). While it runs, the settings'
 * "notification service is working" flag is set.
 */
@Keep
public class NotificationsService extends BaseService {

    private static final String SERVICE_TAG = "S.NOT";

    private NotificationRunningServiceBaseBinder _binder;

    @Keep
    public NotificationsService() {
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_TAG;
    }

    /**
     * The one binder of this service, created on first use.
     */
    @Keep
    public synchronized NotificationRunningServiceBaseBinder getBinder() {
        if (_binder == null) {
            _binder = new NotificationRunningServiceBaseBinder(this);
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
    }

    @Override
    protected boolean onStopServiceReceived(Intent name, int startId, boolean stopAllowed) {
        boolean stop = super.onStopServiceReceived(name, startId, stopAllowed);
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
}
