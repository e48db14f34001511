/*
 * Stand-in for the MoPub ad SDK's custom-event interstitial base class
 * (com.mopub.mobileads.CustomEventInterstitial): what a mediated interstitial network implements.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    /** Receives the outcome of a custom-event interstitial load. */
    public interface CustomEventInterstitialListener {
    }

    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
