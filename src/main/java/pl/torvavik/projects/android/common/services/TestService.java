package pl.torvavik.projects.android.common.services;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.services.BaseService;

/**
 * Service checking that binding and a binder round trip work: it keeps one string that clients
 * read and write through {@link ITestService} (see ServiceBindingTest).
 */
@Keep
public class TestService extends BaseService {

    private static final String SERVICE_TAG = "S.TST";

    /**
     * The string clients set, "SERVICE HELLO" until the first set.
     */
    private volatile String _string = "SERVICE HELLO";

    @Keep
    public TestService() {
    }

    @Override
    @NonNull
    public String getServiceName() {
        return SERVICE_TAG;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _local;
    }

    /**
     * The service side: answers the get and set transactions.
     */
    private final TestServiceStub _local = new TestServiceStub() {
        @Override
        public String getString() {
            return _string;
        }

        @Override
        public void setString(String string) {
            _string = string;
        }
    };

    @Keep
    public interface ITestService extends IInterface {

        @Keep
        String getString() throws RemoteException;

        @Keep
        void setString(String string) throws RemoteException;
    }

    /**
     * Binder of the service; {@link #asInterface(IBinder)} gives clients the local binder in the
     * same process, a proxy otherwise.
     */
    @Keep
    public abstract static class TestServiceStub extends Binder implements ITestService {

        private static final String DESCRIPTOR = "pl.torvavik.projects.android.common.services.TestService";
        private static final int GET_STRING = IBinder.FIRST_CALL_TRANSACTION;
        private static final int SET_STRING = IBinder.FIRST_CALL_TRANSACTION + 1;

        public TestServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Keep
        public static ITestService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            return iface instanceof ITestService ? (ITestService) iface : new Proxy(obj);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case GET_STRING:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getString());
                    return true;
                case SET_STRING:
                    data.enforceInterface(DESCRIPTOR);
                    setString(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ITestService {
            private final IBinder _remote;

            Proxy(IBinder remote) {
                _remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return _remote;
            }

            @Override
            public String getString() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _remote.transact(GET_STRING, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public void setString(String string) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(string);
                    _remote.transact(SET_STRING, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
