/*
 * Adds an interstitial ad to the profile-opening click. When an ads object was supplied, the click
 * unwraps the stored context as IActivity and asks for the named ad unit to be loaded and shown.
 * The inherited click then posts the profile task.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.view.View;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class OpenUserProfileByNameWithAd extends OpenUserProfileByName {
    private final AdsInterfaces _anAdsCommon;
    private final String _moPubAdUnitName;

    public OpenUserProfileByNameWithAd(Context context, String name, ISessionManager sessionManager, AdsInterfaces anAdsCommon, String moPubAdUnitName) {
        super(context, name);
        this._anAdsCommon = anAdsCommon;
        this._moPubAdUnitName = moPubAdUnitName;
    }

    @Override
    public void onClick(View view) {
        if (_anAdsCommon != null) {
            // The weak context may already have been collected here, in which case null is what
            // gets unwrapped.
            IActivity activity = UtilsActivities.unwrapAs(getContext(), IActivity.class);
            _anAdsCommon.loadAndShowInterstitialAds(activity, _moPubAdUnitName);
        }
        // The profile task is posted whether or not an ad was requested, and always after the ad
        // call.
        super.onClick(view);
    }
}
