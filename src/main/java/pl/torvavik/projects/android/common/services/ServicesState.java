/*
 * Exposes a bound service through which callers from a fixed package list read or change the
 * enabled state of a component of this app. onBind hands out a raw Binder whose onTransact checks
 * the caller's uid, reads a class name (and, for a change, an int flag) from the parcel and
 * answers with an int. The nested Stub is the client-side proxy: it writes the same parcels to the
 * remote binder with matching transaction codes. IServiceState is the contract that both the Stub
 * and its callers use.
 */
package pl.torvavik.projects.android.common.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.BaseService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.android.utils.transact.UtilsTransact;

@Keep
public class ServicesState extends BaseService {
    @Keep
    public ServicesState() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The client wraps what it gets in its own Stub (Stub.asInterface), so the working binder is
        // handed out; a Stub here would answer no transaction.
        return _local;
    }

    /**
     * Registers an IInterface under Stub.DESCRIPTOR, so queryLocalInterface finds it in-process;
     * that IInterface is not an IServiceState, so Stub.asInterface still wraps this binder in a
     * new Stub.
     */
    private IBinder _local = new Binder() {

        {
            this.attachInterface(new IInterface() {

                @Override
                public IBinder asBinder() {

                    // Each call builds a fresh Stub around _local.
                    return new Stub(_local);
                }

            }, Stub.DESCRIPTOR);
        }

        // The result codes only reach the log: 1 is success, -1 is a refused caller, -2 is an
        // unhandled code, -3 is missing data and -4 is an exception. Codes not handled here are
        // passed to the superclass.
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {

            UtilsTransact.logTransactBegin(this, code, flags);
            // Starts at -2, so INTERFACE_TRANSACTION, which never sets it, is logged with that
            // value.
            int result = -2;
            String message = null;
            // Caller identity is read inside the incoming transaction, because outside one
            // Binder.getCallingPid and getCallingUid report this process itself.
            final int callingPid = Binder.getCallingPid();
            final int callingUid = Binder.getCallingUid();

            switch (code) {

                case Stub.SET_COMPONENT_STATE:
                    boolean accepted = isCallAllowed(callingPid, callingUid);

                    if (accepted) {
                        if (data != null) {
                            try {
                                final Context context = getBaseContext();
                                // Reads must follow the writer's order, a string then an int, as
                                // Stub.setServiceState writes them.
                                final String serviceName = data.readString();
                                final int serviceArg = data.readInt();

                                // Any non-zero argument is passed as true and zero as false; e.g.
                                // 2 counts as true.
                                boolean isState = UtilsServices.changeContextComponentState(context,
                                        serviceName, serviceArg != 0);

                                if (reply != null) {
                                    // Stub.setServiceState treats only 1 as true; a refused caller
                                    // or missing data writes nothing, and readInt on an empty
                                    // reply yields 0, so the client then sees false.
                                    reply.writeInt(isState ? 1 : 0);
                                }
                                result = 1;
                                message = "NEW STATE: " + isState;

                            } catch (final Exception ex) {
                                // An exception is caught and only logged with code -4; no reply
                                // int is written.
                                result = -4;
                                message = ex.getMessage();
                            }

                        } else {
                            result = -3;
                        }
                    } else {
                        result = -1;
                    }
                    break;
                case Stub.GET_COMPONENT_STATE:
                    // Same caller check as a change; the reply is the component's enabled setting.
                    if (isCallAllowed(callingPid, callingUid)) {
                        if (data != null && reply != null) {
                            final String serviceName = data.readString();
                            // ComponentName(Context, String) takes this app's package name, so
                            // only components of this package are queried; the value is one of the
                            // PackageManager enabled-state constants.
                            final int state = getBaseContext().getPackageManager().getComponentEnabledSetting(
                                    new ComponentName(getBaseContext(), serviceName));
                            reply.writeInt(state);
                            result = 1;
                            message = "STATE: " + state;
                        } else {
                            result = -3;
                        }
                    } else {
                        result = -1;
                    }
                    break;
                case INTERFACE_TRANSACTION:
                    reply.writeString(Stub.DESCRIPTOR);
                    break;
                default:
                    // Unknown codes log their end here and return before the state log below, so
                    // their result is never logged.
                    UtilsTransact.logTransactEnd(this, code, flags);
                    return super.onTransact(code, data, reply, flags);
            }
            UtilsTransact.logTransactState(this, code, flags, result, message);
            UtilsTransact.logTransactEnd(this, code, flags);

            return true;
        }
    };

    /**
     * Acceptance depends on the uid alone: isCallAllowedByUid gets the calling uid and the fixed
     * package list below.
     */
    private boolean isCallAllowed(int callingPid, int callingUid) {
        String[] allowedPkg = new String[]{"fun.rotator",
                "fun.rotator.v1",
                "fun.rotator.beta.v1",
                "fun.impactor.v1",
                "fun.impactor.beta.v1",
                "fun.colorotator.v1",
                "fun.colorotator.beta.v1"
        };
        boolean accepted = UtilsTransact.isCallAllowedByUid(getBaseContext(), callingUid, allowedPkg);
        return accepted;
    }

    @Override
    @NonNull
    public String getServiceName() {
        return "ServicesState";
    }

    /**
     * Client-side proxy: every IServiceState call becomes a synchronous transact on _remote with
     * parcels built here.
     */
    @Keep
    public static final class Stub extends Binder implements IServiceState {

        @Override
        @Keep
        public int getServiceState(String serviceFullName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // Falls back to SERVICE_STATE_UNKNOWN (-1) when the reply holds fewer than 4 bytes, as
            // when the service refused the caller or lacked data and wrote nothing.
            int result = SERVICE_STATE_UNKNOWN;
            try {
                data.writeString(serviceFullName);
                _remote.transact(GET_COMPONENT_STATE, data, reply, 0);
                result = reply.dataAvail() >= 4 ? reply.readInt() : SERVICE_STATE_UNKNOWN;

            } finally {

                // Pooled parcels are returned in finally, even when transact throws
                // RemoteException.
                data.recycle();
                reply.recycle();
            }
            return result;
        }

        @Override
        public boolean setServiceState(String serviceFullName, int newState) throws RemoteException {

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                data.writeString(serviceFullName);
                data.writeInt(newState);
                _remote.transact(SET_COMPONENT_STATE, data, reply, 0);
                // True only when the service wrote 1; an empty reply reads as 0 and gives false.
                return reply.readInt() == 1;
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        public static final int SERVICE_STATE_UNKNOWN = -1;
        private final IBinder _remote;

        private static final String DESCRIPTOR = "pl.torvavik.projects.android.datezone.services.ServicesState";
        /**
         * The service side handles SET_COMPONENT_STATE and GET_COMPONENT_STATE. Both ends must use
         * the same codes and DESCRIPTOR.
         */
        private static final int SET_COMPONENT_STATE = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int GET_COMPONENT_STATE = IBinder.FIRST_CALL_TRANSACTION + 2;

        @Keep
        public Stub(IBinder remote) {
            // _remote is both the transact target and what the attached IInterface returns from
            // asBinder.
            _remote = remote;
            this.attachInterface(new IInterface() {

                @Override
                public IBinder asBinder() {

                    return _remote;
                }
            }, DESCRIPTOR);
        }

        public static IServiceState asInterface(IBinder obj) {
            // A local interface is looked up only when nonEmptyDescriptor accepts obj; a match is
            // returned directly only if it implements IServiceState, otherwise obj is wrapped in a
            // new Stub.
            IInterface iface = UtilsBinder.nonEmptyDescriptor(obj) ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return iface != null && IServiceState.class.isAssignableFrom(iface.getClass()) ? (IServiceState) iface : new Stub(obj);
        }

    }

    /**
     * getServiceState yields a PackageManager enabled-state value or -1, and setServiceState
     * reports whether the service answered with 1.
     */
    @Keep
    public interface IServiceState {

        @Keep
        public int getServiceState(String serviceFullName) throws RemoteException;

        @Keep
        public boolean setServiceState(String serviceFullName, int newState) throws RemoteException;
    }
}
