package pl.torvavik.base.android.services.binders;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * proxy for remote binders
 */
public abstract class RunningServiceBaseBinderProxy extends Binder implements IRunningServiceBinder {

    private final IBinder remote;

    public RunningServiceBaseBinderProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * creates new instance of interface extending IRunningServiceBinder or cast current
     * @param obj binder to cast or wrap
     * @return the binder cast to IRunningServiceBinder or a new proxy wrapping it
     * @throws RemoteException
     */
    public static IRunningServiceBinder asInterface(IBinder obj) throws RemoteException {
        // Looks up a local interface by the binder's own descriptor; a null binder gets no lookup
        // and is wrapped as is.
        IInterface localInterface = obj!=null && obj.getInterfaceDescriptor()!=null ?
                obj.queryLocalInterface(obj.getInterfaceDescriptor()) : null;
        // On a match, obj itself is cast, not the local interface that was found.
        IRunningServiceBinder runningServiceBinder = localInterface!=null &&
                IRunningServiceBinder.class.isAssignableFrom(localInterface.getClass()) ?
                (IRunningServiceBinder)obj : null;

        if (runningServiceBinder == null) {
            // Anonymous subclass because this class is abstract.
            runningServiceBinder = new RunningServiceBaseBinderProxy(obj) {};
        }

        return runningServiceBinder;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public int getRunningState() throws RemoteException {
        android.os.Parcel _data = Parcel.obtain();
        android.os.Parcel _reply = Parcel.obtain();
        int _result;
        try {
            // The data parcel is sent empty; the receiving side reads nothing from it.
            this.remote.transact(IRunningServiceBinder.TRANSACTION_RUNNING_STATE, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } catch(Exception t) {
            _result = STATE_EXCEPTION;
        } finally {
            // Both parcels go back to the pool on every path.
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * conversion from int to string
     * @param state int value to name
     * @return name of the state
     */
    public static String getStateAsName(int state) {
        // Values not listed here, such as STATE_STOPPED or STATE_NO_SERVICE, map to "UNKNOWN".
        String strState = "UNKNOWN";
        switch(state) {
            case IRunningServiceBinder.STATE_EXCEPTION:
                strState = "EXCEPTION";
                break;
            case IRunningServiceBinder.STATE_IDLE:
                strState = "IDLE";
                break;
            case IRunningServiceBinder.STATE_RUNNING:
                strState = "RUNNING";
                break;
        }
        return strState;
    }
}
