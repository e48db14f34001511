/*
 * Groups tab that reuses ProfilesListingFragment and only supplies its tab title and listing type
 * 2.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;

import pl.torvavik.base.common.R;

/**
 * ProfileGroupsFragment kontrolujący listę grup użytkownika
 */
public class ProfileGroupsFragment extends ProfilesListingFragment {

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.profile_groups_list_fragment_title);
    }

    @Override
    protected int getListingType() {
        return 2;
    }
}
