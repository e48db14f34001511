/*
 * Server-side skeleton for the platform IServiceManager Binder interface. Incoming transactions
 * are unpacked, routed to abstract methods that a subclass implements, and their results are
 * packed into the reply. asInterface returns the local object when the binder lives in this
 * process and otherwise wraps it in ServiceManagerProxy. Arguments are read by position, so the
 * transaction codes and field order must match what the calling side writes.
 */
package pl.torvavik.base.android.services.os.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

/**
 * base stub for android.os.IServiceManager
 */
@Keep
public abstract class ServiceManagerNative extends Binder implements IInterface {
    public static final String DESCRIPTOR_IServiceManager = "android.os.IServiceManager";
    /**
     * Codes count up from FIRST_CALL_TRANSACTION. A client that uses a different numbering lands
     * in the wrong branch or gets false back.
     */
    static final int GET_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    static final int CHECK_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION+1;
    static final int ADD_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION+2;
    static final int LIST_SERVICES_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION+3;
    private static final int CHECK_SERVICES_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION+4;
    static final int SET_PERMISSION_CONTROLLER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION+5;

    public ServiceManagerNative() {
        // Registering this object under the descriptor lets queryLocalInterface in asInterface
        // return it directly to callers in the same process.
        this.attachInterface(this, DESCRIPTOR_IServiceManager);
    }

    public static IInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface in = obj.queryLocalInterface(DESCRIPTOR_IServiceManager);
        if (in != null) {
            return in;
        }

        return new ServiceManagerProxy(obj);
    }

    protected abstract IBinder getService(String name)
            throws RemoteException;
    protected abstract IBinder checkService(String name)
            throws RemoteException;
    protected abstract void addService(String name, IBinder service,
                                       boolean allowIsolated, int dumpPriority)
            throws RemoteException;
    protected abstract String[] listServices(int dumpPriority)
            throws RemoteException;
    protected abstract void setPermissionController(IInterface controller)
            throws RemoteException;
    protected abstract IInterface asPermissionControllerInterface(IBinder binder)
            throws RemoteException;

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            {
        try {
            switch (code) {
                case GET_SERVICE_TRANSACTION: {
                    // Each branch first checks the interface token the caller wrote. A mismatch
                    // throws SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR_IServiceManager);
                    String name = data.readString();
                    IBinder service = getService(name);
                    // A null lookup result is written as a null binder, and the caller reads it
                    // back as null.
                    reply.writeStrongBinder(service);
                    return true;
                }

                case CHECK_SERVICE_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR_IServiceManager);
                    String name = data.readString();
                    IBinder service = checkService(name);
                    reply.writeStrongBinder(service);
                    return true;
                }

                case ADD_SERVICE_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR_IServiceManager);
                    String name = data.readString();
                    IBinder service = data.readStrongBinder();
                    // Reads follow the writer's order: name, binder, an int flag where any
                    // non-zero value means true, then the dump priority.
                    boolean allowIsolated = (data.readInt() != 0);
                    int dumpPriority = data.readInt();
                    addService(name, service, allowIsolated, dumpPriority);
                    // Adding a service writes nothing to the reply.
                    return true;
                }

                case LIST_SERVICES_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR_IServiceManager);
                    int dumpPriority = data.readInt();
                    String[] list = listServices(dumpPriority);
                    reply.writeStringArray(list);
                    return true;
                }

                case SET_PERMISSION_CONTROLLER_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR_IServiceManager);
                    // The subclass converts the raw binder into its controller interface before
                    // that interface is passed on.
                    IInterface controller = asPermissionControllerInterface(data.readStrongBinder());
                    setPermissionController(controller);
                    return true;
                }
            }
        } catch (RemoteException e) {
        }

        // Reached for codes not listed above and whenever an abstract method throws
        // RemoteException. super.onTransact is never called, so all of these cases answer false.
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
