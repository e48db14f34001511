/*
 * Listens for package-install broadcasts and the Play Store install-referrer broadcast, and
 * forwards the install-related ones to an AppInstallTrackingServiceBinder. The receiver gives the
 * SelfRegisteringReceiver base its own intent filter through getNewReceiverFilter. The owning
 * service must hand it a binder through setAppInstallTrackingServiceBinder before broadcasts
 * arrive; until then each handled broadcast is logged as an error and dropped.
 */
package pl.torvavik.os.android.google;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class AppInstallTrackingReceiver extends SelfRegisteringReceiver {

    /**
     * Substituted when an intent has no action, because switching on a null String throws
     * NullPointerException; it matches no case, so such intents are ignored.
     */
    private static final String ACTION_UNKNOWN = "action_unknown";
    /**
     * Action the Play Store broadcasts with install referrer data; onReceive handles it the same
     * way as a package being added.
     */
    private static final String PLAY_VENDING_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String SCHEME_PACKAGE = "package";
    /**
     * Builds a new filter on each call; TrackInstallsIntentFilter is an inner (non-static) class,
     * so each instance is tied to this receiver.
     */
    public TrackInstallsIntentFilter createTrackingFilter() {
        return new TrackInstallsIntentFilter();
    }

    @Override
    protected IntentFilter getNewReceiverFilter() {
        return createTrackingFilter();
    }

    /**
     * Matches seven actions, but onReceive forwards only some of them; ACTION_PACKAGE_CHANGED and
     * ACTION_PACKAGE_RESTARTED pass this filter and are then dropped by the switch.
     */
    public class TrackInstallsIntentFilter extends IntentFilter {
        public TrackInstallsIntentFilter() {
            addAction(Intent.ACTION_PACKAGE_ADDED);
            addAction(Intent.ACTION_PACKAGE_CHANGED);
            addAction(Intent.ACTION_PACKAGE_INSTALL);
            addAction(Intent.ACTION_PACKAGE_REPLACED);
            addAction(Intent.ACTION_PACKAGE_RESTARTED);
            addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            addAction(PLAY_VENDING_REFERRER);
            // Once a data scheme is declared, only intents whose data URI uses the package scheme,
            // or that carry no data URI at all (empty scheme), match this filter.
            addDataScheme(SCHEME_PACKAGE);
            addDataScheme("");
        }
    }


    /**
     * Set by the owning service, which also sets it back to null during its cleanup; it is read on
     * every handled broadcast.
     */
    private AppInstallTrackingServiceBinder _appInstallTrackingService;

    protected void setAppInstallTrackingServiceBinder(AppInstallTrackingServiceBinder appInstallTrackingService){
        _appInstallTrackingService = appInstallTrackingService;
        if(isStrictDebugEnabled()) {
            getLogger().debug("setting binder in AppInstallTrackingReceiver from {} ", StackTraceInfo.getInvokingMethodName());
        }
    }

    private AppInstallTrackingServiceBinder getAppInstallTrackingService(){
        return _appInstallTrackingService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
                if(isStrictDebugEnabled()) {getLogger().debug("Tracking install in AppInstallTrackingReceiver... ");}
                if (intent != null) {
                    String action = intent.getAction() != null ? intent
                            .getAction() : ACTION_UNKNOWN;
                    Bundle extras = intent.getExtras();
                    Uri data = intent.getData();

                    if(isStrictDebugEnabled()) {getLogger().debug("...AppInstallTrackingReceiver checking action... ");}
                    // Only the listed cases reach the binder, which receives the action, extras
                    // and data URI unchanged; any other action falls out of the switch and nothing
                    // happens.
                    switch (action) {
                        case PLAY_VENDING_REFERRER:
                        case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                        case Intent.ACTION_PACKAGE_ADDED:
                        case Intent.ACTION_PACKAGE_REPLACED:
                        case Intent.ACTION_INSTALL_PACKAGE:{
                            AppInstallTrackingServiceBinder binder = getAppInstallTrackingService();
                            if(isStrictDebugEnabled()) {getLogger().debug("...AppInstallTrackingReceiver getting Service Binder... ");}
                            if (binder != null) {
                                if(isStrictDebugEnabled()) {getLogger().debug("...AppInstallTrackingReceiver forwarding data to Service Binder... ");}
                                binder.handleInstall(action,extras,data);
                                if(isStrictDebugEnabled()) {getLogger().debug("...AppInstallTrackingReceiver done!");}
                            } else {
                                // Without a binder the broadcast is lost; the log names the
                                // context's package, or the context itself when no package name
                                // can be found.
                                String packageContextName = UtilsContext.getContextPackageName(context);
                                getLogger().error((packageContextName != null ? packageContextName : " unknown package?/context["+(context == null ? "null" : context.toString())+"]") + "/AppInstallTrackingReceiver android.os.Binder null - abandon tracking!!!");
                            }
                        } break;
                    }
                }
    }
}
