/*
 * Shows one kind of listing from a user profile in a grid. onCreateView inflates the grid layout
 * and tags its GridView with a string built from the subclass's listing type. onUpdateFragment
 * later reads the profile from the fragment arguments, takes its items for that type and passes
 * them to showProfileList. showProfileList finds the grid again by that tag, fits the column count
 * to the screen width, and then either creates an adapter on the first fill or loads the new data
 * into the existing one.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.adapters.ProfileListAdapter;
import pl.torvavik.projects.android.datezone.dao.sets.CreatedProfiles;
import pl.torvavik.projects.android.datezone.uncleaned.ui.NonUpdatablePagerFragment;

public abstract class ProfilesListingFragment extends NonUpdatablePagerFragment {

    /**
     * Column width in density-independent pixels; getMaxColumns multiplies it by the display
     * density to get physical pixels.
     */
    public static final int COLUMN_WIDTH = 160;


    @ProfileListAdapter.ListingType
    protected abstract int getListingType();


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listingView = inflater.inflate(R.layout.profile_grid_layout, container, false);
        GridView gridview = listingView.findViewById(R.id.profileGridView);
        // The tag is the only way showProfileList finds this grid again, so both places must build
        // it through makeTagViewName with the same listing type.
        gridview.setTag(makeTagViewName(getListingType()));
        return listingView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public void onUpdateFragment(boolean forceUpdate, int reason) {
        // Nothing is shown while the fragment is detached, or when the arguments hold no profile.
        if (isAttached()) {
            UserProfile2 profile = CreatedProfiles.getProfileFromBundle(getArguments());
            if (profile != null) {
                List<ProfileItem2> friendList = profile.getListItemsForType(getListingType());
                showProfileList(friendList);
            }
        }
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    private void showProfileList(List<ProfileItem2> searchProfiles) {
        GridView gridview = getView().findViewWithTag(makeTagViewName(getListingType()));
        if (gridview != null) {
            gridview.setNumColumns(getMaxColumns(getActivity(), COLUMN_WIDTH));
            ProfileListAdapter adapter = (ProfileListAdapter) gridview.getAdapter();
            // The first update creates the adapter; later updates reuse it, and
            // notifyDataSetChanged makes the grid redraw with the replaced list.
            if (adapter == null) {
                ProfileListAdapter newAdapter = new ProfileListAdapter(searchProfiles, getListingType());
                gridview.setAdapter(newAdapter);
            } else {
                adapter.setNew(searchProfiles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private String makeTagViewName(@ProfileListAdapter.ListingType int listingType) {
        return "id:" +"listingGridView" + listingType;
    }

    private int getMaxColumns(Activity activity, int columnWidth) {
        // Example: at density 2.0 a 160 dp column is 320 px wide, so a 1080 px display gives 1080
        // / 320 = 3.375, which is truncated to 3 columns; a display narrower than one column gives
        // 0.
        float scalefactor = getResources().getDisplayMetrics().density * columnWidth;
        int number = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        return (int) ((float) number / scalefactor);

    }
}
