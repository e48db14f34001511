/*
 * Friend-list tab that reuses ProfilesListingFragment and only supplies its tab title and listing
 * type 1.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile.fragments;

import android.content.Context;

import pl.torvavik.base.common.R;

/**
 * ProfileFriendsFragment kontrolujący listę przyjaciół użytkownika
 */
public class ProfileFriendsFragment extends ProfilesListingFragment {


    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.profile_friend_list_fragment_title);
    }

    @Override
    protected int getListingType() {
        return 1;
    }

}
