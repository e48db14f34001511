/*
 * Host code: on Android, startService of one of the app's own services creates the service the
 * first time (onCreate) and hands each start to its onStartCommand on the main thread, with a new
 * start id. Robolectric only notes the start in its started-services list. This keeps that list
 * and runs the app's started services as Android does: one instance a service for the app's run,
 * which a bind to it reaches too (created by the bind in turn, the bind getting the binder its
 * onBind returns).
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import pl.torvavik.base.android.services.BasedBinderSessionManagerBlockedService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostShadowContextImpl extends ShadowContextImpl {

    /** The services each run of the app created, by class name. */
    private static final Map<Application, Map<String, Running>> RUNNING = new WeakHashMap<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName started = super.startService(service);
        ComponentName component = service.getComponent();
        if (isOwnService(component)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Running running = running(component.getClassName(), service);
                running.service.onStartCommand(service, 0, ++running.lastStartId);
            });
        }
        return started;
    }

    /**
     * Binding one of the app's services creates it, after what runs now on the main thread, and
     * hands the connection the very binder its onBind returns, as Android does for a service in
     * the app's own process (BoundServices' binder only passes calls on to it).
     */
    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        ComponentName component = service.getComponent();
        if (!isOwnService(component)) {
            return super.bindService(service, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            IBinder binder = running(component.getClassName(), service).service.onBind(service);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service, component, binder);
            super.bindService(service, connection, flags);
        });
        return true;
    }

    /** The app's service of that class as the host runs it, or null when it was not created. */
    public static synchronized <S extends Service> S service(Class<S> serviceClass) {
        Running running = RUNNING.getOrDefault(RuntimeEnvironment.getApplication(), new HashMap<>()).get(serviceClass.getName());
        return running != null ? serviceClass.cast(running.service) : null;
    }

    /**
     * Waits, at most timeoutMillis, until none of the app's started services is blocked: such a
     * service (BasedBinderSessionManagerBlockedService) runs its job on a thread of its own, which
     * unblocks it when the job ends.
     */
    static void awaitJobs(long timeoutMillis) {
        List<Running> services;
        synchronized (HostShadowContextImpl.class) {
            services = new ArrayList<>(RUNNING.getOrDefault(RuntimeEnvironment.getApplication(), new HashMap<>()).values());
        }
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            for (Running running : services) {
                if (!(running.service instanceof BasedBinderSessionManagerBlockedService)) continue;
                BasedBinderSessionManagerBlockedService blocked = (BasedBinderSessionManagerBlockedService) running.service;
                while (blocked.isBlocked() && System.currentTimeMillis() < end) Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The app's service of that class, created (onCreate) the first time it is asked for. */
    static synchronized Running running(String serviceClass, Intent intent) {
        Map<String, Running> services = RUNNING.computeIfAbsent(RuntimeEnvironment.getApplication(), app -> new HashMap<>());
        Running running = services.get(serviceClass);
        if (running == null) {
            try {
                Class<? extends Service> cls = Class.forName(serviceClass).asSubclass(Service.class);
                running = new Running(Robolectric.buildService(cls, intent).create().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(serviceClass, running);
        }
        return running;
    }

    /** A service of the app's manifest, enabled (Android starts no other). */
    private static boolean isOwnService(ComponentName component) {
        Application app = RuntimeEnvironment.getApplication();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return false;
        }
        PackageManager pm = app.getPackageManager();
        try {
            int state = pm.getComponentEnabledSetting(component);
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && pm.getServiceInfo(component, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static final class Running {
        final Service service;
        int lastStartId;

        Running(Service service) {
            this.service = service;
        }
    }
}
