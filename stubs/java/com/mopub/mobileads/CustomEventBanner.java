/*
 * Stand-in for the MoPub ad SDK's custom-event banner base class
 * (com.mopub.mobileads.CustomEventBanner): what a mediated banner network implements.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventBanner {

    /** Receives the outcome of a custom-event banner load. */
    public interface CustomEventBannerListener {
    }

    protected abstract void loadBanner(Context context,
                                       CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras,
                                       Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
