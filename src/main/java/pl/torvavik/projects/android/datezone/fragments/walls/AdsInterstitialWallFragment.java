/*
 * Supplies the interstitial wall's layout, title and intro strings to VirtualCurrencyWallFragment.
 * Its ad type is 4, the number getFragmentForType maps to this class, and the base class builds
 * the view and shows ads.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import pl.torvavik.base.common.R;

public class AdsInterstitialWallFragment extends VirtualCurrencyWallFragment {
    @Override
    protected int getIntroResId() {
        return R.string.browse_interstitial;
    }

    @Override
    protected int getFragmentTitleResId() {
        return R.string.ads_interstitial_wall_fragment_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ads_interstitial_wall_fragment_layout;
    }

    @Override
    protected int getAdType() {
        return 4;
    }
}
