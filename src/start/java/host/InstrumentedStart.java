/*
 * The start's host code: what Android does when the app runs under its own instrumentation and
 * Robolectric does not. Android reads the manifest's <instrumentation>, creates it, lets it create
 * the Application (Instrumentation.newApplication) and calls Instrumentation.callApplicationOnCreate;
 * Robolectric creates the Application itself with no instrumentation. So the start runs under a
 * plain Robolectric Application and then does those steps with the app's own instrumentation class.
 */
package host;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLoadedApk;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public final class InstrumentedStart {

    private InstrumentedStart() {
    }

    /**
     * Creates the manifest's application under the manifest's instrumentation and runs its start,
     * as Android's ActivityThread.handleBindApplication does for an instrumented package.
     */
    public static Application boot() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        Context appContext = host.getBaseContext();
        PackageManager pm = host.getPackageManager();
        String packageName = host.getPackageName();
        InstrumentationInfo info = pm.queryInstrumentation(packageName, 0).get(0);
        String appClass = pm.getApplicationInfo(packageName, 0).className;

        ClassLoader cl = InstrumentedStart.class.getClassLoader();
        Instrumentation instrumentation = (Instrumentation) cl.loadClass(info.name).getDeclaredConstructor().newInstance();
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        reflector(ShadowInstrumentation.InstrumentationReflector.class, instrumentation)
                .init(thread, appContext, appContext, new ComponentName(packageName, info.name), null, null);
        reflector(ShadowActivityThread.ActivityThreadReflector.class, thread).setInstrumentation(instrumentation);

        Application app = instrumentation.newApplication(cl, appClass, appContext);
        reflector(ShadowActivityThread.ActivityThreadReflector.class, thread).setInitialApplication(app);
        reflector(ShadowLoadedApk.LoadedApkReflector.class, shadowOf(host).getLoadedApk()).setApplication(app);
        RuntimeEnvironment.setApplicationSupplier(() -> app);
        RuntimeEnvironment.application = app;

        instrumentation.onCreate(new Bundle());
        instrumentation.callApplicationOnCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }
}
