/*
 * Shows the followers list as a CommonListFragment page. It supplies a title string, the
 * FOLLOWERS_LIST type name, a FriendListAdapter built for that type name, and the test for when
 * the list must be regenerated.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

public class FollowersFragment extends CommonListFragment {

    @Override
    public String onGetTitle(Context context) {
        return context.getString(pl.torvavik.base.common.R.string.followers_fragment_title);
    }

    /**
     * Gets a new adapter.
     *
     * @param rootView the root view
     * @return the new adapter
     */
    @NonNull
    @Override
    protected ListAdapterUpdater getNewAdapter(View rootView) {
        // Passes getListTypeName(), so the adapter and this fragment always name the same list
        // type.
        return new FriendListAdapter<>(getActivity(), getListTypeName(), getFragmentSessionManager());
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.FOLLOWERS_LIST;
    }

    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // True when no list has been generated yet or the reason code is 3. backGroundOnly and
        // user are ignored, so reason 2 on an already generated list gives false.
        return !wasListGenerated() || (reason == 3);
    }
}
