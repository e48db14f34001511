package pl.torvavik.projects.android.common.services.app;

import android.support.annotation.Keep;

import pl.torvavik.projects.android.common.services.AppAutoStartService;

/**
 * The app start service: the app enables or disables this component on attach
 * (BaseInstrumentedApp.setupAppStartServiceState), and other apps of the family start it in the
 * ISCH package to start that app (PkgEcoins.startServiceIschAppStart). It is the
 * {@link AppAutoStartService} under the component name those callers use.
 */
@Keep
public class ServiceAppStart extends AppAutoStartService {

    @Keep
    public ServiceAppStart() {
    }
}
