/*
 * Client-side binder proxy for the notifications service, built on SessionManagerBinderBaseProxy.
 * It keeps the remote IBinder, and when that binder is itself an IInterface, attaches it under
 * INotificationsBinder's descriptor so local lookups find it. Most handler, settings and
 * notification members return fixed values. setSessionManager runs a round trip that passes a
 * ProbeBinder through the remote binder. asInterface returns a registered local
 * INotificationsBinder when there is one, and a new proxy otherwise.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.managers.ManagerHub;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.binders.sm.SessionManagerBinderBaseProxy;

/**
 * stub and proxy designed for deliver notifications into application
 */
public class NotificationsServiceBinderProxy extends SessionManagerBinderBaseProxy implements INotificationsBinder {



    @Override
    public void setHandler(Handler handler) {

    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {

    }

    @Override
    public boolean isComponentStateListenerAttached() {
        return false;
    }

    @Override
    public ISessionManager getSessionManager() {
        return null;
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager, boolean attachSettingsFrom) throws RemoteException {
        // Delegates first, then optionally passes on the manager's settings, or null when the
        // manager is null.
        setSessionManager(sessionManager);
        if(attachSettingsFrom)
            setSettings(sessionManager!=null?sessionManager.getSettings():null);
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager) throws RemoteException {
        // it is also a test of parcelable of object of type Binder
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // Writes a ProbeBinder labelled TEST, makes a synchronous call (flags 0) with code
            // FIRST_CALL_TRANSACTION + 2, and reads a binder back. When that binder is a
            // ProbeBinder object, the values of both probes are read.
            ProbeBinder mError = new ProbeBinder("TEST");
            _data.writeStrongBinder(mError);
            remoteBinder.transact(IBinder.FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
            IBinder mErrInBinder = _reply.readStrongBinder();
            if(mErrInBinder!=null && ProbeBinder.class.isAssignableFrom(mErrInBinder.getClass())) {
                ProbeBinder mErrIn = (ProbeBinder) mErrInBinder; // read ProbeBinder here
                mErrIn.go();
                mError.go();
                mError.equals(mErrInBinder);
            }
        } finally {
            // Recycled in finally, so both pooled parcels go back to the pool even when transact
            // throws RemoteException.
            _data.recycle();
            _reply.recycle();
        }
    }

    @Override
    public void setSettings(ISettings settings) {

    }

    @Override
    public ISettings getSettings() {
        return null;
    }

    public boolean sendInternalNotification (
            android.app.Notification n, int id,
            String tg, android.content.Intent intent,
            int intentType, int flags
    ) // return deliver success not implemented
    {
        // Returns true for every call.
        return true;
    }

    public void dismissInternalNotification(int id, String tg) {


    }

    public NotificationsServiceBinderProxy(IBinder remote)
    {
        super(remote);
        // attachInterface makes queryLocalInterface on this proxy return the remote object for
        // INotificationsBinder's descriptor.
        if( remote != null &&
                IInterface.class.isAssignableFrom( remote.getClass() )
          )
        {
            attachInterface((
                    IInterface)remote,
                    INotificationsBinder.INTERFACE_DESCRIPTOR);
        }
        remoteBinder = remote;
    }

    // cast helper
    public static INotificationsBinder asInterface(IBinder obj) throws RemoteException
    {

        // The lookup uses obj's own descriptor. A null obj or descriptor skips it and falls
        // through to a new proxy, which wraps null when obj is null.
        IInterface iin = ((obj != null && obj.getInterfaceDescriptor()!=null) ? obj.queryLocalInterface( obj.getInterfaceDescriptor() ) : null );
        INotificationsBinder in = (iin != null && INotificationsBinder.class.isAssignableFrom(iin.getClass())) ?
                (INotificationsBinder) iin
                : null;
        return ( in == null   ) ?
                new NotificationsServiceBinderProxy(obj)
                : in ;
    }

    /**
     * A non-static inner Binder holding one string: go() reads it and go(String) replaces it.
     */
    public class ProbeBinder extends Binder
    {

        private String value="";

        public ProbeBinder(String value)
        {
            go(value);
        }

        public String go() {
            return value;
        }

        public void go(String value) {
            this.value = value;
        }
    }

    /**
     * Target of the probe transaction in setSessionManager.
     */
    private final  IBinder remoteBinder;

    /**
     * an interface to event listener
     */
    public interface NotificationEventListener extends ManagerHub
    {
        /**
         * called when an internal notification is delivered
         */
        boolean onInternalNotificationDelivered(Notification notify, int id, String tg, Intent intent, int intfForType, int flags);

        /**
         * Takes the same id and tag pair as dismissInternalNotification.
         */
        void onDismissNotificationInternal(int id, String tg);
   }

}
