/*
 * Represents one entry of a friend-related list. Its type name picks the dialog title, the action
 * menu built for it, and the server request an action sends. buildActions stores the Context and
 * returns a show-profile item and, except for online entries, sub-action items. Clicking a
 * sub-action records it, fetches the query and the URL for this type, and runs a
 * GetRawSerializableResponse on the app's executor with one of the integer codes below. When the
 * response arrives, onRawResponseSerializable uses that code to update the adapter of the ListView
 * this element sits in. The element finds that ListView through the ViewParent given to
 * setParentView.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.actions.Action;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.profile.UserDetails;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.adapters.InvitationListAdapter;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class TypedFriendElement extends FriendElement
        implements GetRawSerializableResponse.RawSerializableProcessor, ITypedElement {

    /**
     * These request codes are passed to GetRawSerializableResponse, and onRawResponseSerializable
     * switches on the same values to decide how to update the list.
     */
    public static final int DELETE_FOLLOWING_CODE = 1;
    public static final int DELETE_FOLLOWER_CODE = 2;
    public static final int DELETE_FRIEND_CODE = 3;
    public static final int DELETE_INVITATION_CODE = 4;
    public static final int ACCEPT_INVITATION_CODE = 5;
    private static final int DELETE_INVITATION_SENT_CODE = 6;

    /**
     * Set from outside through setParentView. Only a ListView parent lets sub-actions send
     * requests and lets responses update an adapter.
     */
    private ViewParent _parentView;

    private final String _typeName;

    public String getTypeName() {
        return _typeName;
    }

    /**
     * Assigned in buildActions and read later by getRRContext and getExecutorProcessor, so
     * buildActions must run before any sub-action request is made.
     */
    private Context _context;
    private String _cookies;
    /**
     * Held weakly, so this element does not keep the settings object alive.
     */
    private WeakReference<ISettings> _settingsRef;

    public TypedFriendElement(String typeName,
                              String imgSrc,
                              String friendName,
                              int isOnline,
                              String friendAddedDate,
                              String acceptIt,
                              String rejectIt) {

        super(imgSrc, friendName, isOnline, friendAddedDate, acceptIt, rejectIt);
        this._typeName = typeName;
    }

    public TypedFriendElement(String typeName,
                              String imgSrc,
                              String friendName,
                              int isOnline,
                              String age,
                              String city,
                              String lastSeen,
                              String friendAddedDate,
                              String actionLink) {
        super(imgSrc, friendName, isOnline, age, city, lastSeen, friendAddedDate, actionLink);
        this._typeName = typeName;
    }

    /**
     * The title is the type-specific resource string with the friend name appended directly, with
     * no separator. An unrecognised type uses a fixed fallback text instead.
     */
    @Override
    public String getTitleForDialog(Context context) {
        final Resources resources = context.getResources();
        String baseTitle;
        switch (getTypeName()) {
            case GenerateList.ListTypeNames.FRIENDS_LIST:
            case GenerateList.ListTypeNames.ONLINE_LIST:
                baseTitle = resources.getString(R.string.friends_action_base_title);
                break;

            case GenerateList.ListTypeNames.FOLLOWING_LIST:
                baseTitle = resources.getString(R.string.following_action_base_title);
                break;

            case GenerateList.ListTypeNames.FOLLOWERS_LIST:
                baseTitle = resources.getString(R.string.follower_action_base_title);
                break;

            case GenerateList.ListTypeNames.INVITATION_LIST:
                baseTitle = resources.getString(R.string.invitation_action_base_title);
                break;

            case GenerateList.ListTypeNames.INVITATION_SENT:
                baseTitle = resources.getString(R.string.invitation_sent_action_base_title);
                break;
            default:
                baseTitle = "unkown element type";
        }
        return baseTitle + getFriendName();
    }

    /**
     * Returns null for a type name that no case matches, so callers must handle a missing menu.
     */
    @Override
    public List<Action> buildActions(Context context) {
        List<Action> result;
        // Stored so that the request callbacks and the executor lookup have a Context after the
        // menu is shown.
        _context = context;
        final String typeName = getTypeName();
        switch (typeName) {
            case GenerateList.ListTypeNames.FRIENDS_LIST:
                result = buildFriendActions(context);
                break;

            case GenerateList.ListTypeNames.ONLINE_LIST:
                result = buildOnlineActions(context);
                break;

            case GenerateList.ListTypeNames.INVITATION_LIST:
                result = buildInvitationActions(context);
                break;

            case GenerateList.ListTypeNames.FOLLOWING_LIST:
                result = buildFollowingActions(context);
                break;

            case GenerateList.ListTypeNames.FOLLOWERS_LIST:
                result = buildFollowersActions(context);
                break;

            case GenerateList.ListTypeNames.INVITATION_SENT:
                result = buildInvitationsSentActions(context);
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Item ids 1, 2 and 3 fix the order of entries in each menu. Show-profile is always first.
     */
    private List<Action> buildInvitationsSentActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        result.add(createForSubAction(2, context, DELETE_INVITATION, DELETE_INVITATION_SENT_CODE));
        return result;
    }

    private List<Action> buildFollowingActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        result.add(createForSubAction(2, context, DELETE_FOLLOWING, DELETE_FOLLOWING_CODE));
        return result;
    }

    private List<Action> buildFollowersActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        result.add(createForSubAction(2, context, DELETE_FOLLOWER, DELETE_FOLLOWER_CODE));
        return result;
    }

    /**
     * The only menu with two sub-actions: rejecting and accepting the invitation, with codes 4 and
     * 5.
     */
    private List<Action> buildInvitationActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        result.add(createForSubAction(2, context, DELETE_INVITATION, DELETE_INVITATION_CODE));
        result.add(createForSubAction(3, context, ACCEPT_INVITATION, ACCEPT_INVITATION_CODE));
        return result;
    }

    /**
     * Online entries get only the show-profile item, with no request action.
     */
    private List<Action> buildOnlineActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        return result;
    }

    private List<Action> buildFriendActions(Context context) {
        List<Action> result = new ArrayList<>();
        result.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        result.add(createForSubAction(2, context, DELETE_FRIEND, DELETE_FRIEND_CODE));
        return result;
    }

    /**
     * Static so it can build a show-profile item for any name, not just list entries. The click
     * always reports itself handled by returning true.
     */
    public static Action createShowProfileAction(long itemId, final Context context, final String profileName, final View view) {

        ActionItem result = new ActionItem(itemId,
                context.getResources().getString(R.string.itemShowProfile_title) + AsciiStrings.STRING_SPACE + profileName,
                new Action.ActionCallback() {

                    @Override
                    public boolean onActionItemClick(View v, Action actionItem) {
                        final ShowProfileByName showProfileByName = new ShowProfileByName(context, profileName);
                        // Posting to the view runs the profile lookup later on the view's message
                        // queue. Without a view it runs at once on the clicking thread.
                        if (view != null) {
                            view.post(showProfileByName);
                        } else {
                            /*
                                no view to post to, run directly
                             */
                            showProfileByName.run();
                        }
                        return true;
                    }
                });
        return result;
    }

    /**
     * The menu item's title comes from getActionTitleForSubAction. Its returnCode is the value
     * that onRawResponseSerializable later receives to choose its branch.
     */
    private Action createForSubAction(long itemid, final Context context, final String subAction, final int returnCode) {

        ActionItem result = new ActionItem(itemid,
                getActionTitleForSubAction(context, subAction),
                new Action.ActionCallback() {
                    @Override
                    public boolean onActionItemClick(View v, Action actionItem) {
                        boolean result = false;
                        // With no ListView parent, the click sends nothing and returns false, so
                        // the item is reported as not handled.
                        ListView listView = getListView();
                        if (listView != null) {
                            // The sub-action is stored before getActionQuery builds the query
                            // string for it. The request URL depends only on this element's list
                            // type.
                            setSubAction(subAction);
                            String query = getActionQuery(subAction);
                            String url = GenerateList.getUrlFor(getTypeName());

                            // This element is passed as both of the first two arguments, so it
                            // also supplies the Context, cookies, settings and executor that the
                            // request reads through the overrides at the end of the class.
                            GetRawSerializableResponse getRawSerializableResponse =
                                    new GetRawSerializableResponse<>(
                                            TypedFriendElement.this,
                                            TypedFriendElement.this,
                                            url,
                                            query,
                                            returnCode);

                            // Runs on the pool executor that PoolApp.pEx returns for the stored
                            // Context.
                            getExecutorProcessor().execute(getRawSerializableResponse);
                            result = true;
                        }
                        return result;
                    }
                });
        return result;
    }


    /**
     * DELETE_FRIEND and DELETE_FOLLOWING share the generic delete title. Any sub-action not listed
     * gets a fixed fallback text.
     */
    private String getActionTitleForSubAction(Context context, String subAction) {
        final Resources resources = context.getResources();
        String result;
        switch (subAction) {
            case DELETE_FRIEND:
            case DELETE_FOLLOWING:
                result = resources.getString(R.string.delete_title);
                break;
            case ACCEPT_INVITATION:
                result = resources.getString(R.string.accept_invitation_title);
                break;
            case DELETE_INVITATION:
                result = resources.getString(R.string.delete_invitation_title);
                break;
            default:
                result = "unknown sub action";
        }
        return result;
    }

    @Override
    public void setParentView(ViewParent viewParent) {
        this._parentView = viewParent;
    }

    @Override
    public ViewParent getParentView() {
        return _parentView;
    }

    /**
     * Returns null when the parent is unset or is not a ListView. Every sub-action and response
     * path checks for that null.
     */
    private ListView getListView() {
        ViewParent parentView = getParentView();
        return parentView instanceof ListView ? (ListView) parentView : null;
    }

    /**
     * Follow and follower deletions remove this element only when the list shows a
     * FriendListAdapter. Invitation codes work on an InvitationListAdapter instead.
     */
    @Override
    public void onRawResponseSerializable(int i, HttpRawResponse response, Serializable serializable) {
        switch (i) {
            case DELETE_FOLLOWING_CODE:
            case DELETE_FOLLOWER_CODE:
                ListView listView = getListView();
                if (listView != null) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter != null && adapter instanceof FriendListAdapter) {
                        FriendListAdapter followAdapter = (FriendListAdapter) adapter;
                        followAdapter.removeAndNotify(this);
                    }
                }
                break;
            // Accepting marks the current user's profile so that its friend list is checked again.
            // It then stores the adapter's list under INVITATION_LIST, taken before this element
            // is removed below.
            case ACCEPT_INVITATION_CODE:
                UserDetails profile = SM.getDefault().getCurrentUser().getProfile();
                profile.setRequestToValidateFriendList();

                InvitationListAdapter acceptedAdapter = getInvitationsListAdapter();
                if (acceptedAdapter != null) {
                    profile.setList(GenerateList.ListTypeNames.INVITATION_LIST, acceptedAdapter.getList(true));
                }

            // The ACCEPT case has no break and falls through to here, so an accepted invitation is
            // removed from the list just like a rejected or withdrawn one.
            case DELETE_INVITATION_CODE:
            case DELETE_INVITATION_SENT_CODE:
                InvitationListAdapter invitationsAdapter = getInvitationsListAdapter();
                if (invitationsAdapter != null) {
                    invitationsAdapter.removeAndNotify(this);
                }
                break;
        }
    }

    /**
     * @return the invitations list adapter or null
     */
    @Nullable
    private InvitationListAdapter getInvitationsListAdapter() {
        ListView listView = getListView();
        ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        return (adapter != null && adapter instanceof InvitationListAdapter) ? (InvitationListAdapter) adapter : null;
    }

    @Override
    public void onError(int i, Serializable serializable, Exception e) {
    }

    /**
     * Returns null until buildActions has stored a Context.
     */
    @Override
    public Context getRRContext() {
        return this._context;
    }

    @Override
    public String getCookies() {
        return this._cookies;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        return PoolApp.pEx(this._context);
    }

    @Override
    public void setCookies(String cookies) {
        this._cookies = cookies;
    }

    /**
     * Replaces any earlier reference. getSettings returns null if this was never called or if the
     * settings object has since been collected.
     */
    @Override
    public void setSettings(ISettings iSettings) {
        this._settingsRef = new WeakReference<>(iSettings);
    }

    @Override
    public ISettings getSettings() {
        return _settingsRef != null ? _settingsRef.get() : null;
    }
}
