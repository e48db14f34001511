/*
 * Hosts the follow-related pages. On create it builds, once, a vector holding a followers page, a
 * following page and a saved-favorites page, and returnFragmentsVector exposes that vector. The
 * view is inflated once from nav_friends_fragment_layout and cached in rootView, so later
 * onCreateView calls return the same view object.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.BaseFragment;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;

public class NavFollowingFragment extends NavigationFragment {

    /**
     * The Constant FIRST_TAB_ID.
     */
    private static final int FIRST_TAB_ID = 1;

    /**
     * The Constant SECOND_TAB_ID.
     */
    private static final int SECOND_TAB_ID = 2;

    /**
     * The root view.
     */
    private View rootView;

    /**
     * The fragments.
     */
    private Vector<BaseFragment> fragments;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The null check keeps the first three instances if this callback runs again, so the
        // vector never gets duplicate pages.
        if (fragments == null) {
            fragments = new Vector<>();
            fragments.add(new FollowersFragment());
            fragments.add(new FollowingFragment());
            fragments.add(new SavedFavoritesFragment());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the container only supplies layout parameters here;
            // the inflated view is kept and returned on every later call.
            rootView = inflater.inflate(R.layout.nav_friends_fragment_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View rootView, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(rootView, savedInstanceState);
    }

    @Override
    public Vector returnFragmentsVector() {
        // Null until onGuardCreateSuccess has run; element order matches the order of the add
        // calls.
        return fragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.follow_fragment_title);
    }
}
