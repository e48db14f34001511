package smsfree;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.LinearLayoutWrapper;
import pl.torvavik.projects.android.common.dao.ads.ClkStateLimit;
import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;
import pl.torvavik.projects.android.common.tor.apps.TorApp;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The ad units and serving state come from the rewards server (g=data&a=mopub&s=get_units
 * and get_state, stubs/servers/data/api.json); the compose screen's banner "b1" and an
 * interstitial "i1" show through the MoPub stand-in; taps on them count as clicks of the account's
 * AdMob unit, and the server's click limit blocks the banner.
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
    public void tapsOnTheAdsCountAsAdMobClicksAndTheServerLimitBlocksTheBanner() throws Exception {
        MoPubBaseActivity activity = composeWithBanner();
        TorApp tor = (TorApp) app;
        // the banner serves the account's AdMob unit; the server allows 2 AdMob banner clicks (event 100),
        // and the click past them disables the banner
        for (int tapped = 1; tapped <= 3; tapped++) {
            assertTrue(idleUntil(() -> EcoinsAccountTest.find(banner(activity), "Advertisement") != null, 3000));
            tap(EcoinsAccountTest.find(banner(activity), "Advertisement"));
            int counted = tapped;
            assertTrue("tap " + tapped + " counted", idleUntil(() -> clicks(tor, 100) == counted, 5000));
            assertEquals(tapped > 2, ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 100, false)));
        }
        // the banner's wrapper now takes the taps: the next one reaches no ad
        assertTrue(idleUntil(() -> !((LinearLayoutWrapper) banner(activity).getParent()).isClkEnabled(), 5000));
        tap(EcoinsAccountTest.find(banner(activity), "Advertisement"));
        idleUntil(() -> false, 500);
        assertEquals(3, clicks(tor, 100));

        // a tap on the interstitial counts under its own limit (event 101)
        activity.showInterAd(activity, "i1", activity, null, null);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && EcoinsAccountTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Advertisement") != null, 3000));
        tap(EcoinsAccountTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Advertisement"));
        assertTrue(idleUntil(() -> clicks(tor, 101) == 1, 5000));
        assertFalse(ClkStateLimit.isClkDisabled(tor.getClkStateOnEventTrack("AdMob", 101, false)));
    }

    /** AdMob clicks counted so far for the event. */
    private static int clicks(TorApp tor, int eventId) {
        return ClkStateLimit.getEventCount(tor.getClkStateOnEventTrack("AdMob", eventId, false));
    }

    /** A finger's tap on the middle of the view, scrolled into sight, dispatched from its window as the screen does. */
    private static void tap(View view) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idleUntil(() -> false, 100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
