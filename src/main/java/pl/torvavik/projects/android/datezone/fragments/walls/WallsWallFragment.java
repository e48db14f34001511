/*
 * Supplies the offer wall's layout, title and intro strings to VirtualCurrencyWallFragment. Its ad
 * type is 6, the value getFragmentForType maps to this class, and the base class does the rest.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import pl.torvavik.base.common.R;

public class WallsWallFragment extends VirtualCurrencyWallFragment {
    @Override
    protected int getIntroResId() {
        return R.string.browse_wall_offers;
    }

    @Override
    protected int getFragmentTitleResId() {
        return R.string.ads_walls_wall_fragment_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ads_walls_wall_fragment_layout;
    }

    @Override
    protected int getAdType() {
        return 6;
    }
}
