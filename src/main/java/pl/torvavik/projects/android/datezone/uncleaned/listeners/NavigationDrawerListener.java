/*
 * Drawer listener that shows a navigation title as the toolbar subtitle when a drawer opens. It
 * also toggles a drawer child open or closed. The title is loaded once, lazily, from the context
 * of the first non-null opened view. Toggling accepts a child view, a child id, or the default id,
 * which starts as ActivityViewHost.rootViewId.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.ActivityViewHost;

public class NavigationDrawerListener extends StateLogoSlidingContentDrawerListener {

    /**
     * Cached subtitle; it stays null until a drawer opens with a non-null view.
     */
    private String _titleOpened;

    private int _defaultLvNavigationViewId = ActivityViewHost.rootViewId;

    public NavigationDrawerListener(int drawerFrameLayoutId) {
        super(drawerFrameLayoutId);
    }

    public void set_defaultLvNavigationViewId(int defaultLvNavigationViewId) {
        this._defaultLvNavigationViewId = defaultLvNavigationViewId;
    }

    @Override
    protected void invalidateState(Configuration newConfig) {
        super.invalidateState(newConfig);
    }


    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        Context context = (drawerView != null) ? drawerView.getContext() : null;
        if(_titleOpened == null && context != null) {
                _titleOpened = context.getResources().getString(R.string.lv_navigation_drawer_tittle);
        }
        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            toolbar.setSubtitle(_titleOpened);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
    }

    /**
     * Empty and without a super call, so the superclass's state-change handling never runs for
     * this listener.
     */
    @Override
    public void onDrawerStateChanged(int newState) {

    }


    private boolean isOpened(DrawerLayout drawerView,View drawerChild) {
        return drawerView.isDrawerOpen(drawerChild);
    }
    
    /**
     * A null layout or child does nothing. Otherwise each call reverses the child's current open
     * state.
     */
    public void flipDrawerViewForChildView(DrawerLayout drawerView,View childView) {
        if(drawerView != null && childView != null) {
            boolean isOpened = isOpened(drawerView,childView);
            if(!isOpened) {
                drawerView.openDrawer(childView);
            } else {
                drawerView.closeDrawer(childView);
            }
        }
    }

    public void flipDrawerViewForChildViewId(DrawerLayout drawerView,int childViewId) {
        if(drawerView != null) {
            // findViewById returns null for an id not in the layout, and the toggle then does
            // nothing.
            View drawerChild = drawerView.findViewById(childViewId);
            flipDrawerViewForChildView(drawerView,drawerChild);
        }
    }

    public void flipDrawerViewForDefaultListView(DrawerLayout drawerView) {
        flipDrawerViewForChildViewId(drawerView, _defaultLvNavigationViewId);
    }

}
