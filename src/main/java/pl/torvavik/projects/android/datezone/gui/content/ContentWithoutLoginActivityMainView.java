/*
 * Hosts content with the session guard turned off. On creation it logs a screen event, sets up the
 * main view, posts an interstitial ad, sets up payments and places an unguarded ContentFragment in
 * the container. Fragments can later replace themselves in that same container through
 * swapRootChildFragment, and each fragment reported as laid out is told to update. On back press
 * it checks login, tears down the interstitial and finishes.
 */
package pl.torvavik.projects.android.datezone.gui.content;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.TextView;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.fragments.UpdatableFragment;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.payments.paypal.PayPalCredentials;
import pl.torvavik.os.android.payments.paypal.PayPalInstance;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ActivityRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextJustifier;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class ContentWithoutLoginActivityMainView
        extends MainViewActivity
        implements ContentActivityCallbacks {

    /**
     * Returning false turns off the base class's session guard for this activity.
     */
    @Override
    protected boolean isSessionGuarded() {
        return false;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.WITHOUT_CONTENT_ACTIVITY);
        MainView mainView =
                new MainView(this, R.layout.content_without_login_activity_layout);

        //allow MainView to use custom style toolbar and progress bar
        mainView.setToolbarExDrawable(peekSettings());
        mainView.setProgressIndeterminateDrawable(peekSettings());

        setContentView(mainView);
        // The ad request is posted to the view's queue instead of running now, so it starts after
        // the current creation work.
        voidTryShowAd(getMainView());
        // The root fragment's buy path adds a PayPal button, which needs the library set up once.
        PayPalInstance.initPayPalInstance(this, PayPalCredentials.appIdLive, peekSettings());
        ContentFragment rootFragment = new ContentFragment();
        // Marks the root fragment as not session-guarded, to match this activity.
        SessionManager.setDontGuardSession(rootFragment);
        Bundle b = new Bundle();
        // Sets content_act_key and agreement_key to true and std_compilant_key to false.
        b.putBoolean("content_act_key", true);
        b.putBoolean("agreement_key", true);
        boolean isCompliant = false;
        b.putBoolean("std_compilant_key", isCompliant);
        rootFragment.setArguments(b);
        // commitAllowingStateLoss lets the transaction run even after state was saved, but the
        // change is lost if the activity is later restored from that state.
        getFragmentManager().
                beginTransaction().
                replace(R.id.container,
                        rootFragment).
                commitAllowingStateLoss();
    }

    /**
     * Justifies the text to the full display width in pixels, taken from getSize.
     */
    private void justyfyTV(TextView v) {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;

        display.getSize(size);
        TextJustifier.justify(v, size.x);
    }

    /**
     * Does nothing for a null host. Otherwise, when the posted runnable runs, it unwraps the
     * owning IActivity and loads and shows an interstitial for the same ad unit key that
     * onGuardBackPressedSuccess later destroys.
     */
    private void voidTryShowAd(ActivityViewHost view) {
        if (view != null) {
            view.post(new ActivityRunnable(this) {
                @Override
                public void run() {
                    IActivity activity = UtilsActivities.unwrapAs(
                            ContentWithoutLoginActivityMainView.this.getActivity(), IActivity.class);
                    if (activity != null) {
                        AdsInterfaces ai = ContentWithoutLoginActivityMainView.this
                                .getAdsInterface(activity.asContext());
                        ai.loadAndShowInterstitialAds(
                                activity,
                                ai.getDelegateSafe().getMoPubUnit("mopub_nrw1p")
                        );
                    }
                }
            });
        }
    }

    @Override
    protected boolean onGuardBackPressedSuccess() {
        ISessionManager sm = getSessionManager();
        // Checks login with this activity's registered code. The interstitial for the unit key
        // used in voidTryShowAd is destroyed only when both the activity and the ads interface
        // exist; the activity then finishes, and returning true marks the back press as handled.
        sm.checkLogin(getActivityRegisteredCode());
        IActivity activity = UtilsActivities.unwrapAs(this, IActivity.class);
        AdsInterfaces ai = getAdsInterface(this);
        if (activity != null && ai != null)
            ai.destroyInterstitial(
                    activity,
                    ai.getDelegateSafe().getMoPubUnit("mopub_nrw1p")
            );
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean onGuardBackPressedFailed() {
        return super.onGuardBackPressedFailed();
    }

    @Override
    public void swapRootChildFragment(UpdatableFragment fragment) {
        // Uses the same container and commit mode as the initial root fragment, so the new
        // fragment takes its place.
        getFragmentManager().
                beginTransaction().
                replace(R.id.container, fragment).
                commitAllowingStateLoss();

    }

    @Override
    public void onFragmentLaidOut(
            UpdatableFragment baseFragment) {
        // Null is ignored; otherwise the fragment is asked to update with true and 2.
        if (baseFragment != null)
            baseFragment.onUpdateFragment(true, 2);
    }
}
