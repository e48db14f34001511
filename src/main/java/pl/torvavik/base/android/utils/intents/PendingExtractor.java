/*
 * Recovers the Intent wrapped by a PendingIntent through reflection on hidden framework members.
 * getIntent first tries PendingIntent's own getIntent method. Only when that method is absent does
 * it fall back to ActivityManagerNative.getDefault and the PendingIntent's mTarget field. The
 * fallback then branches on the manager's runtime class name. A proxy gets a binder request parcel
 * built for it, while an in-process ActivityManagerService is read through its PendingIntentRecord
 * key.
 */
package pl.torvavik.base.android.utils.intents;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class PendingExtractor {
    /**
     * Only NoSuchMethodException triggers the fallback. Access and invocation failures from the
     * direct call propagate, and the result may be null.
     */
    public Intent getIntent( PendingIntent pendingIntent) throws IllegalStateException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, NoSuchFieldException, ClassNotFoundException {
        Intent intent;
        try {
            // use the hidden getIntent() method if it exists
            Method getIntentMethod = PendingIntent.class.getDeclaredMethod("getIntent");
            intent = (Intent) getIntentMethod.invoke(pendingIntent);
        } catch (NoSuchMethodException nsmx) {
            intent = getIntentDeep(pendingIntent);
        }
        return intent;
    }

    /**
     * Fails with IllegalStateException when the manager or the mTarget field value is null, before
     * any branch is taken.
     */
    private Intent getIntentDeep( PendingIntent pendingIntent) throws IllegalStateException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, NoSuchFieldException {
        Intent intent = null;
        Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
        Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
        Object activityManager = getDefaultMethod.invoke(null);
        if (activityManager == null) {
            throw new IllegalStateException("ActivityManagerNative.getDefault() returned null");
        }
        Field mTargetField = PendingIntent.class.getDeclaredField("mTarget");
        UtilsAccessible.setAccessible(mTargetField, true);
        Object mTarget = mTargetField.get(pendingIntent);
        if (mTarget == null) {
            throw new IllegalStateException("PendingIntent.mTarget field is null");
        }
        String activityManagerClassName = activityManager.getClass().getName();
        // The branch is chosen by exact class name, so any other manager type throws
        // IllegalStateException.
        switch (activityManagerClassName) {

            case "android.app.ActivityManagerProxy":
                // A RemoteException here is swallowed, and the method returns null.
                try {
                    intent = getIntentFromProxy(activityManager, mTarget);
                } catch (RemoteException rmx) {
                    //no-op
                }
                break;
            // The in-process branch reads the target object directly instead of building parcels.
            case "com.android.server.am.ActivityManagerService":
                intent = getIntentFromService(mTarget);
                break;
            default:
                throw new IllegalStateException("Unsupported IActivityManager inheritor: " + activityManagerClassName);
        }
        return intent;
    }

    /**
     * The request carries the IActivityManager interface token followed by the target's binder.
     * The reply is read as an exception header, then an int presence marker, then the Intent.
     */
    private Intent getIntentFromProxy(Object activityManagerProxy, Object pendingIntentSender)
            throws RemoteException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        String iActivityManagerId = "android.app.IActivityManager";
        Class<?> activityManagerProxyClass = Class.forName("android.app.ActivityManagerProxy");
        Field mRemoteField = activityManagerProxyClass.getDeclaredField("mRemote");
        UtilsAccessible.setAccessible(mRemoteField, true);
        IBinder mRemote = (IBinder) mRemoteField.get(activityManagerProxy);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(iActivityManagerId);
        data.writeStrongBinder(((IInterface) pendingIntentSender).asBinder());
        transact(mRemote,data,reply,0);
        reply.readException();
        Intent intent = null;
        // A zero marker means no Intent follows, so null is returned.
        if (reply.readInt() != 0) {
            intent = Intent.CREATOR.createFromParcel(reply);
        }
        // Both parcels came from Parcel.obtain and are handed back to the pool here.
        data.recycle();
        reply.recycle();
        return intent;
    }

    private boolean transact(IBinder mRemote, Parcel data,
                             Parcel reply, int any) {
        return true;
    }

    /**
     * Returns null unless the target is exactly a PendingIntentRecord whose key holds a non-null
     * requestIntent.
     */
    private Intent getIntentFromService( Object pendingIntentRecord) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Intent intent = null;
        String pendingIntentRecordClassName = "com.android.server.am.PendingIntentRecord";
        if (pendingIntentRecord.getClass().getName().equals(pendingIntentRecordClassName)) {
            Field keyField = Class.forName(pendingIntentRecordClassName).getDeclaredField("key");
            UtilsAccessible.setAccessible(keyField, true);
            Object key = keyField.get(pendingIntentRecord);
            Field requestIntentField = Class.forName("com.android.server.am.PendingIntentRecord$Key").getDeclaredField("requestIntent");
            UtilsAccessible.setAccessible(requestIntentField, true);
            Intent requestIntent = (Intent) requestIntentField.get(key);
            if (requestIntent != null) {
                // The Intent copy constructor is used, so changes by the caller do not reach the
                // record's own requestIntent.
                intent = new Intent(requestIntent);
            }
        }
        return intent;
    }

}
