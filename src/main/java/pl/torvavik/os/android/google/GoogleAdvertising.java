/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the Play services
 * advertising id service and making two raw binder transactions. The binder arrives in a
 * connection callback; the calling thread waits for it on a one-slot queue for up to ten seconds,
 * runs both transactions, and unbinds once bound, in success and failure alike. The main-thread
 * check comes first, because waiting there would block the thread that delivers the connection
 * callback.
 */
package pl.torvavik.os.android.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.Keep;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id (GAID) from Google Play services by binding to its
 * advertising id service. Blocking: never call it on the main thread.
 */
@Keep
public class GoogleAdvertising {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_START = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Upper bound on waiting for onServiceConnected before failing with an IOException.
     */
    private static final long BIND_TIMEOUT_SEC = 10;

    /**
     * The advertising id and the user's limit-ad-tracking choice.
     */
    @Keep
    public static final class AdvertisingIdInfo {
        private final String _id;
        private final boolean _limitAdTracking;

        AdvertisingIdInfo(String id, boolean limitAdTracking) {
            _id = id;
            _limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return _id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return _limitAdTracking;
        }
    }

    /**
     * @throws IllegalStateException on the main thread
     * @throws IOException when Play services are absent or do not answer in time
     */
    @Keep
    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("GoogleAdvertising.getAdvertisingIdInfo() called on the main thread");
        }
        // Throws PackageManager.NameNotFoundException when Play services are not installed, before
        // any bind is attempted.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        // Capacity one: offer drops a binder from a second connection instead of blocking the
        // thread that delivers it.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // setPackage limits the intent to Play services, so no other app's service can answer this
        // action.
        Intent intent = new Intent(ACTION_START).setPackage(GMS_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(connection);
            throw new IOException("Google Play services advertising id service not bound");
        }
        try {
            // poll returns null on timeout; an interrupt propagates as InterruptedException.
            IBinder binder = binders.poll(BIND_TIMEOUT_SEC, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services advertising id service timed out");
            }
            // The id is read before the flag, each in its own transaction on the same binder, all
            // before the unbind in finally.
            return new AdvertisingIdInfo(transactId(binder), transactLimitAdTracking(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String transactId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            // FIRST_CALL_TRANSACTION is the code of the service's first method, the one that
            // returns the id.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the value after it
            // is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Recycled in finally, so both parcels go back to the pool even when the transaction
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean transactLimitAdTracking(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            // Any non-zero value reads as limit-ad-tracking enabled.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
