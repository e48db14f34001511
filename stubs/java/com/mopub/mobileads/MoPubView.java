/*
 * Stand-in for the MoPub ad SDK's banner view (com.mopub.mobileads.MoPubView). No ad network is
 * reached: loadAd() shows a plain placeholder (a grey "Advertisement" box) and reports it loaded;
 * a click on it is reported as a banner click. The placeholder's response names, in its server
 * extras ("adUnitID", as MoPub's server names a mediated AdMob unit), the AdMob unit that the
 * caller's ad configuration puts in the local extras ("mopub_unit_account_admob"). A load without
 * an ad unit fails with MISSING_AD_UNIT_ID, and custom events (mediated networks) fail with
 * ADAPTER_NOT_FOUND, as no such network is part of this build. The project reads the private
 * fields mAdViewController and mCustomEventBannerAdapter by reflection, so they keep those names.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.AdFormat;
import com.mopub.network.AdResponse;

import java.util.Map;
import java.util.TreeMap;

public class MoPubView extends FrameLayout {

    /** Receives what happens to a banner. */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /** Width and height of the placeholder, in dp (a standard banner). */
    private static final int AD_WIDTH_DP = 320;
    private static final int AD_HEIGHT_DP = 50;
    /** Ad type of the locally made placeholder response. */
    private static final String PLACEHOLDER_AD_TYPE = "placeholder";
    /** The local extra in which the caller gives its AdMob unit. */
    private static final String LOCAL_ADMOB_UNIT = "mopub_unit_account_admob";
    /** The server extra naming a mediated AdMob unit. */
    private static final String SERVER_ADMOB_UNIT = "adUnitID";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdViewController mAdViewController = new AdViewController();
    private CustomEventBannerAdapter mCustomEventBannerAdapter;
    private BannerAdListener mBannerAdListener;
    private String mAdUnitId;
    private String mKeywords;
    private Location mLocation;
    private Map<String, Object> mLocalExtras = new TreeMap<>();
    private boolean mAutorefreshEnabled = true;
    private boolean mTesting;
    private int mTimeoutMillis = -1;
    private boolean mDestroyed;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder for the current ad unit and reports it loaded, on the main thread.
     * Without an ad unit the load fails with MISSING_AD_UNIT_ID.
     */
    public void loadAd() {
        if (mDestroyed) {
            return;
        }
        final String adUnitId = mAdUnitId;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                Object admobUnit = mLocalExtras.get(LOCAL_ADMOB_UNIT);
                Map<String, String> serverExtras = new TreeMap<>();
                if (admobUnit instanceof String && !((String) admobUnit).isEmpty()) {
                    serverExtras.put(SERVER_ADMOB_UNIT, (String) admobUnit);
                }
                mAdViewController.setAdResponse(new AdResponse(PLACEHOLDER_AD_TYPE, null,
                        PLACEHOLDER_AD_TYPE, null, mTimeoutMillis >= 0 ? mTimeoutMillis : null, serverExtras));
                setAdContentView(createPlaceholder());
                adLoaded();
            }
        });
    }

    /** Stops the banner for good: its views and listener are dropped. */
    public void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        mBannerAdListener = null;
        mCustomEventBannerAdapter = null;
        mAdViewController.setAdResponse(null);
    }

    public void forceRefresh() {
        loadAd();
    }

    /**
     * Tries the failover of the current response. Placeholder responses have none, so the failure
     * is reported to the listener and false is returned.
     */
    protected boolean loadFailUrl(MoPubErrorCode errorCode) {
        AdResponse response = mAdViewController.getAdResponse();
        String failoverUrl = response != null ? response.getFailoverUrl() : null;
        if (failoverUrl != null && !failoverUrl.isEmpty()) {
            loadAd();
            return true;
        }
        adFailed(errorCode != null ? errorCode : MoPubErrorCode.NO_FILL);
        return false;
    }

    /**
     * Loads a mediated network's custom event. No such network is part of this build, so this
     * goes on to the failover with ADAPTER_NOT_FOUND.
     */
    protected void loadCustomEvent(String className, Map<String, String> classData) {
        loadFailUrl(MoPubErrorCode.ADAPTER_NOT_FOUND);
    }

    /** Counts a click on the ad and reports it. */
    protected void registerClick() {
        adClicked();
    }

    /** Impression tracking goes to the ad network, which is not reached here. */
    protected void trackNativeImpression() {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    protected void adLoaded() {
        BannerAdListener listener = mBannerAdListener;
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    protected void adFailed(MoPubErrorCode errorCode) {
        BannerAdListener listener = mBannerAdListener;
        if (listener != null) {
            listener.onBannerFailed(this, errorCode);
        }
    }

    protected void adPresentedOverlay() {
        BannerAdListener listener = mBannerAdListener;
        if (listener != null) {
            listener.onBannerExpanded(this);
        }
    }

    protected void adClosed() {
        BannerAdListener listener = mBannerAdListener;
        if (listener != null) {
            listener.onBannerCollapsed(this);
        }
    }

    protected void adClicked() {
        BannerAdListener listener = mBannerAdListener;
        if (listener != null) {
            listener.onBannerClicked(this);
        }
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    /** Width of the ad in dp. */
    public int getAdWidth() {
        return AD_WIDTH_DP;
    }

    /** Height of the ad in dp. */
    public int getAdHeight() {
        return AD_HEIGHT_DP;
    }

    /** The activity this view lives in, or null when its context holds none. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }

    /** Replaces the local extras with a copy of the given map. */
    public void setLocalExtras(Map<String, Object> localExtras) {
        mLocalExtras = localExtras != null ? new TreeMap<>(localExtras) : new TreeMap<String, Object>();
    }

    /** A copy of the local extras; change it and hand it back through setLocalExtras. */
    public Map<String, Object> getLocalExtras() {
        return new TreeMap<>(mLocalExtras);
    }

    /** The placeholder never changes, so refreshing is only recorded. */
    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return mAutorefreshEnabled;
    }

    /** Shows the given view as the ad, centred, in place of what was shown before. */
    public void setAdContentView(View view) {
        removeAllViews();
        if (view != null) {
            addView(view, new FrameLayout.LayoutParams(dp(AD_WIDTH_DP), dp(AD_HEIGHT_DP), Gravity.CENTER));
        }
    }

    public void setTesting(boolean useTesting) {
        mTesting = useTesting;
    }

    public boolean getTesting() {
        return mTesting;
    }

    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    public void setTimeout(int milliseconds) {
        mTimeoutMillis = milliseconds;
    }

    /** The raw ad markup; placeholders have none. */
    public String getResponseString() {
        return null;
    }

    /** The ad network's click tracking url; placeholders have none. */
    public String getClickTrackingUrl() {
        return null;
    }

    private View createPlaceholder() {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Advertisement");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        placeholder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerClick();
            }
        });
        return placeholder;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
