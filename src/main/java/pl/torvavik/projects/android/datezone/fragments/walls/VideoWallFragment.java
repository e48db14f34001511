/*
 * Supplies the video wall's layout, title and intro strings to VirtualCurrencyWallFragment. Its ad
 * type is 2, the value getFragmentForType maps to this class, and the base class handles views and
 * ads.
 */
package pl.torvavik.projects.android.datezone.fragments.walls;

import pl.torvavik.base.common.R;

public class VideoWallFragment extends VirtualCurrencyWallFragment {
    @Override
    protected int getIntroResId() {
        return R.string.browse_video;
    }

    @Override
    protected int getFragmentTitleResId() {
        return R.string.ads_video_wall_fragment_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ads_video_wall_fragment_layout;
    }

    @Override
    protected int getAdType() {
        return 2;
    }
}
