/*
 * Host code: on Android, binding to one of the app's own services creates the service and hands
 * the caller the binder its onBind returns. Robolectric creates nothing and hands a null binder.
 * This registers, for each service of the manifest, a binder that creates the real service on
 * first use (as Android would on bind; the same instance that starting it runs, HostShadowContextImpl)
 * and passes every call to the binder the service returns.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import static org.robolectric.Shadows.shadowOf;

public final class BoundServices {

    private BoundServices() {
    }

    public static void register(Application app, Iterable<String> serviceClasses) {
        for (String name : serviceClasses) {
            ComponentName component = new ComponentName(app.getPackageName(), name);
            LazyServiceBinder binder = new LazyServiceBinder(name);
            // the service bound by its component gets its own binder (the one without an intent
            // of its own is Robolectric's default for any bind, the last one registered)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
            shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        }
    }

    private static final class LazyServiceBinder extends Binder {
        private final String serviceClass;
        private IBinder real;

        LazyServiceBinder(String serviceClass) {
            this.serviceClass = serviceClass;
        }

        private synchronized IBinder real() {
            if (real == null) {
                Intent intent = new Intent().setClassName(shadowOfPackage(), serviceClass);
                // the one instance of the service, also the one its starts reach
                real = HostShadowContextImpl.running(serviceClass, intent).service.onBind(intent);
            }
            return real;
        }

        private static String shadowOfPackage() {
            return org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IBinder binder = real();
            return binder != null ? binder.queryLocalInterface(descriptor) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IBinder binder = real();
            return binder != null && binder.transact(code, data, reply, flags);
        }
    }
}
