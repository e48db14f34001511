/*
 * Shows the invitation list as a CommonListFragment page. It supplies an InvitationListAdapter,
 * the INVITATION_LIST type name and a title, and decides when that list must be rebuilt.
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

public class InvitationsFragment extends CommonListFragment {

    @NonNull
    @Override
    protected ListAdapterUpdater<IFriendElement> getNewAdapter(View rootView) {
        return new InvitationListAdapter(getActivity(),getFragmentSessionManager());
    }

    /**
     * Gets list type name.
     *
     * @return the list type name
     */
    @Override
    protected String getListTypeName() {
        return GenerateList.ListTypeNames.INVITATION_LIST;
    }

    @Override
    protected boolean force(boolean backGroundOnly, int reason, ISUser user) throws InstantiationFailedException {
        // Evaluated left to right with short-circuiting. The result is true if nothing has been
        // generated, or if backGroundOnly is set and the reason code is 2 or 3. Only otherwise is
        // user's profile asked whether the invitations list is valid for the current settings, so
        // user must be non-null in that case. Example: list generated, backGroundOnly false,
        // reason 3 gives the negated validity check.
        return !wasListGenerated() || (
                backGroundOnly &&
                        (reason == 2
                                || reason == 3)
                ) ||
                (!user.getProfile().isValidInvitationsList(getSettings()));
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(pl.torvavik.base.common.R.string.invitations_fragment_title);
    }

}
