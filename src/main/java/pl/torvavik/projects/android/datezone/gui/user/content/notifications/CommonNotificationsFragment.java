/*
 * Shared base for the notification pager pages: each subclass names a notification type, and this
 * class fetches and lists that type's notifications from the current user's profile. An update
 * posts a profile request on the user's call bus and starts a NotificationThread. onRecall, on the
 * listener passed into that request, sets a flag and posts a refill of the list on the UI thread
 * from the profile's list for the type.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.adapters.NotificationListAdapter;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileRequest;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.RequestCallable;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.RecallListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class CommonNotificationsFragment extends PagerFragment implements RecallListener<Request,ISUser>{

	/**
	 * Set by onRecall and cleared when a new request starts; while set, an update with no view
	 * created skips the request and completes at once.
	 */
	private boolean _notificationGenerated;
	/**
	 * Created on the first view creation and kept, so recreated views reuse the same adapter and
	 * its items.
	 */
	private NotificationListAdapter _all_notifications_adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notification_fragment_layout,container,false);
	}

	@Override
	public void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view, savedInstanceState);
		attachAdapterToListView(view);
	}

	private void attachAdapterToListView(View view) {

		ListView nlv = (ListView) view.findViewById(R.id.lvAllNotifications);
		// The list view's id is replaced by the number NotificationThread maps this type to, and
		// that same id is then registered with the refresh layout.
		int id = NotificationThread.getByTypeName(getNotificationType());
		nlv.setId(id);
		if (_all_notifications_adapter == null)
			_all_notifications_adapter = new NotificationListAdapter(view.getContext(),getFragmentSessionManager());
		// ustawimy w widoku adapter listy
		nlv.setAdapter(_all_notifications_adapter);
		addViewToRefreshLayout(id);
		setSearchableListVew(nlv);
		enableSearch(true);


	}

	@Override
	public boolean onRecall(Request resource, ISUser iface, boolean in_progress) {
		// Only the flag is set on the calling thread; the list refresh is posted to the UI thread.
		_notificationGenerated = true;
		boolean attached = isAttached();
		if(attached) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Passes true as isViewCreated so onUpdateFragmentDone clears and refills the
					// adapter.
					onUpdateFragmentDone(true,97);
				}
			});
		}
		// Returns false when the refresh was posted and true when the fragment is not attached.
		return !attached;
	}

	@Override
	public void onUpdateFragment(boolean isViewCreated,int view_id) {
		super.onUpdateFragment(isViewCreated,view_id);
		// A true result from the guard means the session check failed, so nothing is loaded.
		if (SessionManager.guardExceptSession(this)) {
			getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
					StackTraceInfo.getInvokingClassName(),
					StackTraceInfo.getCurrentClassName());
			return;
		} else if (isAttached()) {
			// The already generated list is reused only when no view exists; with a view created,
			// a fresh request is always made.
			if (_notificationGenerated && !isViewCreated) {
				onUpdateFragmentDone(isViewCreated, view_id);
			}
			else {
				requestNotifications(
						getFragmentSessionManager(),
						getNotificationType());
			}
		} else getLogger().warn("Fragment not attached to activity while onUpdateFragmentCalled!!!");
	}

	@Override
	public void onUpdateFragmentDone(boolean isViewCreated, int view_id) {
		// The current user and its profile are dereferenced without a null check.
		ISUser cu = getFragmentSessionManager().getCurrentUser();
		List<UserNotifications> values = cu.
						getProfile().
			getNotificationsListCopy(getNotificationType());
		// An empty list clears the adapter's earlier items, and nothing is cleared while
		// no view has been created.
		if(isViewCreated){
			_all_notifications_adapter.clear();
			_all_notifications_adapter.addAll(values);
			_all_notifications_adapter.notifyDataSetChanged();
		}
		super.onUpdateFragmentDone(isViewCreated, view_id);
	}

	@Override
	public boolean showForceUpdateButton() {
		return false;
	}


	private void requestNotifications(ISessionManager sM,
									  @NotificationThread.NotificationType String nt) {
		// Cleared before the request is posted, so only a recall arriving after it marks the list
		// as generated.
		_notificationGenerated = false;
		int notId = NotificationThread.getByTypeName(nt);
		Request<ISUser> request = new ProfileRequest<>(this, 2,
				RequestCallable.RemainsType.SINGLE).setRequestSubtype(notId);
		sM.getCurrentUser().getCallBus().requestCall(request);
		// Started after the request is queued, with the activity, the session manager and the type
		// name.
		new NotificationThread(getActivity(), sM, nt).start();
	}

	@NotificationThread.NotificationType
	protected abstract String getNotificationType();
}
