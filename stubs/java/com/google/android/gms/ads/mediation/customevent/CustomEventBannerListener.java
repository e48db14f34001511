/*
 * Stand-in for the AdMob mediation listener of a custom-event banner
 * (com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener), which no registry
 * here serves: what a custom event tells AdMob about its banner.
 */
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
