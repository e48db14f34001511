/*
 * Provides a named running-state service and a static self-test that binds to it, reads its
 * running state through the binder proxy and logs the result. The test connection calls unbind as
 * soon as it connects, before the state is read, so each successful bind does one query.
 */
package pl.torvavik.base.android.services.runningstate;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.services.BaseRunningStateBinderService;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.services.binders.IRunningServiceBinder;
import pl.torvavik.base.android.services.binders.RunningServiceBaseBinderProxy;

public class TestRunningState extends BaseRunningStateBinderService {

    public static final String LOG_TAG = "TestGetServiceStateImpl";

    @Override
    public @NonNull
    String getServiceName() {
        return LOG_TAG;
    }

    public static void doTest(final Context context) {
        String pkgName = UtilsContext.getContextPackageName(context);
        // If the package name is null, the && short-circuits: no bind is attempted and bound is
        // false. Otherwise the target component is built from that package and this class's name.
        boolean bound = pkgName != null &&
                UtilsServices.bindAutoCreate(
                        context,
                        new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                UtilsServices.unbind(context, this);
                                try {
                                    // we get binder interface
                                    IRunningServiceBinder iRunningService =
                                            RunningServiceBaseBinderProxy.asInterface(service);
                                    // have state all we need
                                    int state = iRunningService.getRunningState();
                                    // The numeric state is also mapped to a readable name so the
                                    // log shows both, as "running state:<n>/<name>".
                                    String stateString = RunningServiceBaseBinderProxy.getStateAsName(state);

                                    Log.d(LOG_TAG, "onServiceConnected: " +
                                            "running state:" + state + "/" + stateString);
                                    }
                                catch (Exception e) {
                                    // An exception from the proxy or the remote call is logged
                                    // here rather than thrown out of the connection callback.
                                    e.printStackTrace();
                                    Log.e(LOG_TAG, "onServiceConnected: " +
                                            "running state exc:" + e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Log.d(LOG_TAG, "onServiceDisconnected: ");

                            }
                        },
                        new ComponentName(pkgName,TestRunningState.class.getName())
                );
        // This logs only the result of the bind request; the state itself arrives later, in
        // onServiceConnected.
        Log.d(LOG_TAG, "onDoTest: running state bind:" + bound);
    }
}
