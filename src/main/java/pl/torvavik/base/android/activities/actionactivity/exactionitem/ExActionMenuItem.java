/*
 * Wraps a menu entry together with its NavigationMenuItem and the flags that ActionsActivity reads
 * after a handled action: close the view, re-enable the item and reset the flags. The defaults are
 * close true, reset true and re-enable false, and resetExActionFlags restores them. A Serializable
 * payload is passed through to the NavigationMenuItem, so it only exists when one is attached.
 */
package pl.torvavik.base.android.activities.actionactivity.exactionitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import java.io.Serializable;

import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItem;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

public class ExActionMenuItem extends ActionMenuItem {


    /**
     * May be null; then payload setters do nothing and getSerializable returns null.
     */
    private final NavigationMenuItem navigationMenuItem;

    public boolean isEnabledAfterExAction() {
        return enabledAfterExAction;
    }

    public void setEnabledAfterExAction(boolean enabledAfterExAction) {
        this.enabledAfterExAction = enabledAfterExAction;
    }

    /**
     * False by default, so a handled item stays disabled unless the handler sets this.
     */
    private boolean enabledAfterExAction;

    private boolean closeViewAfterExAction = true;
    private boolean resetFlagsAfterExAction = true;
    private boolean popup = false;

    private static final int NO_GROUP = -1;
    private static final int NO_ORDER = -1;
    private static final int NO_CATEGORY_ORDER = -1;

    public ExActionMenuItem(Context context, NavigationMenuItem navItem) {
        // A null navItem gives id -1, an empty label and no popup; group and orders are always -1.
        super(context, NO_GROUP,
                navItem != null ? navItem.getItemId() : -1,
                NO_CATEGORY_ORDER, NO_ORDER,
                navItem != null ? navItem.getLabel(): AsciiStrings.STRING_EMPTY
                );
        this.navigationMenuItem = navItem;
        // The popup flag is copied once here, so later changes on navItem are not seen.
        if(navItem!=null) this.popup = navItem.hasPopup();
    }


    public boolean isCloseViewAfterExAction() {
        return closeViewAfterExAction;
    }

    /**
     * sets the action flag to close view
     * after action invocation
     *
     * true (default)
     *
     * @param closeViewAfterExAction
     */
    public void setCloseViewAfterExAction(boolean closeViewAfterExAction) {
        this.closeViewAfterExAction = closeViewAfterExAction;
    }

    public boolean isResetFlagsAfterExAction() {
        return resetFlagsAfterExAction;
    }

    /**
     * set whether the action flags are reset
     * after action invocation
     *
     * a reset puts
     *
     * closeViewAfterExAction   = true;
     * resetFlagsAfterExAction  = true;
     * enabledAfterExAction     = false;
     *
     * @param resetFlagsAfterExAction
     */
    private void setResetFlagsAfterExAction(boolean resetFlagsAfterExAction) {
        this.resetFlagsAfterExAction = resetFlagsAfterExAction;
    }

    public void setSerializable(Serializable serializable) {
        // Stored on the navigation item, not on this wrapper, so the payload is shared with
        // anything holding that item.
        if(navigationMenuItem!=null)
            navigationMenuItem.setSerializable(serializable);
    }

    /**
     * quick sets flags:
     * close view true
     * reset   flags  true
     * enabled after action false
     */
    public void resetExActionFlags(){
         // Also clears the payload, so data attached for one action is not seen by the next.
         resetFlagsAfterExAction = true;
         closeViewAfterExAction = true;
         enabledAfterExAction= false;
        if(navigationMenuItem!=null)
            navigationMenuItem.setSerializable(null);
    }

    /**
     * true if navigation item has popup menu
     * @return
     */
    public boolean hasPopup() {
        return popup;
    }

    /**
     * get serializable of related navigation menu item
     * @return serializable
     */
    @Nullable
    public Serializable getSerializable() {
        return navigationMenuItem!=null?navigationMenuItem.getSerializable():null;
    }

    /**
     * Copies id, title text and icon into a new NavigationMenuItem so a plain menu item can carry
     * a payload and flags.
     */
    public static final ExActionMenuItem fromMenuItem(Context context, MenuItem item){
        return new ExActionMenuItem(context,
                new NavigationMenuItem(context,item.getItemId(), item.getTitle().toString(),item.getIcon())
                );
    }

}
