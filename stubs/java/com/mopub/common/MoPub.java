/*
 * Stand-in for the MoPub ad SDK entry point (com.mopub.common.MoPub). No ad network is reached:
 * initializeSdk only records the configuration and reports, on the main thread, that it is done;
 * banners and interstitials then show plain placeholders (see MoPubView, MoPubInterstitial).
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {

    private static volatile boolean _sdkInitialized;
    private static volatile SdkConfiguration _configuration;
    private static volatile boolean _viewabilityDisabled;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return _sdkInitialized;
    }

    /** Viewability measurement is not run by this stand-in; the call is only recorded. */
    public static void disableViewability(ExternalViewabilitySessionManager.ViewabilityVendor vendor) {
        if (vendor != null) {
            _viewabilityDisabled = true;
        }
    }

    /**
     * Marks the SDK as initialised and calls the listener on the main thread.
     *
     * @throws IllegalArgumentException for a null context or configuration
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (context == null || configuration == null) {
            throw new IllegalArgumentException("initializeSdk needs a context and a configuration");
        }
        _configuration = configuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _sdkInitialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }
}
