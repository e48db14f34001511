/*
 * Shows a search result count in the UI. setCount stores the number and, when an activity is
 * known, runs a task through that activity's runOnUiThread. The task writes the label and the
 * count into the toolbar subtitle and, if the screen has a refresh layout and the count is 0,
 * opens a no-results dialog. The view and the activity are held through weak references, and the
 * task reads count when it runs, so it shows the latest stored value.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.fragments.StateDialogFragment;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogUtils;

public class SearchCountUpdater
{
	public int count;
	private WeakReference<AbsListView> absListViewRef;
	private WeakReference<Activity> activityRef;
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run()
		{
			AbsListView absList = absListViewRef.get();
			if (absList != null)
			{
				Context context = absList.getContext();
				View rootView = absList.getRootView();
				Resources res = context.getResources();
				Toolbar toolbar = (Toolbar) rootView.findViewById(MainView.TOOLBAR_ID);
				if (toolbar != null)
				{
					toolbar.setSubtitle(res.getString(R.string.search_result_count)
						+ AsciiStrings.STRING_SPACE + count);
				}
				
				RefreshLayout layout = UtilsActivities.findRefreshLayout(rootView);
				if(layout != null) {
					// Example: setCount(0) with a live list and activity sets the subtitle to the
					// label plus " 0". If a refresh layout is found, it also shows the dialog.
					if(SearchCountUpdater.this.count == 0) {
						new DialogUtils().showDialogFragment(context, "NO_RESULT", res.getString(R.string.search_no_results),
							res.getString(R.string.close), StateDialogFragment.DialogAction.FINISH_ACTION);
					}
				}
				
				
			}
		}
		
	};

	public SearchCountUpdater(WeakReference<AbsListView> absListViewWeakReference)
	{
		setViewWeakReference(absListViewWeakReference);
	}

	public boolean setCount(int count)
	{
		boolean ret = false;
		this.count = count;
		// Without an activity nothing is shown and false is returned, although count is still
		// stored.
		Activity activity = this.activityRef != null ? this.activityRef.get() : null;
		if (activity != null)
		{
			new RunOnUiRunnable(activity, updateRunnable).run();
			ret = true;
		}
		return ret;
	}

	public void setViewWeakReference(WeakReference<AbsListView> absListViewWeakReference)
	{
		AbsListView absListView = absListViewWeakReference.get();
		if (absListView != null)
		{
			this.absListViewRef = absListViewWeakReference;
			// Only a context that is itself an Activity is kept. A wrapped context leaves
			// activityRef unset, and setCount then returns false.
			if (Activity.class.isAssignableFrom(absListView.getContext().getClass()))
			{
				this.activityRef = new WeakReference<Activity>((Activity) absListView.getContext());
			}
		}
	}
}
