/*
 * Extends the running-state binder with holders for a Handler and a session manager, and passes
 * session-manager and settings updates to an optional InitializationListener. Settings are not
 * kept here; getSettings always reads them back through the session manager. Transaction code 3 is
 * handled here, and every other code falls through to the base binder.
 */
package pl.torvavik.base.android.services.binders;

import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.INotificationsBinder;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.NotificationsServiceBinderProxy;

/**
 * notification service binder
 */
public class NotificationRunningServiceBaseBinder extends RunningServiceBaseBinder implements INotificationsBinder {

    private Handler handler;
    private ISessionManager sessionManager;

    /**
     * Optional. While it is null, a new session manager is still stored, but settings passed in
     * are dropped without any notification.
     */
    private InitializationListener componentListener;

    public NotificationRunningServiceBaseBinder(NotificationsService notificationsService) {
        super(notificationsService);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager) {
        this.sessionManager = sessionManager;
        // The listener is notified after the field is assigned, so a listener that calls
        // getSessionManager sees the new value.
        if(componentListener!=null) {
            componentListener.sessionManagerInitialized(sessionManager);
        }
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager, boolean applySettingsFrom) {
        this.setSessionManager(sessionManager);
        // Settings are taken from the new manager, and a null manager sends null settings. The
        // listener always hears about the session manager before it hears about the settings.
        if(applySettingsFrom) {
            this.setSettings(sessionManager!=null ? sessionManager.getSettings() : null );
        }
    }

    @Override
    public void setSettings(ISettings settings) {
        // The argument is never stored. With no listener attached it is discarded, and getSettings
        // keeps reflecting the session manager.
        if(componentListener!=null) {
            componentListener.settingsInitialized(settings);
        }
    }

    @Override
    public ISessionManager getSessionManager() {
        return this.sessionManager;
    }

    @Override
    public ISettings getSettings() {
        return this.sessionManager!=null ? this.sessionManager.getSettings() : null;
    }

    @Override
    public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {
        // Replaces any previous listener; passing null detaches it.
        this.componentListener = onSessionManagerAttachedListener;
    }

    @Override
    public boolean isComponentStateListenerAttached() {
        return this.componentListener!=null;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 0x03: {
                // The class check passes only when the binder is an object living in this process,
                // because a binder from another process arrives as a proxy. In that case no reply
                // data is written, yet the call still returns true.
                IBinder binder = data.readStrongBinder();
                if(binder!=null && (NotificationsServiceBinderProxy.ProbeBinder.class.isAssignableFrom(binder.getClass()))) {
                    NotificationsServiceBinderProxy.ProbeBinder pb = (NotificationsServiceBinderProxy.ProbeBinder) binder;
                    pb.go();
                    pb.go("RE TEST");
                    reply.writeStrongBinder(pb);
                }
                return true;
            }
        }
        // Any other code, including the running-state query, goes to the base binder.
        return super.onTransact(code, data, reply, flags);
    }
}
