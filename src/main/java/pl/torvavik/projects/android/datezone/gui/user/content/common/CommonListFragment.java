/*
 * Abstract pager fragment that shows one named list from the current user's profile in a ListView
 * and keeps a tab count for it. Once the view exists and the session guard passes,
 * attachAdapterToListView stores the adapter in a field that generateList and onUpdateFragmentDone
 * reuse. onUpdateFragment asks the subclass's force() whether to regenerate. If it does, the
 * profile requests the list with this fragment as the RecallListener, and onRecall later posts
 * onUpdateFragmentDone to the UI thread, which pushes the profile list into the adapter and the
 * tab. Subclasses supply the list type name, the force decision and a new adapter.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.exceptions.InstantiationFailedException;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ListAdapterUpdater;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Common abstract class for creating lists
 */

public abstract class CommonListFragment extends PagerFragment implements RecallListener<Request, User>,
        LinerListener
{
    /**
     * 리스트 어댑터
     */
    private ListAdapterUpdater adapter;
    /**
     * 유저 데이터 리스트 생성 여부
     */
    private boolean listGenerated;

    /**
     * 어댑터 리턴
     */
    private ListAdapterUpdater getAdapterInternal() {
        return adapter;
    }

    /**
     * 리스트 생성 여부 리턴
     */
    protected boolean wasListGenerated() {
        // True once onRecall has run, false again when generateList finds its request was not
        // queued, and false before either.
        return listGenerated;
    }

    /**
     * List for adapter from profile
     * @param userProfile profile
     * @return list
     */
    protected List<FriendElement> getListForAdapter(UserDetails userProfile) {
        // Asks the profile for the list named by getListTypeName(); subclasses may override this
        // to feed the adapter another list.
        return userProfile.getFriendListCopy(getListTypeName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the shared layout without attaching it to container; the ListView inside is
        // found by id later in attachAdapterToListView.
        return inflater.inflate(
                R.layout.common_friends_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(final View view,
            @Nullable final Bundle savedInstanceState)
    {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // The adapter is attached only when the guard returns true; otherwise the ListView gets no
        // adapter and the adapter field keeps its previous value.
        if(SessionManager.guardNullOrIllegalSettings(this, true)) {
            attachAdapterToListView(view);
        }
    }

    /**
     * Attach adapter to list
     * @param viewRoot root view
     */
    @SuppressWarnings({"unchecked","cast"})
    protected void attachAdapterToListView(View viewRoot) {
        ListView lv = (ListView) viewRoot.findViewById(R.id.lvCommonFriendsFragment);
        // An adapter already set on this ListView is reused, and getNewAdapter is called only when
        // none is set.
        ListAdapterUpdater adapter = (ListAdapterUpdater) lv.getAdapter();
        if(adapter==null) {
            adapter = getNewAdapter(viewRoot);
        }
        // Stored so generateList can clean it up and onUpdateFragmentDone can refresh it.
        this.adapter = adapter;
        lv.setAdapter(adapter);
        addViewToRefreshLayout(lv.getId());
        // Search is turned on only for adapters that also implement FilterProvider.
        if(adapter instanceof FilterProvider) {
            setSearchableListVew(lv);
            enableSearch(true);
        }
    }

    /**
     * Update and generate list
     * @param forceUpdate force update
     * @param reason update reason
     */
    @Override
    public void onUpdateFragment(boolean forceUpdate, int reason) {
        // A true result means the session check failed, so the update is only logged and
        // onUpdateFragmentDone is never reached.
        if(SessionManager.guardExceptSession(this)) {
            getLogger()
                    .error("Guard onUpdateFragment failed by {}" + ", from " +
                                    " {}", StackTraceInfo.getInvokingClassName(),
                            StackTraceInfo.getCurrentClassName());
        } else {
            try {
                ISUser user = getFragmentSessionManager().getCurrentUser();
                // When force() returns true, the base update runs first and the list is requested
                // again, and completion arrives later through onRecall. When it returns false, the
                // list already in the profile is pushed to the adapter at once.
                if(force(forceUpdate, reason, user)) {
                /* regenerate the list */
                    super.onUpdateFragment(forceUpdate, reason);
                    generateList(user, tryGetSettingsNotThrow(),
                            getListTypeName());
                } else {    /* already up to date */
                    onUpdateFragmentDone(forceUpdate, reason);
                }
            } catch (InstantiationFailedException e) {
                // An InstantiationFailedException, which force() may throw, is logged, and the
                // update ends without calling onUpdateFragmentDone.
                getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * Generate a list
     * @param user current user
     * @param settings settings
     */
    protected void generateList(ISUser user,
                                ISettings settings,
                                String listTypeName) {
        // This fragment is passed as the listener, so onRecall is the completion path; the boolean
        // result is kept as inQue.
        boolean inQue = user.getProfile().requestList(
                getAsIActivity(), user, settings, this, listTypeName);
        // When the request was not queued, the tab count, the generated flag and the last error
        // are reset, and the adapter is cleaned up if one is attached.
        if(!inQue) {
            clearTabCount(this);
            listGenerated = false;
            resetLastError();
            if (adapter != null) {
                adapter.cleanup();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUpdateFragmentDone(boolean forceUpdate, int reason) {
        try {
            // A failed guard returns early and skips the superclass onUpdateFragmentDone; the
            // normal path and the IllegalStateException path both reach it.
            if (SessionManager.guardExceptSession(this)) {
                getLogger().error("Guard onUpdateFragmentDone failed by {}, " +
                                "from  {}", StackTraceInfo.getInvokingClassName(),
                        StackTraceInfo.getCurrentClassName());
                return;
            } else {
                UserDetails profile = getFragmentSessionManager()
                        .getCurrentUser()
                        .getProfile();


                // The tab count is set for any non-null list, so an empty list shows 0. The
                // adapter is refreshed with any non-null list, so an empty result clears its
                // previous rows.
                List<FriendElement> listForAdapter = getListForAdapter(profile);

                /* set for pager to show count */
                if (listForAdapter != null) {
                    setCountToTab(this, listForAdapter.size());
                }

                if (listForAdapter != null &&
                        adapter != null) {
                    // A refresh needs both a list and an attached adapter, so before
                    // attachAdapterToListView has run only the tab count changes.
                    adapter.refresh(listForAdapter);
                }
            }
        }catch (IllegalStateException e) {
              // An IllegalStateException raised in the block is logged, and the update still
              // finishes below.
              getLogger().error(e.getMessage());
        }
        /* finish update */
        super.onUpdateFragmentDone(forceUpdate, reason);
    }

    @Override
    public boolean showForceUpdateButton() {
        // This list never offers the force-update button.
        return false;
    }

    @Override
    public boolean onRecall(Request resourceAtTime,
            User resourceDone, boolean callSynchronized)
    {
        // The list is marked generated whether or not the fragment is attached.
        listGenerated = true;
        boolean isAttached = isAttached();
        // The refresh touches views, so it is posted to the UI thread as a forced update with
        // reason 97.
        if(isAttached) {  /* sync with list */
            (getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUpdateFragmentDone(true, 97);
                }
            });
        }
        // Returns true only when the fragment is not attached, that is, when no refresh was
        // posted.
        return !isAttached;
    }

    @Override
    public String onLinerShow(Liner liner) {
        return null;
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        // Always returns false for a liner click.
        return false;
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
    }

    @Override
    public void onFragmentHide(int reason) {
        super.onFragmentHide(reason);
        // Hiding the fragment also hides its search UI.
        setSearchVisible(false);
    }


    /**
     * Get list for fragment from profile
     * @return list name
     */
    protected abstract String getListTypeName();

    /**
     * Whether the list should be regenerated
     */
    protected abstract boolean force(boolean forceUpdate, int reason,
                                     ISUser user) throws InstantiationFailedException;


    /**
     * Called only when the ListView has no adapter yet, and must not return null.
     */
    @NonNull
    protected abstract ListAdapterUpdater getNewAdapter(View root);
}
