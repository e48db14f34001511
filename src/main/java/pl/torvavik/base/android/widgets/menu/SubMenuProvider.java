package pl.torvavik.base.android.widgets.menu;

import android.support.annotation.DrawableRes;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A menu that adds items in one call, with icon and show-as-action.
 */
public interface SubMenuProvider extends Menu {

    /**
     * Adds an item in no group, ordered as added.
     *
     * @param itemId       the item id
     * @param title        the title
     * @param iconRes      the icon, 0 for none
     * @param showAsAction true to show it as an action (if room), false to keep it in the overflow
     * @return the item added
     */
    MenuItem add(int itemId, CharSequence title, @DrawableRes int iconRes, boolean showAsAction);
}
