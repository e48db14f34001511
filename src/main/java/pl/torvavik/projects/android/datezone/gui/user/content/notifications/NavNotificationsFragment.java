/*
 * Navigation page hosting three notification pages (own, other and all) in that order, handed to
 * NavigationFragment through returnFragmentsVector. Its layout is inflated once and reused, and
 * the options menu is enabled once its view is created.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;

public class NavNotificationsFragment extends NavigationFragment {

	private View _notificationFragmentView;
	private Vector<PagerFragment> _notificationFragmentsList;

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		// Built once per instance, so a repeated create keeps the same page objects; before this
		// runs, returnFragmentsVector returns null.
		if(_notificationFragmentsList==null) {
			_notificationFragmentsList = new Vector<>();
			_notificationFragmentsList.add(new OwnAllNotificationsFragment());
			_notificationFragmentsList.add(new OtherAllNotificationsFragment());
			_notificationFragmentsList.add(new AllNotificationsFragment());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Later calls return this same view object, whatever container is passed.
		if(_notificationFragmentView==null)
			_notificationFragmentView = inflater.inflate(R.layout.nav_notifications_fragment_layout,container,false);
		return _notificationFragmentView;
	}

	@Override
	public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
		super.onGuardViewCreatedSuccess(view, savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
	public Vector<PagerFragment> returnFragmentsVector() {
		return _notificationFragmentsList;
	}

	@Override
	public String onGetTitle(Context c) {
		return c.getResources().getString(R.string.notificationFragment_title);
	}
}
