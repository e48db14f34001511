/*
 * Hosts the friends pages. On create it builds, once, a vector of an online list, an all-friends
 * list, an invitations list and a sent-invitations list, and returnFragmentsVector returns them in
 * that order. The view is inflated once from nav_friends_fragment_layout and cached in rootView,
 * and the title comes from friends_fragment_title.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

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

public class NavFriendsFragment extends NavigationFragment {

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
        // The guard stops repeat create callbacks from replacing the four page instances already
        // held.
        if (fragments == null) {
            fragments = new Vector<>();
            fragments.add(new OnlineListFragment());
            fragments.add(new AllListFragment());
            fragments.add(new InvitationsFragment());
            fragments.add(new InvitationsSentFragment());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated without attaching to the container; the cached view is returned on every
            // later call, so the same view object is reused.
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
        // Null if called before onGuardCreateSuccess has filled the vector.
        return fragments;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.friends_fragment_title);
    }
}
