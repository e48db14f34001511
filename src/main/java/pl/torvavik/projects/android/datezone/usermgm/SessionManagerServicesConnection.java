package pl.torvavik.projects.android.datezone.usermgm;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.managers.sessions.ISessionManagerServicesConnection;
import pl.torvavik.projects.android.common.services.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.INotificationsBinder;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsServiceBinderProxy;

/**
 * Connection of the session manager to the app's services: starts and binds the notifications
 * service, hands it the session manager (with its settings) and the service inform handler, and
 * binds it again after a disconnection while reconnecting is allowed.
 */
public class SessionManagerServicesConnection implements ISessionManagerServicesConnection, ServiceConnection {

    private static final String TAG = "SMSC";

    @Keep
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    private final SessionManager _sessionManager;
    private final ServiceInformHandler _serviceInformHandler;
    private volatile boolean _allowReconnect;
    private volatile boolean _bound;
    @Nullable
    private volatile INotificationsBinder _notificationsBinder;

    /**
     * @param sessionManager       session manager given to the services
     * @param serviceInformHandler handler the services inform through
     * @param allowReconnect       whether a lost service gets bound again
     */
    public SessionManagerServicesConnection(SessionManager sessionManager,
                                            ServiceInformHandler serviceInformHandler,
                                            boolean allowReconnect) {
        _sessionManager = sessionManager;
        _serviceInformHandler = serviceInformHandler;
        _allowReconnect = allowReconnect;
    }

    @Override
    public Handler getHandler() {
        return _serviceInformHandler;
    }

    @Override
    public void setAllowReconnect(boolean allowReconnect) {
        _allowReconnect = allowReconnect;
    }

    /**
     * The bound notifications binder, null while not connected.
     */
    @Nullable
    public INotificationsBinder getNotificationsBinder() {
        return _notificationsBinder;
    }

    /**
     * Starts the notifications service and binds to it (once).
     */
    @Override
    public void doStarNotificationsService() {
        Context context = _sessionManager != null ? _sessionManager.getAppContext() : null;
        if (context == null) {
            getLogger().warn("{}:doStarNotificationsService() no application context - service not started!", TAG);
            return;
        }
        UtilsServices.startService(context, NotificationsService.class);
        doBindServices(context);
    }

    /**
     * Binds to the notifications service unless bound already.
     *
     * @return true when bound
     */
    public synchronized boolean doBindServices(Context context) {
        if (!_bound && context != null) {
            _bound = UtilsServices.bindAutoCreate(context, this,
                    new ComponentName(context, NotificationsService.class));
            getLogger().debug("{}:doBindServices() bound: {}", TAG, _bound);
        }
        return _bound;
    }

    @Override
    public synchronized void doUnbindServices(Context context) {
        _notificationsBinder = null;
        if (_bound) {
            // flag first: unbind throws for a connection that is not bound
            _bound = false;
            try {
                UtilsServices.unbind(context, this);
            } catch (IllegalArgumentException e) {
                getLogger().warn("{}:doUnbindServices() {}", TAG, e.getMessage());
            }
        }
    }

    /**
     * Enabling starts and binds the notifications service; disabling unbinds and stops it (without
     * a reconnection).
     */
    @Override
    public void setNotificationServiceEnabled(boolean enabled) {
        if (enabled) {
            doStarNotificationsService();
        } else {
            Context context = _sessionManager != null ? _sessionManager.getAppContext() : null;
            boolean allowReconnect = _allowReconnect;
            _allowReconnect = false;
            try {
                doUnbindServices(context);
                if (context != null) {
                    UtilsServices.stopService(context, NotificationsService.class);
                }
            } finally {
                _allowReconnect = allowReconnect;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // the service's own binder in this process, else a proxy over the remote one
            INotificationsBinder binder = service instanceof INotificationsBinder ?
                    (INotificationsBinder) service : NotificationsServiceBinderProxy.asInterface(service);
            binder.setHandler(_serviceInformHandler);
            binder.setSessionManager(_sessionManager, true);
            _notificationsBinder = binder;
            getLogger().debug("{}:onServiceConnected() {}", TAG, name);
        } catch (RemoteException e) {
            getLogger().error("{}:onServiceConnected() {} failed: {}", TAG, name, e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        getLogger().warn("{}:onServiceDisconnected() {} reconnect: {}", TAG, name, _allowReconnect);
        synchronized (this) {
            _notificationsBinder = null;
            _bound = false;
        }
        if (_allowReconnect) {
            doStarNotificationsService();
        }
    }
}
