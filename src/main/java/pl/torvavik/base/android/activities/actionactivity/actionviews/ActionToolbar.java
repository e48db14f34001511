/*
 * Implements the action view as a toolbar, where "open" means visible and action items are child
 * views found by id and enabled or disabled directly. Permanently disabled ids are kept in a list
 * that makes enableActionItem skip them until a soft reset re-enables them and empties it.
 * Navigation-item lookup, adding items and access restriction are not supported and do nothing.
 */
package pl.torvavik.base.android.activities.actionactivity.actionviews;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.MediaKind;

public class ActionToolbar extends ActionView<Toolbar> {

    /**
     * Ids disabled permanently since the last soft reset; an id disabled twice is stored twice.
     */
    private List<Integer> _disabledItemList = new ArrayList<>();

    @Override
    public boolean isClosed() {
        return !isOpened();
    }

    @Override
    public void closeView() {
        Toolbar toolbar = getView();
        if(toolbar!=null){
            setVisibility(toolbar,false);
        }
    }

    @Override
    public boolean isOpened() {
        Toolbar toolbar = getView();
        // Compared with the same helper setVisibility uses, so "opened" matches what openView
        // sets.
        return toolbar!=null&&toolbar.getVisibility()==UtilsActivities.getVisibility(true);
    }

    @Override
    public void openView() {
        Toolbar toolbar = getView();
        if(toolbar!=null){
            setVisibility(toolbar,true);
        }
    }

    @Override
    public void flipView() {
        Toolbar toolbar = getView();
        if(toolbar!=null){
            reverseVisibilityToView(toolbar);
        }
    }

    @Override
    public void disableActionItem(int navigationMenuItemId) {
        Toolbar toolbar = getView();
        if(toolbar!=null){
            // Ids with no matching child view are ignored.
            View item = toolbar.findViewById(navigationMenuItemId);
            if(item!=null){
                item.setEnabled(false);
            }
        }
    }

    @Override
    public void enableActionItem(int navigationMenuItemId) {
        // Permanently disabled ids stay disabled until softResetStateInternal clears the list.
        if(!isDisabledPermanent(navigationMenuItemId)) {
            Toolbar toolbar = getView();
            if (toolbar != null) {
                View item = toolbar.findViewById(navigationMenuItemId);
                if (item != null) {
                    item.setEnabled(true);
                }
            }
        }
    }

    private boolean isDisabledPermanent(int itemId) {
        for (Integer item : _disabledItemList) {
            // Auto-unboxing compares by value, not by Integer identity.
            if(itemId==item) return true;
        }
        return false;
    }

    @Override
    public void disableActionItemPermanent(int navigationMenuItemId) {
        disableActionItem(navigationMenuItemId);
        // Added after disabling, so the item is off whether or not the list already held the id.
        _disabledItemList.add(navigationMenuItemId);
    }

    @Override
    public void softResetStateInternal() {
        // The list is copied to an int array and cleared before re-enabling, because
        // enableActionItem skips ids still listed. Example: list [4,7] becomes empty, then items 4
        // and 7 are enabled.
        int length = _disabledItemList!=null?_disabledItemList.size():0;
        if(length!=0) {
            Integer[] arr = _disabledItemList.toArray(new Integer[length]);
            int[] intArr = ArraysManipulation.Int2int(arr);
            _disabledItemList.clear();
            for (int item : intArr) {
                enableActionItem(item);
            }
        }
    }

    public ActionToolbar(@IdRes int viewId) {
        super(viewId);
    }

    public ActionToolbar(@Nullable Toolbar view) {
        super(view);
    }


    @Override
    public NavigationMenuItem getItemById(int navigationMenuItemId) {
        // Toolbars hold no navigation items, so lookups always give null.
        return null;
    }


    @Override
    public void addItem(NavigationMenuItem navigationMenuItem) {

    }


    @Override
    public boolean restrictAccessTo(@MediaKind int guest) {
        // False tells callers no restriction was applied.
        return false;
    }


    public void setVisibility(@NonNull View peekedView, boolean visibility){
        peekedView.setVisibility(UtilsActivities.getVisibility(visibility));
    }

    /**
     * Swaps VISIBLE and GONE; INVISIBLE and other values are left unchanged.
     */
    public void reverseVisibilityToView(@NonNull View view){
        int visibility = view.getVisibility();
        switch (visibility){
            case View.VISIBLE:
                view.setVisibility(View.GONE);
                break;
            case View.GONE:
                view.setVisibility(View.VISIBLE);
                break;
        }
    }
}
