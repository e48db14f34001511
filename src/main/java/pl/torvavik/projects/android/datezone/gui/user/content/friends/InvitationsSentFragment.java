/*
 * Matches InvitationsFragment except for the INVITATION_SENT list type name and its title. It uses
 * the same adapter class and the same regeneration test as a CommonListFragment page.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.friends;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.adapters.InvitationListAdapter;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.gui.user.content.common.CommonListFragment;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;

public class InvitationsSentFragment extends CommonListFragment {

    /**
     * Gets a new adapter.
     *
     * @param rootView the root view
     * @return the new adapter
     */
    @NonNull
    @Override
    protected ListAdapterUpdater<IFriendElement> getNewAdapter(View rootView) {
        // Unlike FriendListAdapter on the follower pages, this adapter receives no list type name.
        return new InvitationListAdapter(getActivity(),getFragmentSessionManager());
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.INVITATION_SENT;
    }

    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // Validated with isValidInvitationsList, the same check InvitationsFragment uses. With
        // backGroundOnly true and reason 2, the result is true without touching user. With
        // backGroundOnly false, every already generated case falls through to that check.
        return !wasListGenerated() || (
                backGroundOnly &&
                        (reason == 2
                                || reason == 3)
                ) ||
                (!user.getProfile().isValidInvitationsList(getSettings()));
    }


    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(pl.torvavik.base.common.R.string.invitations_sent_fragment_title);
    }

}
