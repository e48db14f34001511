/*
 * Answers the running-state query for a local service. Transaction code 2 is served only for
 * callers whose UID matches this process, and the state comes from the wrapped core service. The
 * reply is laid out as an exception header followed by an int, which is what a reading proxy
 * consumes with readException and readInt.
 */
package pl.torvavik.base.android.services.binders;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import pl.torvavik.base.android.services.ICoreService;

/**
 * Base class for running services binders
 */
public abstract class RunningServiceBaseBinder extends Binder implements IRunningServiceBinder {
    /**
     * Same value as STATE_NO_SERVICE; it is returned when no core service was supplied.
     */
    private final static int STATE_UNKNOWN = -1;

    private final ICoreService coreService;

    public RunningServiceBaseBinder(ICoreService iCoreService) {
        this.coreService = iCoreService;
    }

    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
            case IRunningServiceBinder.TRANSACTION_RUNNING_STATE: {
                // The request parcel is never read, so no interface token is checked; only the
                // caller's UID decides.
                if(checkAllowed(this)) {
                    int state = this.getRunningState();
                    reply.writeNoException();
                    reply.writeInt(state);
                } else {
                    // Written in place of the state, so the client's readException rethrows it as
                    // a SecurityException.
                    Exception exception = new SecurityException("Call form current UID not allowed!");
                    reply.writeException(exception);
                }
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * The argument is not used. Calls pass when they come from this process or from another
     * process running under the same UID.
     */
    protected boolean checkAllowed(RunningServiceBaseBinder runningServiceBaseBinder) {
        int current = Binder.getCallingUid();
        int my = android.os.Process.myUid();
        return current == my;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public final int getRunningState() throws RemoteException {
        return this.coreService!=null ? this.coreService.getRunningState() : STATE_UNKNOWN;
    }
}
