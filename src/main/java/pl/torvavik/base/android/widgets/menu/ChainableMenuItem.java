package pl.torvavik.base.android.widgets.menu;

import android.view.MenuItem;

import pl.torvavik.base.android.widgets.menu.submenu.SubMenu;

/**
 * A menu item whose setters return the item itself as this type, so calls chain without casts.
 */
public interface ChainableMenuItem extends MenuItem {

    /**
     * @return the item's submenu as the library's SubMenu, or null
     */
    SubMenu getSSubMenu();
}
