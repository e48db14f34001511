/*
 * Stand-in for the AdMob SDK entry point (com.google.android.gms.ads.MobileAds), which no registry
 * here serves. No ad network is reached: initialize only records the app id it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static volatile String _applicationId;

    private MobileAds() {
    }

    /**
     * @throws IllegalArgumentException for a null context
     */
    public static void initialize(Context context, String applicationId) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        _applicationId = applicationId;
    }
}
