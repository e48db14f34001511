package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

/**
 * The tab of online friends. It has the same layout and adapter type as AllListFragment, but no
 * profile validity check.
 */
public class OnlineListFragment extends CommonListFragment {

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
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(pl.torvavik.base.common.R.layout.common_friends_fragment_layout, container, false);
    }

    /**
     * Gets a new adapter.
     *
     * @param rootView the root view
     * @return the new adapter
     */
    @Override
    protected ListAdapterUpdater<TypedFriendElement> getNewAdapter(View rootView) {
        // No mode string is passed; the adapter is built from the activity and the session manager
        // only.
        FriendsListAdapter<TypedFriendElement> friendsListAdapter =
                new FriendsListAdapter<>(getActivity(), getFragmentSessionManager());

        return friendsListAdapter;
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.ONLINE_LIST;
    }

    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // A refresh is forced only when the list was never generated, or for a background-only
        // request with reason 2 or 3. No validity check is made, so user is not read here.
        return !wasListGenerated() || (backGroundOnly &&
                (reason == 2
                        || reason == 3));
    }

    @Override
    public String onGetTitle(Context context) {
        // Without a context this returns an empty string, whereas SavedFavoritesFragment returns
        // null.
        return (context!=null?context.getResources().getString(pl.torvavik.base.common.R.string.online_text):
                AsciiStrings.STRING_EMPTY);
    }

}
