/*
 * Supplies the banner wall's layout, title and intro strings to VirtualCurrencyWallFragment. Its
 * ad type is 5, the value getFragmentForType maps to this class, and the base class does all view
 * and ad work.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import pl.torvavik.base.common.R;

public class AdsBannerWallFragment extends VirtualCurrencyWallFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.ads_banner_wall_fragment_layout;
    }

    @Override
    protected int getAdType() {
        return 5;
    }

    @Override
    protected int getFragmentTitleResId() {
        return R.string.ads_banner_wall_fragment_title;
    }

    @Override
    protected int getIntroResId() {
        return R.string.browse_banners;
    }
}
