/*
 * Implements the action view as a navigation drawer: "open" means the drawer list at
 * DRAWER_LIST_ID is showing, and action items are NavigationMenuItems held by that list's
 * NavigationAdapter. The adapter is looked up again on each call, so a missing layout, list or
 * adapter turns each operation into a no-op. Changes to items are followed by notifyDataSetChanged
 * so the list redraws.
 */
package pl.torvavik.base.android.activities.actionactivity.actionviews;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import pl.torvavik.base.android.adapters.navigation.NavigationAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.MediaKind;

public class ActionDrawer extends ActionView<DrawerLayout> {

    public ActionDrawer(@Nullable DrawerLayout view) {
        super(view);
    }

    public ActionDrawer(@IdRes int viewId) {
        super(viewId);
    }

    @Override
    public boolean isClosed() {
        // Also true when the layout or drawer list cannot be found.
        return !isOpened();
    }

    @Override
    public void closeView() {
        // Flips only when open, so repeat calls never reopen the drawer.
        if(isOpened())
        flipView();
    }

    /**
     * Reports false when the layout or drawer list is missing.
     */
    @Override
    public boolean isOpened() {
        DrawerLayout drawerLayout = getView();
        if(drawerLayout!=null){
            View drawerView = drawerLayout.findViewById(MainView.DRAWER_LIST_ID);
            if(drawerView!=null){
                return drawerLayout.isDrawerOpen(drawerView);
            }
        }
        return false;
    }

    @Override
    public void openView() {
        if(isClosed())
            flipView();
    }

    /**
     * Toggles by reading the current state: an open drawer is closed, anything else is opened.
     */
    @Override
    public void flipView() {
        DrawerLayout drawerLayout = getView();
        if(drawerLayout!=null){
            View drawerView = drawerLayout.findViewById(MainView.DRAWER_LIST_ID);
            if(drawerView!=null){
                if(isOpened()) {
                    drawerLayout.closeDrawer(drawerView);
                } else{
                    drawerLayout.openDrawer(drawerView);
                }
            }
        }
    }

    @Override
    public void disableActionItem(int navigationMenuItemId) {
        // Non-forced disable; the permanent variant passes true instead.
        disableActionItem(false,navigationMenuItemId);
    }

    /**
     * An unknown id changes nothing and triggers no list refresh.
     */
    @Override
    public void enableActionItem(int navigationMenuItemId) {
        NavigationMenuItem navItem = getItemById(navigationMenuItemId);
        if(navItem!=null){
            navItem.setEnabled(true);
            NavigationAdapter adapter = getAdapter();
            if(adapter!=null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void disableActionItemPermanent(int navigationMenuItemId) {
        disableActionItem(true,navigationMenuItemId);
    }

    @Override
    public void softResetStateInternal() {
        NavigationAdapter adapter = getAdapter();
        if(adapter!=null) adapter.softResetState();
    }

    @Override
    @Nullable
    public NavigationMenuItem getItemById(int navigationMenuItemId) {
        NavigationAdapter adapter = getAdapter();
        return adapter!=null ? adapter.getItemById(navigationMenuItemId) :null;
    }

    @Override
    public void addItem(NavigationMenuItem navigationMenuItem) {
        NavigationAdapter adapter = getAdapter();
        if(adapter!=null) adapter.addItem(navigationMenuItem);
    }

    /**
     * Row guest of getDef lists the ids that stay usable; every other item is force-disabled.
     * Example: getDef = {{1,2},{3}} and guest 1 keep only item 3; guest 5 is past the table, so
     * the allow list is empty and all items are disabled.
     */
    @Override
    public boolean restrictAccessTo(@MediaKind int guest) {
        int[] allow = {};
        if(getDef.length>guest){
            allow = getDef[guest];
        }
        disableActionItemExcept(true,allow);
        return true;
    }

    /**
     * Assumes the drawer list's adapter is a NavigationAdapter.
     */
    private
    @Nullable
    NavigationAdapter getAdapter(){
        DrawerLayout drawerLayout = getView();
        if(drawerLayout!=null){
            ListView listView = (ListView)drawerLayout.findViewById(MainView.DRAWER_LIST_ID);
            if(listView!=null)
                return (NavigationAdapter)listView.getAdapter();
        }
        return null;
    }

    /**
     * Ids with no matching item are skipped; the list is refreshed once after the loop, not once
     * per id.
     */
    private void disableActionItem(boolean forceDisable,int ...navigationMenuItemIds){
        for(int id:navigationMenuItemIds){
            NavigationMenuItem menuItem = getItemById(id);
            if(menuItem!=null){
                if(forceDisable) menuItem.setDisableButVisible(true);
                else menuItem.setDisableButVisible();
            }
        }
        NavigationAdapter navigationAdapter = getAdapter();
        if(navigationAdapter!=null){
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the adapter cannot be found.
     */
    private void disableActionItemExcept(boolean forceDisableReturnVisible, int[] excluded){
        NavigationAdapter navigationAdapter = getAdapter();
        if(navigationAdapter!=null){
            navigationAdapter.disableAllExcept(excluded,forceDisableReturnVisible);
        }
    }

    @Override
    public void invalidateView(boolean fromDraw) {
        NavigationAdapter adapter = getAdapter();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
