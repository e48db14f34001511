/*
 * Presents an IBinder as an INotificationsBinder by passing handler, session manager, settings and
 * attach-listener calls through to the binder object, when that object implements
 * INotificationsBinderForwarder. Without such a forwarder, the setters do nothing and the getters
 * return null or false. asInterface returns the binder's local interface when it already is an
 * INotificationsBinder, and builds this proxy otherwise. The constructor also attaches the binder
 * as its own local interface when it implements IInterface.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.managers.ManagerHub;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.binders.sm.SessionManagerBinderBaseProxy;

public class NotificationsServiceBinderProxyForwarder extends SessionManagerBinderBaseProxy implements INotificationsBinder {



    /**
     * Set only in the constructor, and only when the binder object itself implements
     * INotificationsBinderForwarder. While it is null, every delegating setter below returns
     * without effect and every delegating getter returns null or false.
     */
    private INotificationsBinderForwarder forwarder;

    @Override
    public void setHandler(Handler handler) {
        if(forwarder!=null) {
            forwarder.setHandler(handler);
        }
    }

    @Override
    public Handler getHandler() {
        return forwarder!=null ? forwarder.getHandler() : null;
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager) throws RemoteException {
        if(forwarder!=null) {
            forwarder.setSessionManager(sessionManager);
        }
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager, boolean attachSettingsFrom) throws RemoteException {
        if(forwarder!=null) {
            forwarder.setSessionManager(sessionManager,attachSettingsFrom);
        }
    }

    @Override
    public void setSettings(ISettings settings) {
        if(forwarder!=null) {
            forwarder.setSettings(settings);
        }
    }

    @Override
    public ISessionManager getSessionManager() {
        return forwarder!=null ? forwarder.getSessionManager() : null;
    }

    @Override
    public ISettings getSettings() {
        return forwarder!=null ? forwarder.getSettings() : null;
    }

    @Override
    public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {
        if(forwarder!=null) {
            forwarder.setOnComponentAttachedListener(onSessionManagerAttachedListener);
        }
    }

    @Override
    public boolean isComponentStateListenerAttached() {
        return forwarder !=null && forwarder.isComponentStateListenerAttached();
    }

    public boolean sendInternalNotification(Notification notification,
                                     int requestCode,
                                     String text,
                                     Intent pendingIntent,
                                     int flags,
                                     int notifyId) {
        return true;
    }

    public void dismissInternalNotification(int id, String tag) {

    }

    /**
     * The superclass receives the binder first, even when it is null.
     */
    public NotificationsServiceBinderProxyForwarder(IBinder remote) {
        super(remote);
        if(remote!=null) {
            // A binder that is itself an IInterface is attached as its own local interface under
            // its descriptor. A RemoteException while reading the descriptor is printed, and
            // construction continues.
            if(IInterface.class.isAssignableFrom(remote.getClass())) {
                try {
                    attachInterface((IInterface) remote,remote.getInterfaceDescriptor());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // This check is independent of the IInterface check above, so a binder may pass either
        // check, both, or neither.
        if(remote!=null) {
            if(INotificationsBinderForwarder.class.isAssignableFrom(remote.getClass())) {
                forwarder = (INotificationsBinderForwarder) remote;
            }
        }
    }



    /**
     * A null binder, a null descriptor, or a local interface that is missing or not an
     * INotificationsBinder yields a new proxy around the binder, which may be null. Only otherwise
     * is the local interface returned, cast to INotificationsBinder.
     */
    public static INotificationsBinder asInterface(IBinder binder) throws RemoteException {
        IInterface localInterface;
        INotificationsBinder im = null;
        // A null binder stops the condition before any call. Otherwise getInterfaceDescriptor is
        // called up to twice, and a RemoteException from it propagates out of asInterface.
        if(binder==null || binder.getInterfaceDescriptor() == null ||
                (localInterface = binder.queryLocalInterface(binder.getInterfaceDescriptor())) == null
                || !INotificationsBinder.class.isAssignableFrom(localInterface.getClass())){
            // A proxy built here around a null binder has no forwarder, so its delegating members
            // have no effect.
            return new NotificationsServiceBinderProxyForwarder(binder);
        }
        else {
            im = (INotificationsBinder) localInterface;
        }
        return im;
    }

    /**
     * Callback side for internal notifications: one method reports a delivered notification with
     * its request code, tag, intent, flags and id as a boolean, and the other reports a dismissal
     * by id and tag.
     */
    public static interface NotificationEventListener extends ManagerHub {
        boolean onInternalNotificationDelivered(Notification notification,
                                                        int requestCode,
                                                        String tag,
                                                        Intent pendingIntent,
                                                        int flags,
                                                        int notifyId);

        void onDismissNotificationInternal(int id, String tag);
    }
}
