/*
 * Client for a remote service registry reached through one binder. Each public method writes the
 * interface token and then its arguments into a pooled Parcel, makes a synchronous transact call
 * on that binder, reads any result from the reply, and recycles both parcels. getService and
 * checkService share one helper and differ only in their transaction code.
 */
package pl.torvavik.base.android.services.os.system;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

/**
 * Client side of android.os.IServiceManager over a remote binder: each call is written as the
 * transaction {@link ServiceManagerNative} reads.
 */
@Keep
public class ServiceManagerProxy implements IInterface {

    /**
     * The single binder every call goes through; asBinder hands it back so this proxy can stand in
     * wherever an IInterface is expected.
     */
    private final IBinder mRemote;

    public ServiceManagerProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public IBinder getService(String name) throws RemoteException {
        return transactForBinder(ServiceManagerNative.GET_SERVICE_TRANSACTION, name);
    }

    public IBinder checkService(String name) throws RemoteException {
        return transactForBinder(ServiceManagerNative.CHECK_SERVICE_TRANSACTION, name);
    }

    public void addService(String name, IBinder service, boolean allowIsolated, int dumpPriority)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must be written first, because the receiving side checks it before reading
            // the arguments in this same order.
            data.writeInterfaceToken(ServiceManagerNative.DESCRIPTOR_IServiceManager);
            data.writeString(name);
            data.writeStrongBinder(service);
            // The boolean travels as an int, 1 or 0.
            data.writeInt(allowIsolated ? 1 : 0);
            data.writeInt(dumpPriority);
            // A flag of 0 makes the call synchronous; the reply is left unread.
            mRemote.transact(ServiceManagerNative.ADD_SERVICE_TRANSACTION, data, reply, 0);
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact throws
            // RemoteException.
            reply.recycle();
            data.recycle();
        }
    }

    public String[] listServices(int dumpPriority) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ServiceManagerNative.DESCRIPTOR_IServiceManager);
            data.writeInt(dumpPriority);
            mRemote.transact(ServiceManagerNative.LIST_SERVICES_TRANSACTION, data, reply, 0);
            return reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder transactForBinder(int code, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ServiceManagerNative.DESCRIPTOR_IServiceManager);
            data.writeString(name);
            mRemote.transact(code, data, reply, 0);
            return reply.readStrongBinder();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
