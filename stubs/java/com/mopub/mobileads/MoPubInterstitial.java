/*
 * Stand-in for the MoPub ad SDK's interstitial (com.mopub.mobileads.MoPubInterstitial). No ad
 * network is reached: load() readies a plain placeholder (through its MoPubInterstitialView, a
 * MoPubView) and show() puts it on screen in a full-screen dialog with a Close button; a click on
 * the placeholder counts as an ad click, closing the dialog dismisses the interstitial. The
 * project reads the private field mInterstitialView by reflection, so it keeps that name.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Map;

public class MoPubInterstitial {

    /** Receives what happens to an interstitial. */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** The ad view an interstitial loads its ad into. */
    public class MoPubInterstitialView extends MoPubView {

        public MoPubInterstitialView(Context context) {
            super(context);
        }

        @Override
        protected void adLoaded() {
            mReady = true;
            InterstitialAdListener listener = mInterstitialAdListener;
            if (listener != null) {
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        }

        @Override
        protected void adFailed(MoPubErrorCode errorCode) {
            mReady = false;
            InterstitialAdListener listener = mInterstitialAdListener;
            if (listener != null) {
                listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
            }
        }

        @Override
        protected void adClicked() {
            InterstitialAdListener listener = mInterstitialAdListener;
            if (listener != null) {
                listener.onInterstitialClicked(MoPubInterstitial.this);
            }
        }
    }

    private final Activity mActivity;
    private MoPubInterstitialView mInterstitialView;
    private InterstitialAdListener mInterstitialAdListener;
    private Dialog mDialog;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mInterstitialView = new MoPubInterstitialView(activity);
        mInterstitialView.setAdUnitId(adUnitId);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mInterstitialAdListener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        mInterstitialView.setLocalExtras(localExtras);
    }

    public boolean isReady() {
        return mReady && !mDestroyed;
    }

    /** Readies the placeholder; the listener hears of it on the main thread. */
    public void load() {
        if (mDestroyed) {
            return;
        }
        mReady = false;
        mInterstitialView.loadAd();
    }

    /**
     * Shows the readied placeholder full screen.
     *
     * @return false when nothing is ready or the activity is gone
     */
    public boolean show() {
        if (!isReady() || mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        mReady = false;
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        ViewGroup oldParent = (ViewGroup) mInterstitialView.getParent();
        if (oldParent != null) {
            oldParent.removeView(mInterstitialView);
        }
        content.addView(mInterstitialView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button close = new Button(mActivity);
        close.setText(android.R.string.cancel);
        content.addView(close, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mDialog == dialog) {
                    mDialog = null;
                    InterstitialAdListener listener = mInterstitialAdListener;
                    if (listener != null && !mDestroyed) {
                        listener.onInterstitialDismissed(MoPubInterstitial.this);
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mDialog = dialog;
        dialog.show();
        InterstitialAdListener listener = mInterstitialAdListener;
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    /** Closes a shown placeholder without reporting it and drops the listener. */
    public void destroy() {
        mDestroyed = true;
        mReady = false;
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mInterstitialAdListener = null;
        mInterstitialView.destroy();
    }
}
