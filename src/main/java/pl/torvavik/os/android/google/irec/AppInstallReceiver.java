/*
 * Watches for newly installed packages and hands each fresh install to an
 * IAppInstallTrackingCallback. The receiver registers itself with a filter that matches only
 * package-added broadcasts carrying "package:" data. onReceive calls the callback set through
 * setAppInstallTrackingCallback and skips broadcasts flagged as replacing an existing package.
 * Until a callback has been set, matching broadcasts are dropped, and a warning is logged only
 * when strict debug is enabled.
 */
package pl.torvavik.os.android.google.irec;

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

/**
 * Class AppInstallReceiver self-registering.
 */
@Keep
public class AppInstallReceiver extends SelfRegisteringReceiver {

    /**
     * The constant SCHEME_PACKAGE.
     */
    private static final String SCHEME_PACKAGE = "package";
    /**
     * The constant ACTION_UNKNOWN
     */
    private static final String ACTION_UNKNOWN = "unknown";
    /**
     * The constant PLAY_VENDING_REFERRER
     */
    private static final String PLAY_VENDING_REFERRER = "com.android.vending.INSTALL_REFERRER";
    /**
     * Callback.
     */
    private IAppInstallTrackingCallback _appInstallTrackingCallback;

    /**
     * Create tracking filter Instance of {@link TrackInstallsIntentFilter}.
     *
     * @return the Instance of {@link TrackInstallsIntentFilter}
     */
    @Keep
    public TrackInstallsIntentFilter createTrackingFilter() {
        // TrackInstallsIntentFilter is an inner class, so it has to be created from a receiver
        // instance like this.
        return new TrackInstallsIntentFilter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IntentFilter getNewReceiverFilter() {
        // Supplies the filter the base class registers with, so tracking covers package-added
        // broadcasts only.
        return createTrackingFilter();
    }

    /**
     * Sets app install tracking callback.
     *
     * @param callback the callback
     */
    @Keep
    protected final void setAppInstallTrackingCallback(IAppInstallTrackingCallback callback) {
        // The callback can be replaced at any time; the value read by the next onReceive is the
        // one used.
        _appInstallTrackingCallback = callback;
        if (isStrictDebugEnabled()) {
            getLogger().debug("setting callback in AppInstallTrackingReceiver from {} ", StackTraceInfo.getInvokingMethodName());
        }
    }

    /**
     * Gets app install tracking callback.
     *
     * @return the app install tracking callback
     */
    @Keep
    protected final IAppInstallTrackingCallback etAppInstallTrackingCallback() {
        return _appInstallTrackingCallback;
    }

    /**
     * Has replace flag.
     *
     * @param b the intent extras
     * @return if has replace flag
     */
    @Keep
    protected boolean hasReplaceFlag(Bundle b) {
        // Defaulting to false means an intent without the EXTRA_REPLACING extra counts as a fresh
        // install.
        boolean has = UtilsBundle.getBoolean(b, Intent.EXTRA_REPLACING, false);
        return has;
    }

    /**
     * Get package name.
     *
     * @param data the package uri
     * @return the name of package
     */
    @Keep
    protected String getPackageName(Uri data) {
        // For a URI such as "package:com.example.app", the scheme-specific part is
        // "com.example.app".
        String pkg = UtilsUris.getSchemeSpecificPart(data);
        return pkg;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isStrictDebugEnabled()) {
            getLogger().debug("AppInstallTrackingReceiver received intent... ");
        }
        // A null action in a String switch would throw NullPointerException; ACTION_UNKNOWN is
        // passed as the fallback value.
        final String action = UtilsIntent.getActionOr(intent, ACTION_UNKNOWN);
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                IAppInstallTrackingCallback callback = etAppInstallTrackingCallback();
                if (UtilsObjects.nonNull(callback)) {
                    // The callback receives this copy of the extras, the same bundle that was
                    // checked for the replace flag.
                    Bundle copy = UtilsIntent.getExtrasCopyOrNull(intent);
                    // Updates to an installed package also arrive as ACTION_PACKAGE_ADDED with
                    // EXTRA_REPLACING set; those are skipped so only first installs reach the
                    // callback.
                    if (!hasReplaceFlag(copy)) {
                        Uri data = UtilsIntent.getData(intent);
                        if (isStrictDebugEnabled()) {
                            getLogger().debug("...AppInstallTrackingReceiver invoking sync callback... ");
                        }
                        // The raw data Uri is passed as-is, so the callback has to pull the
                        // package name out itself, for example with getPackageName(Uri).
                        callback.handleInstall(action, copy, data);
                    }
                    // This is logged even when a replacing install skipped the callback.
                    if (isStrictDebugEnabled()) {
                        getLogger().debug("...AppInstallTrackingReceiver invoking callback done!");
                    }
                } else {
                    // Without a callback the install is lost, not queued, and it is reported only
                    // under strict debug.
                    if (isStrictDebugEnabled()) {
                        final String pkg = UtilsContext.getContextPackageName(context);
                        getLogger().warn("...AppInstallTrackingReceiver invoking (null) callback failed for pkg: {}", pkg);
                    }
                }
                break;
            // Any action other than package-added falls through to here and is only logged.
            case ACTION_UNKNOWN:
            default:
                if (isStrictDebugEnabled()) {
                    final String pkg = UtilsContext.getContextPackageName(context);
                    getLogger().debug("AppInstallTrackingReceiver unhandled action {} for package {}", action, pkg);
                }
                break;
        }
    }

    /**
     * Class TrackInstallsIntentFilter.
     */
    @Keep
    public class TrackInstallsIntentFilter extends IntentFilter {

        /**
         * Instantiates a new Track installs intent filter.
         */
        public TrackInstallsIntentFilter() {
            addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a "package:" data URI. A filter that declares no scheme
            // would not match intents that have data, so this line is needed for the action to be
            // delivered at all.
            addDataScheme(SCHEME_PACKAGE);
        }
    }

}
