/*
 * Adapts the older com.google.ads custom event banner listener onto the newer Play services
 * CustomEventBannerListener, so a banner adapter written against the old callbacks can report to
 * the new mediation layer; each old callback forwards to exactly one new one.
 */
package pl.torvavik.os.android.ads.admob;

import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdmobListenerWrapper implements CustomEventBannerListener{
    private final com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener _customEventBannerListener;
    public AdmobListenerWrapper(com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener customEventBannerListener){

        _customEventBannerListener = customEventBannerListener;
    }
    @Override
    public void onFailedToReceiveAd() {
        // The old callback carries no error detail, so a fixed -1 is passed as the failure code.
        _customEventBannerListener.onAdFailedToLoad(-1);
    }

    @Override
    public void onPresentScreen() {
        _customEventBannerListener.onAdOpened();

    }

    @Override
    public void onDismissScreen() {
        _customEventBannerListener.onAdClosed();
    }

    @Override
    public void onLeaveApplication() {
        _customEventBannerListener.onAdLeftApplication();
    }

    @Override
    public void onReceivedAd(View view) {
        _customEventBannerListener.onAdLoaded(view);
    }

    @Override
    public void onClick() {
        _customEventBannerListener.onAdClicked();
    }
}
