/*
 * Stand-in for the older AdMob mediation listener of a custom-event banner
 * (com.google.ads.mediation.customevent.CustomEventBannerListener), which no registry here serves.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();

    void onClick();
}
