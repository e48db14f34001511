/*
 * Host code: on Android, a broadcast reaches the <receiver>s of the app's manifest whose component
 * is enabled (by the manifest, or as the app set it through the package manager) and that it
 * names or whose filters match it. Robolectric registers the manifest's receivers on the
 * instrumentation that is running when it creates its Application, and delivers each broadcast to
 * the receivers of the instrumentation running then, whatever their component's state. This
 * registers those same receivers on the app's own instrumentation (InstrumentedStart), each
 * delivered only while its component is enabled.
 */
package host;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

final class ManifestReceivers {

    private ManifestReceivers() {
    }

    /**
     * Registers, through the app's context, the receivers Robolectric registered from the manifest
     * (those of the given classes among the registered ones); call it once the app's
     * instrumentation runs.
     */
    static void register(Context appContext, List<ShadowApplication.Wrapper> registered, List<String> receiverClasses) {
        for (ShadowApplication.Wrapper receiver : registered) {
            String name = receiver.broadcastReceiver.getClass().getName();
            if (receiverClasses.contains(name)) {
                appContext.registerReceiver(receiver.broadcastReceiver, receiver.intentFilter, receiver.broadcastPermission,
                        new WhileEnabled(new ComponentName(appContext.getPackageName(), name)), receiver.flags);
            }
        }
    }

    /** The main thread's handler for one receiver: it hands it a broadcast only while its component is enabled. */
    private static final class WhileEnabled extends Handler {
        private final ComponentName component;

        WhileEnabled(ComponentName component) {
            super(Looper.getMainLooper());
            this.component = component;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // as Android resolves a receiver: a disabled component is not found
                RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(component, 0);
            } catch (PackageManager.NameNotFoundException disabled) {
                return;
            }
            super.dispatchMessage(msg);
        }
    }
}
