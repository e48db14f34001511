package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.dao.TypedFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

/**
 * The tab of all friends. Unlike the FriendListAdapter tabs, its adapter gets no mode string.
 */
public class AllListFragment extends CommonListFragment {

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

        // The same layout as OnlineListFragment.
        return inflater.inflate(pl.torvavik.base.common.R.layout.common_friends_fragment_layout, container, false);
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.FRIENDS_LIST;
    }

    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // A refresh is forced in three cases: when the list was never generated, when a
        // background-only request arrives with reason 2 or 3, or when the profile reports the
        // friend list as not valid under the current settings. Since && binds tighter than ||,
        // backGroundOnly gates only the reason test. The last check reads user, so user must be
        // non-null whenever the first two tests fail.
        return !wasListGenerated() ||
                backGroundOnly &&
                        (reason == 2
                                || reason == 3) ||
                (!user.getProfile().isValidFriendList(getSettings()));
    }

    /**
     * Hides the force update button for this list.
     *
     * @return the boolean
     */
    @Override
    public boolean showForceUpdateButton() {
        // With no manual refresh button, updates for this list come only from force.
        return false;
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(pl.torvavik.base.common.R.string.all_fragment_title);
    }

    @NonNull
    @Override
    protected ListAdapterUpdater<TypedFriendElement> getNewAdapter(View rootView) {
        return new FriendsListAdapter<>(getActivity(), getFragmentSessionManager());
    }
}
