/*
 * Host code: Android's activity manager runs startInstrumentation by stopping the package's
 * process and starting it again under that instrumentation, with the arguments given (the app
 * restarts itself so). Robolectric's activity manager is a proxy that does nothing. Here that call
 * ends the run and starts the app anew as the start does (InstrumentedStart), with those arguments,
 * once the caller is done; every other call does nothing, as Robolectric's proxy does.
 */
package host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IInstrumentationWatcher;
import android.app.IUiAutomationConnection;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

@Implements(ActivityManager.class)
public class HostShadowActivityManager extends ShadowActivityManager {

    private static final IActivityManager SERVICE = ReflectionHelpers.createDelegatingProxy(IActivityManager.class, new Instrumentations());

    @Implementation(minSdk = Build.VERSION_CODES.O)
    protected static IActivityManager getService() {
        return SERVICE;
    }

    /** The calls of the activity manager that the host runs. */
    public static final class Instrumentations {

        public boolean startInstrumentation(ComponentName className, String profileFile, int flags, Bundle arguments,
                                            IInstrumentationWatcher watcher, IUiAutomationConnection connection,
                                            int userId, String abiOverride) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Application host = InstrumentedStart.hostApplication;
                InstrumentedStart.finish();
                // the process is started anew: the start runs again from the host's Application
                RuntimeEnvironment.setApplicationSupplier(() -> host);
                RuntimeEnvironment.application = host;
                try {
                    InstrumentedStart.boot(arguments != null ? arguments : new Bundle());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return true;
        }
    }
}
