/*
 * Has the same shape as the followers page but for FOLLOWING_LIST. It overrides the
 * CommonListFragment hooks for the title, the list type name, a FriendListAdapter typed to
 * FriendElement, and the regeneration test.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.followers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

public class FollowingFragment extends CommonListFragment {

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(pl.torvavik.base.common.R.string.following_fragment_title);
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.FOLLOWING_LIST;
    }


    @NonNull
    @Override
    protected ListAdapterUpdater<FriendElement> getNewAdapter(View rootView) {
        // The adapter receives getListTypeName(), so changing the type name keeps adapter and
        // fragment pointing at the same list type.
        return new FriendListAdapter<>(getActivity(), getListTypeName(), getFragmentSessionManager());
    }


    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // Regenerates only when no list has been generated yet or for reason code 3. For example,
        // reason 1 after a list exists yields false whatever backGroundOnly is.
        return !wasListGenerated() || (reason == 3);
    }
}
