package pl.torvavik.projects.android.datezone.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.NoSuchElementException;
import java.util.Vector;

import pl.torvavik.base.android.adapters.navigation.NavigationFragmentAdapter;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.NavigationDrawer;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.fragments.NavMyVirtualCurrencyFragment;
import pl.torvavik.projects.android.datezone.gui.content.NavContentFragment;
import pl.torvavik.projects.android.datezone.gui.ranks.NavRanksFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.contests.NavContestFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.dash.DashboardFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.followers.NavFollowingFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.friends.NavFriendsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.notifications.NavNotificationsFragment;
import pl.torvavik.projects.android.datezone.gui.user.profile.NavMyProfileFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.NavigationDrawerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnNavigationItemClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.StateLogoSlidingContentDrawerListener;

/**
 * The datezone home (Classes.CLASS_HOME_ACTIVITY): a MainView with the main navigation drawer.
 * Every drawer entry holds one navigation fragment, switched in the main view's content by the
 * NavigationFragmentAdapter; the dashboard (own profile and status) is the first entry and is
 * shown when the home opens. The toolbar's navigation icon opens and closes the drawer.
 */
public class DatezoneHomeActivity extends MainViewActivity {

    /**
     * Position of the dashboard, the entry shown first.
     */
    private static final int DASHBOARD_POSITION = 0;

    /**
     * Toolbar logo of the drawer states, indexed by StateLogoSlidingContentDrawerListener's
     * STATE_CLOSED and STATE_OPENED.
     */
    private static final int[] DRAWER_LOGO_STATES = {R.drawable.overflow_draw_32, R.drawable.left_draw_32};

    private NavigationFragmentAdapter _navigationAdapter;

    private NavigationDrawerListener _drawerListener;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.DATEZONE_HOME_ACTIVITY);
        MainView mainView = new MainView(this, true)
                .setToolbarExDrawable(peekSettings())
                .setProgressIndeterminateDrawable(peekSettings());
        setContentView(mainView);
        setupNavigationDrawer(mainView);
        _navigationAdapter.select(this, DASHBOARD_POSITION);
    }

    /**
     * The drawer entries: one per navigation fragment, labelled with the fragment's title.
     */
    protected Vector<NavigationMenuItem> getNavigationMenuItems(Context context) {
        Vector<NavigationMenuItem> items = new Vector<>();
        items.add(new NavigationMenuItem(context, new DashboardFragment(), R.drawable.user_man_draw_32));
        items.add(new NavigationMenuItem(context, new NavMyProfileFragment(), R.drawable.settings_draw_32));
        items.add(new NavigationMenuItem(context, new NavFriendsFragment(), R.drawable.friends_draw_32));
        items.add(new NavigationMenuItem(context, new NavFollowingFragment(), R.drawable.add_to_following_draw_green_32));
        items.add(new NavigationMenuItem(context, new NavNotificationsFragment(), R.drawable.alert_draw_32));
        items.add(new NavigationMenuItem(context, new NavSearchProfileFragment(), R.drawable.search_draw_32));
        items.add(new NavigationMenuItem(context, new NavRanksFragment(), R.drawable.rate_draw_32));
        items.add(new NavigationMenuItem(context, new NavContentFragment(), R.drawable.tresci_draw_32));
        items.add(new NavigationMenuItem(context, new NavContestFragment(), R.drawable.groups_draw_32));
        items.add(new NavigationMenuItem(context, new NavMyVirtualCurrencyFragment(), R.drawable.vcurrency_draw_32));
        return items;
    }

    /**
     * Puts the entries into the main view's drawer list. The fragments go into the main view's
     * content; a tap on an entry selects it, and the drawer listener keeps the toolbar logo and
     * subtitle in step with the drawer.
     */
    private void setupNavigationDrawer(MainView mainView) {
        _navigationAdapter = new NavigationFragmentAdapter(getSessionManager(), getFragmentManager(),
                getNavigationMenuItems(this))
                .setFragmentsContainerInitialViewId(mainView.getContentView().getId());
        AbsListView navigationList = mainView.getMainDrawerListView();
        if (navigationList != null) {
            navigationList.setAdapter(_navigationAdapter);
            navigationList.setOnItemClickListener(new OnNavigationItemClickListener());
        }
        FrameLayout drawerFrame = mainView.getMainDrawerFrameLayout();
        _drawerListener = new NavigationDrawerListener(drawerFrame != null ? drawerFrame.getId() : android.R.id.content);
        NavigationDrawer drawer = mainView.getMainDrawerLayout();
        if (drawer != null) {
            drawer.addDrawerListener(_drawerListener);
        }
        // the navigation icon reports android.R.id.home (onMenuItemSelected), which flips the drawer
        setHeadsUp(true, DRAWER_LOGO_STATES[StateLogoSlidingContentDrawerListener.STATE_CLOSED],
                getResources().getString(R.string.lv_navigation_drawer_tittle));
        _drawerListener.setLogoDrawableStates(mainView.getToolBar(), DRAWER_LOGO_STATES,
                StateLogoSlidingContentDrawerListener.STATE_CLOSED);
    }

    /**
     * The navigation icon (android.R.id.home) flips the drawer here, instead of finishing the
     * activity as on the other screens.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL && item != null && item.getItemId() == android.R.id.home) {
            MainView mainView = (MainView) getMainView();
            if (mainView != null) {
                _drawerListener.flipDrawerViewForDefaultListView(mainView.getMainDrawerLayout());
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Back first goes to the entries shown before (when the navigation history is enabled in the
     * settings); with no entry left it leaves the home. The entry switches are on the fragment
     * back stack too, so the base handling would only pop them.
     */
    @Override
    protected boolean onGuardBackPressedSuccess() {
        if (_navigationAdapter == null || !_navigationAdapter.handleBackPressed(this, peekSettings())) {
            finish();
        }
        return true;
    }

    /**
     * A result of a screen that a page opened through the home (MyAlbumFragment's picture and film
     * pickers, which UtilsGraphics starts on the activity) goes to the entry shown, which hands it
     * to its page (NavigationFragment.onActivityResult).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            NavigationFragment<?> shown = UtilsActivities.findNavigationFragmentOnContext(this, ((MainView) getMainView()).getContentView().getId());
            if (shown.isPager()) {
                shown.onActivityResult(requestCode, resultCode, data);
            }
        } catch (NoSuchElementException | ClassNotFoundException e) {
            // no entry with pages shown: the result is the activity's alone
        }
    }
}
