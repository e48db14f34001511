package pl.torvavik.base.android.widgets.menu;

/**
 * Presenter of a {@link MenuBuilder}; its callback learns of submenus opening and menus closing.
 */
public interface MenuPresenter {

    /**
     * Called by the presenter when a submenu opens or a menu closes.
     */
    interface Callback {
        /**
         * @param subMenu the submenu opening
         * @return true if the callback handled the opening
         */
        boolean onOpenSubMenu(MenuBuilder subMenu);

        /**
         * @param menu               the menu closing
         * @param allMenusAreClosing true when every open menu closes
         */
        void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);
    }

    /**
     * @param callback the callback, may be null
     */
    void setCallback(Callback callback);
}
