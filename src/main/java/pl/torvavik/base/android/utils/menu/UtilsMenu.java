/*
 * Fetches menu objects from views and menus: reads a Menu's private mAnchor field by reflection,
 * resolves a MenuItem by id through the ActionMenuItemView found in a view tree and its parent
 * ActionMenuView, and inflates a menu resource into a PopupMenu. getMenuItem calls
 * getMenuFromItemId, and each lookup step yields null rather than throwing when nothing is found.
 */
package pl.torvavik.base.android.utils.menu;

import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;

import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuItemView;
import pl.torvavik.base.android.widgets.menu.actionmenu.ActionMenuView;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;

public class UtilsMenu {


    @Nullable
    public static View getMenuAnchor(Menu menu) {
        View anchor = null;
        // A menu class without an mAnchor field, or one whose field cannot be read, only prints
        // the stack trace and leaves the result null.
        try {
            Field mface = menu.getClass().getDeclaredField("mAnchor");
            UtilsAccessible.setAccessible(mface, true);
            anchor = ((View) mface.get(menu));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return anchor;
    }

    public static MenuItem getMenuItem(View rootView, int itemId) {
        MenuItem result = null;
        Menu menu = getMenuFromItemId(rootView, itemId);
        if (UtilsObjects.nonNull(menu)) {
            result = menu.findItem(itemId);
        }
        return result;
    }

    private static Menu getMenuFromItemId(View rootView, int itemId) {
        Menu result = null;
        // The view found under itemId must be an ActionMenuItemView or the cast throws; when no
        // view has that id the result stays null.
        ActionMenuItemView menuItemView = (ActionMenuItemView) rootView.findViewById(itemId);
        if (UtilsObjects.nonNull(menuItemView)) {
            ActionMenuView amv = (ActionMenuView) menuItemView.getParent();
            if (UtilsObjects.nonNull(amv)) {
                result = amv.getMenu();
            }
        }
        return result;
    }

    public PopupMenu createPopup(View v, int rootMenu) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(rootMenu, popup.getMenu());
        return popup;
    }
}
