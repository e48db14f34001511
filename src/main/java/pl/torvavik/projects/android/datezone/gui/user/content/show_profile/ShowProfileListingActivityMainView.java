/*
 * Shows a grid of profile search results that an application-wide search thread fills, plus an
 * interstitial ad for some users. On a successful guarded create it either finishes at once
 * (restored state with the always-finish option on) or fetches the search thread from the
 * application's thread map. It then builds and installs the view once, binds the grid to the
 * thread's search adapter, and may load an ad. When the activity is finishing for good, onDestroy
 * releases that ad unit and cancels the search.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.widget.GridView;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.ThreadMapApp;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.os.managers.sessions.IPacket;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.activations.IActivation;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

public class ShowProfileListingActivityMainView extends MainViewActivity {

	private MainView mainView;
	private GridView gridView;
	private Toolbar toolbar;
	BaseSearchThread searchThread;
	SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.SHOW_PROFILE_LISTING_ACTIVITY_MAIN_VIEW);
		final ISessionManager sessionManager = getSessionManager();
		// A restored bundle means the activity is being recreated; with the always-finish option
		// on it closes instead of rebuilding.
		if (savedInstanceState != null && UtilsApp.isAlwaysFinishActivitiesOptionEnabled(this)) {
			finish();
		} else {
			Context context = getApplicationContext();
			ThreadMapApp app = null;
			// The thread map is reachable only when the application object is a ThreadMapApp;
			// otherwise the lookup result stays null and the next check throws.
			if (context != null && ThreadMapApp.class.isAssignableFrom(context.getClass())) {
				app = (ThreadMapApp) context;
			}
			searchThread = app != null ? (BaseSearchThread) app.getThreadsMap().get(WorkerThread.THREAD_NAME) : null;
			if (searchThread == null) {
				throw new RuntimeException("Call to null search Thread. Thread not started or execution error");
			}
			// Order matters: createView must run before setView, and both before showProfileList,
			// which looks up the grid inside mainView.
			if (mainView == null) {
				createView();
				setView(savedInstanceState);
			}
			showProfileList();
			showAdvert(savedInstanceState, sessionManager);
		}

	}

	private void showAdvert(Bundle savedInstanceState, ISessionManager sessionManager) {
		// Runs only on a fresh create, so recreation does not reload the ad. The interstitial
		// loads when the current user has no valid packet 330 (no activation, missing packet or
		// invalid packet).
		if (savedInstanceState == null) {
			ISUser cu = sessionManager.getCurrentUser();
			IActivation a = cu.getActivation();
			IPacket p = a != null ? a.getPacket(330) : null;
			if (p == null || !p.isValid()) {
				final AdsInterfaces aI = getAdsInterface(this);
				IActivity act = UtilsActivities.unwrapAs(this, IActivity.class);
				if (act != null && aI != null) {
					aI.loadAndShowInterstitialAds(
							act,
							aI.getDelegateSafe().getMoPubUnit("mopub_nrw1p")
					);
				}
			}
		}
	}

	private void createView() {
		mainView = new MainView(this, R.layout.list_profiles_layout)
				.setToolbarExDrawable(peekSettings())
				.setProgressIndeterminateDrawable(peekSettings());
		// Enables the up arrow, whose android.R.id.home click is handled in onMenuItemSelected by
		// finishing.
		setHeadsAsUpLeft(true);

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onMenuItemSelected(featureId, item);
				break;
		}
		return handled;
	}

	private void setView(Bundle savedInstanceState) {
		ToolbarActionBar tbab = getTBAB();
		setContentView(mainView);
		// Without a toolbar action bar the content is still shown; only the sized title and
		// subtitle (14 and 12) are skipped, with a warning logged.
		if (tbab != null) {
			Resources res = getActivity().getResources();
			tbab.setSizedTitle(res.getString(R.string.search_results), 14L);
			String subTitle = res.getString(R.string.searching_alone_text);
			tbab.setSizedSubTitle(subTitle, 12L);
		} else {
			getLogger().warn("TBAB null! in {}", this.getClass().getSimpleName());
		}
	}


	private void showProfileList() {
		gridView =
				(GridView) mainView.findViewById(R.id.profileGridView);
		gridView.setNumColumns(getMaxColumns(this, 160));
		RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(mainView);
		if (refreshLayout != null) {
			// Turns the refresh spinner on before binding, presumably so it shows until the
			// adapter's results arrive.
			refreshLayout.setRefreshing(true);
		}
		searchThread.bindViewToSearchAdapter(gridView);
	}


	/**
	 * Column count is screen width in pixels divided by the column width converted from dp. For
	 * example, density 2.0 and width 1080 px give 1080 / 320 = 3.375, truncated to 3. With a null
	 * activity it returns 2 / 1 = 2.
	 */
	public static int getMaxColumns(Activity a, int forColWidth) {
		float scalefactor =
				a != null ? a.getResources().getDisplayMetrics().density * forColWidth : 1;

		return (int) ((a != null ? a.getWindowManager().getDefaultDisplay().getWidth() : 2) / scalefactor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing() skips this cleanup on destruction caused by recreation. The same ad unit
		// name as in showAdvert is destroyed, and the shared search is cancelled.
		if (isFinishing()) {
			final AdsInterfaces aI = getAdsInterface(this);
			IActivity act = UtilsActivities.unwrapAs(this, IActivity.class);
			if (aI != null && act != null) {
				aI.destroyInterstitial(act, aI.getDelegateSafe().getMoPubUnit("mopub_nrw1p"));
			}
			if (searchThread != null) {
				searchThread.cancelSearch();
			}
		}
	}

	private boolean configChanged;

	public boolean isConfigChanged() {
		return configChanged;
	}

	public void setConfigChanged(boolean configChanged) {
		this.configChanged = configChanged;
	}
}
