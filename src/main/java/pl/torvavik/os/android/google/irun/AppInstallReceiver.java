/*
 * Listens for package-added broadcasts on the "package" data scheme and hands each fresh install,
 * but not a replacement of an existing app, to an IAppInstallTrackingCallback. The filter it
 * registers with comes from createTrackingFilter, which the SelfRegisteringReceiver base obtains
 * through getNewReceiverFilter. The callback is stored by setAppInstallTrackingCallback and read
 * back in onReceive; while it is null, broadcasts are only logged. Subclasses use getPackageName
 * to turn the broadcast's data URI into a package name.
 */
package pl.torvavik.os.android.google.irun;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;

import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.receivers.SelfRegisteringReceiver;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.uris.UtilsUris;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.google.IAppInstallTrackingCallback;

@Keep
public class AppInstallReceiver extends SelfRegisteringReceiver {
    /**
     * Returns a new inner filter on every call, so each registration gets its own filter instance.
     */
    @Keep
    public TrackInstallsIntentFilter createTrackingFilter() { return new TrackInstallsIntentFilter(); }

    @Override
    protected IntentFilter getNewReceiverFilter() { return createTrackingFilter(); }

    private static final String SCHEME_PACKAGE = "package";
    /**
     * Fallback action so the string switch in onReceive never sees null, since switching on a null
     * String throws NullPointerException.
     */
    private static final String ACTION_UNKNOWN = "unknown";
    private static final String PLAY_VENDING_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * Null until setAppInstallTrackingCallback runs; while null, onReceive ignores installs apart
     * from a strict-debug warning.
     */
    private IAppInstallTrackingCallback _appInstallTrackingCallback;

    /**
     * Under strict debug, logs the calling method's name so it is visible who installed the
     * callback.
     */
    @Keep
    protected final void setAppInstallTrackingCallback(IAppInstallTrackingCallback callback) {
        _appInstallTrackingCallback = callback;
        if (isStrictDebugEnabled()) {
            getLogger().debug("setting callback in AppInstallTrackingReceiver from {} ",
                    StackTraceInfo.getInvokingMethodName());
        }
    }

    @Keep
    protected final IAppInstallTrackingCallback etAppInstallTrackingCallback() {
        return _appInstallTrackingCallback;
    }

    /**
     * Reads EXTRA_REPLACING with false as the default, so when the key is absent the broadcast
     * counts as a first install.
     */
    @Keep
    protected boolean hasReplaceFlag(Bundle bundle) {
        return UtilsBundle.getBoolean(bundle, Intent.EXTRA_REPLACING,false);
    }

    /**
     * Package broadcasts carry a URI such as "package:com.example.app"; its scheme-specific part
     * is the bare name, here "com.example.app".
     */
    @Keep
    protected String getPackageName(Uri data) {
        return UtilsUris.getSchemeSpecificPart(data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("AppInstallTrackingReceiver received intent... ");
        }

        String action = UtilsIntent.getActionOr(intent,ACTION_UNKNOWN);
        switch (action) {
            // Android also sends this action when an app is updated, with EXTRA_REPLACING set to
            // true; such updates skip the callback, although the "done" log still runs.
            case Intent.ACTION_PACKAGE_ADDED: {
                IAppInstallTrackingCallback appInstallTrackingCallback = etAppInstallTrackingCallback();
                if (UtilsObjects.nonNull(appInstallTrackingCallback)) {
                    // The same extras copy is tested for the replace flag and then passed on to
                    // the callback.
                    Bundle extras =UtilsIntent.getExtrasCopyOrNull(intent);
                    if (!hasReplaceFlag(extras)) {
                        Uri data = UtilsIntent.getData(intent);
                        if (isStrictDebugEnabled()) {
                            getLogger().debug("...AppInstallTrackingReceiver " +
                                    "invoking sync callback... ");
                        }
                        appInstallTrackingCallback.handleInstall(action,extras,data);
                    }
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("...AppInstallTrackingReceiver invoking "
                                + "callback done!");
                    }
                } else {
                    if (isStrictDebugEnabled()) {
                        String packageName = UtilsContext.getContextPackageName(context);
                        getLogger().warn("...AppInstallTrackingReceiver invoking " +
                                "(null) callback failed for pkg: {}",packageName);
                    }
                }
            }
            break;
            // An intent without an action arrives here as ACTION_UNKNOWN and, like any other
            // action, is only logged.
            case ACTION_UNKNOWN:
            default: {
                if (isStrictDebugEnabled()) {
                    String packageName = UtilsContext.getContextPackageName(context);
                    getLogger().debug("AppInstallTrackingReceiver unhandled action {} for package {}",
                            action,packageName);
                }
            }
            break;
        }
    }

    /**
     * A non-static inner class, so each filter instance belongs to a receiver instance.
     */
    @Keep
    public class TrackInstallsIntentFilter extends IntentFilter {
        public TrackInstallsIntentFilter(){
            //filters:
            addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts always carry data, and a filter with no data scheme matches only
            // intents without data, so the filter would match nothing without this line.
            addDataScheme(SCHEME_PACKAGE);
        }
    }
}
