package smsfree;

import android.app.Dialog;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.projects.android.common.dao.ads.ClkStateLimit;
import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;
import pl.torvavik.projects.android.common.tor.apps.TorApp;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: the ad units and serving state come from the rewards server (g=data&a=mopub&s=get_units
 * and get_state, stubs/servers/data/api.json); the compose screen's banner "b1" and an
 * interstitial "i1" show through the MoPub stand-in; the server's click limits count clicks.
 */
public class AdsTest extends AppStart {

    private MoPubView banner(MoPubBaseActivity activity) {
        return (MoPubView) activity.findViewById(pl.torvavik.projects.android.common.R.id.mopub);
    }

    /** The compose screen, once its banner serves the unit the server gave for "b1". */
    private MoPubBaseActivity composeWithBanner() throws Exception {
        MoPubBaseActivity activity = Robolectric.buildActivity(NewSmsActivity.class).setup().get();
        assertTrue("banner b1 from the server", idleUntil(() -> banner(activity) != null
                && "smsfree-banner-b1".equals(banner(activity).getAdUnitId()), 15000));
        return activity;
    }

    @Test
    public void bannerAndInterstitialServeTheServerUnits() throws Exception {
        MoPubBaseActivity activity = composeWithBanner();
        assertTrue(idleUntil(() -> EcoinsAccountTest.find(banner(activity), "Advertisement") != null, 3000));

        List<String> seen = new ArrayList<>();
        activity.showInterAd(activity, "i1", activity, null, new MoPubBaseActivity.IOnExit() {
            public void onLoad(MoPubInterstitial ad) { seen.add("load"); }
            public void onShow(MoPubInterstitial ad) { seen.add("show"); }
            public void onFailed(MoPubInterstitial ad) { seen.add("failed"); }
            public void onClicked(MoPubInterstitial ad) { seen.add("clicked"); }
            public void onDone(MoPubInterstitial ad) { seen.add("done"); }
        });
        // shown at all means "i1" resolved to the server's unit: without a unit it fails at once
        assertTrue(idleUntil(() -> seen.contains("show"), 3000));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertNotNull(EcoinsAccountTest.find(shown.getWindow().getDecorView(), "Advertisement"));
        shown.dismiss();
        assertTrue(idleUntil(() -> seen.contains("done"), 2000));
        assertFalse(seen.contains("failed"));
    }

    @Test
    public void clicksStopWhenTheServerLimitIsReached() throws Exception {
        composeWithBanner();
        TorApp tor = (TorApp) app;
        // the server allows 2 AdMob banner clicks (event 100); each click is counted as
        // MoPubBaseActivity.incApplyLocalEvent counts it
        assertFalse(ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 100, true)));
        assertFalse(ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 100, true)));
        assertTrue(ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 100, true)));
        // the interstitial's limit (event 101) is its own
        assertFalse(ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 101, false)));
    }
}
