/*
 * Resolves the "eCoins.APPLY_ADS_EARNINGS" action to ApplyAdsEarning and builds that activity. It
 * then keeps asking the activity to show interstitial "i1", recording each listener callback,
 * until one is shown. Dismissing the ad's dialog must then bring "done", and no load may have
 * failed.
 */
package family;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.earn.ApplyAdsEarning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The eCoins app opens ApplyAdsEarning by its action; once the rewards server's ad config
 * has arrived, the screen serves the server's interstitial unit "i1".
 */
public class ApplyAdsEarningTest extends FamilyStart {

    @Test
    public void earningScreenOpensByItsActionAndServesTheInterstitial() throws Exception {
        Intent intent = new Intent("eCoins.APPLY_ADS_EARNINGS").setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ApplyAdsEarning.class.getName(), resolved.activityInfo.name);
        // The resolved class becomes an explicit component so Robolectric builds exactly the
        // activity the action names.
        intent.setClassName(app, resolved.activityInfo.name);
        ApplyAdsEarning earning = Robolectric.buildActivity(ApplyAdsEarning.class, intent).setup().get();

        List<String> seen = new ArrayList<>();
        MoPubBaseActivity.IOnExit onExit = new MoPubBaseActivity.IOnExit() {
            public void onLoad(MoPubInterstitial ad) { seen.add("load"); }
            public void onShow(MoPubInterstitial ad) { seen.add("show"); }
            // A failure with a null ad is recorded as "refused", which marks a request turned down
            // before any ad existed, as opposed to a real load failure.
            public void onFailed(MoPubInterstitial ad) { seen.add(ad == null ? "refused" : "failed"); }
            public void onClicked(MoPubInterstitial ad) { seen.add("clicked"); }
            public void onDone(MoPubInterstitial ad) { seen.add("done"); }
        };
        // refused at once while the serving state (loaded on resume from the server) is still off
        assertTrue(seen.toString(), idleUntil(() -> {
            // A new request is made only at the start or after a refusal, so a load already in
            // progress is not requested twice while the loop polls for up to 15 s.
            if (seen.isEmpty() || seen.get(seen.size() - 1).equals("refused")) {
                earning.showInterAd(earning, "i1", earning, null, onExit);
            }
            return seen.contains("show");
        }, 15000));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Closing the interstitial's dialog has to lead to onDone within 2 s.
        shown.dismiss();
        assertTrue(idleUntil(() -> seen.contains("done"), 2000));
        assertTrue(seen.toString(), !seen.contains("failed"));
    }
}
