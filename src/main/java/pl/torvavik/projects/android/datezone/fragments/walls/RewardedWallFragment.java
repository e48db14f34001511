/*
 * Supplies the rewarded wall's layout, title and intro strings to VirtualCurrencyWallFragment. It
 * reuses VideoWallFragment's intro text. Its ad type is 3, the value getFragmentForType maps to
 * this class.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import pl.torvavik.base.common.R;

public class RewardedWallFragment extends VirtualCurrencyWallFragment {
    @Override
    protected int getIntroResId() {
        return R.string.browse_video;
    }

    @Override
    protected int getFragmentTitleResId() {
        return R.string.ads_rewarded_wall_fragment_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ads_rewarded_wall_fragment_layout;
    }

    @Override
    protected int getAdType() {
        return 3;
    }
}
