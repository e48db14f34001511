/*
 * Stand-in for the MoPub ad SDK's custom-event banner adapter
 * (com.mopub.mobileads.CustomEventBannerAdapter). The project reads its private field
 * mCustomEventBanner by reflection. No mediated network is part of this build, so a MoPubView
 * here never creates one and its adapter field stays null.
 */
package com.mopub.mobileads;

public class CustomEventBannerAdapter {

    private CustomEventBanner mCustomEventBanner;

    CustomEventBannerAdapter(CustomEventBanner customEventBanner) {
        mCustomEventBanner = customEventBanner;
    }
}
