package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.utils.views.UtilViews;
import pl.torvavik.base.common.R;
import pl.torvavik.os.users.profile.UserFavorites;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Favorites;

/**
 * A tab for the user's stored favourites. It has no layout file: the ListView is created the first
 * time the tab is shown.
 */
public class SavedFavoritesFragment extends PagerFragment {

    /**
     * This is static, so one id is generated per process and shared by all instances.
     * onFragmentShow uses it to find the list it added earlier.
     */
    private static final int listViewId = UtilViews.generateViewId();

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts as an empty LinearLayout; onFragmentShow adds the list into it.
        return new LinearLayout(container.getContext());
    }

    @Override
    public void onGuardViewCreatedSuccess(View rootView, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(rootView, savedInstanceState);
    }

    /**
     * On fragment show.
     *
     * @param reason the reason of showing
     */
    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
        View rootView = getView();
        Context ret = null;
        View children = null;
        if (rootView != null) {
            ret = rootView.getContext();
        }
        if (rootView != null) {
            children = rootView.findViewById(listViewId);
        }
        // is listView null and no listView id retrieved and root view is a ViewGroup and context is set
        if (rootView != null && ret != null && children == null &&
                ViewGroup.class.isAssignableFrom(rootView.getClass())) {
            ViewGroup child = (ViewGroup) rootView;
            // create a list view
            children = new ListView(ret);
            // set an id
            children.setId(listViewId);
            // add the view into layout of this fragment
            child.addView(children);
        }
        // get the list
        UserFavorites favorites =
                getFragmentSessionManager().getCurrentUser().getProfile().getFavorites();
        // Copied into a final local so the anonymous ArrayList initializer below can read it.
        final Context finalRet = ret;
        // A null or empty favourites set is replaced by a single dummy element, so the list always
        // has at least one row.
        List<IFriendElement> friendsList = (favorites != null && !favorites.isEmpty()) ?
                favorites.getAsFriendElementList() : new ArrayList<IFriendElement>() {
            {
                add(Favorites.fromDummy(finalRet));
            }
        };
        // is list view instance and a view is instance of a ListView
        if (children != null && ListView.class.isAssignableFrom(children.getClass())) {
            ListView listView = (ListView) children;
            FriendsListAdapter<IFriendElement> adapter =
                    (FriendsListAdapter<IFriendElement>) listView.getAdapter();
            // if no adapter
            if (adapter == null) {
                adapter = new FriendsListAdapter<>
                        (ret, friendsList, getFragmentSessionManager());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                adapter.refresh(friendsList);
            }
        }
    }

    @Override
    public String onGetTitle(Context context) {
        // Returns null when there is no context.
        return context != null ? context.getResources().getString(R.string.saved_favorites) : null;
    }


}
