/*
 * Base fragment that drives a RefreshLayout spinner from fragment update events and offers two
 * update triggers, a menu item and a swipe gesture. Both triggers call onUpdateFragment with force
 * set, which turns the spinner on unless the SessionManager guard rejects the fragment;
 * onUpdateFragmentDone turns it off. The options menu is enabled once the guarded view is created,
 * and the swipe listener is wired only when a subclass calls addViewToRefreshLayout. The layout
 * search can be widened from the fragment's view to its root view.
 */
package pl.torvavik.base.android.fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.FragmentUpdateListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class UpdatableFragment<P extends UpdatableFragment<P>> extends SessionActivityGuardedFragment<P>
        implements SwipeRefreshLayout.OnRefreshListener, FragmentUpdateListener {

    /**
     * When true, setRefreshLayout searches from the root view of the fragment's view rather than
     * from the fragment's view itself.
     */
    private boolean _shouldExtendToRotView = false;

    private boolean shouldExtendSearchToRootView() {
        return _shouldExtendToRotView;
    }

    public void extendSearchOfSWRLToRootLayout(boolean state) {
        this._shouldExtendToRotView = state;
    }

    @Override
    public void onGuardViewCreatedSuccess(View guardedView, Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(guardedView, savedInstanceState);
        // Required so that the framework calls onCreateOptionsMenu and routes item clicks to
        // onOptionsItemSelected here.
        setHasOptionsMenu(true);
    }

    /**
     * @param stts updateMode state
     * @return true if ok, false otherwise
     */
    private boolean setRefreshLayout(final boolean stts) {

        boolean result = true;
        try {
            View parentLayout = getView();
            if (shouldExtendSearchToRootView()) {
                parentLayout = parentLayout.getRootView();
            }

            final RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(parentLayout);

            // setRefreshing is posted to the layout's queue instead of being called directly, so
            // the change runs later on the view's UI thread.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(stts);
                }
            });
        } catch (NullPointerException npX) {
            if (isStrictDebugEnabled()) {
                getLogger().warn(npX.getMessage());
            }
            result = false;
        }
        return result;
    }


    @Override
    public void onUpdateFragment(boolean isForceUpdate, int reason) {
        // A true guard result means the session check failed, so the failure is logged with the
        // invoking class and the spinner stays off.
        if (SessionManager.guardExceptSession(this)) {
            getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(),
                    StackTraceInfo.getCurrentClassName());
        } else {
            setRefreshLayout(true);
        }
    }

    @Override
    public void onUpdateFragmentDone(boolean isForceUpdate, int reason) {
        setRefreshLayout(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The update item starts a forced update with reason 2 and consumes the click; every other
        // item goes to the superclass.
        if (item.getItemId() == R.id.itemUpdate) {
            onUpdateFragment(true, 2);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem menuItem = menu != null ? menu.findItem(R.id.itemUpdate) : null;
        if (menuItem != null) {
            // This only ever makes the item visible; when showForceUpdateButton is false, the item
            // keeps the visibility the menu gave it.
            if (showForceUpdateButton()) {
                menuItem.setVisible(true);
            }
        } else {
            if (isStrictDebugEnabled()) {
                getLogger().warn("No Update menu item fund so skipping set force to update visibility ");
            }
        }
    }


    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
    }

    @Override
    public void onRefresh() {
        onUpdateFragment(true, 3);
    }

    /**
     * Registers this fragment as the layout's listener, so a swipe on the given child reaches
     * onRefresh. It searches only from getView(), ignoring the root-view flag, and swallows null
     * errors without reporting a result.
     */
    public void addViewToRefreshLayout(@IdRes int refreshViewChild) {
        try {
            final RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(getView());
            refreshLayout.setSwipeableChildren(refreshViewChild);
            refreshLayout.setOnRefreshListener(this);
        } catch (NullPointerException npX) {
            if (isStrictDebugEnabled()) {
                getLogger().warn(npX.getMessage());
            }
        }
    }
}
