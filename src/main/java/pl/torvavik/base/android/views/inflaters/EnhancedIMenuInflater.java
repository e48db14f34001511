package pl.torvavik.base.android.views.inflaters;

import android.content.Context;
import android.view.Menu;

import java.lang.reflect.Method;

/**
 * Menu inflater that, besides showing the items if room, makes the icons of the overflow items
 * visible too (the platform menus hide them by default).
 */
public class EnhancedIMenuInflater extends EnhancedMenuInflater {

    private static final String METHOD_SET_OPTIONAL_ICONS_VISIBLE = "setOptionalIconsVisible";

    public EnhancedIMenuInflater(Context context) {
        super(context);
    }

    @Override
    public void inflate(int menuRes, Menu menu, boolean forceAll) {
        super.inflate(menuRes, menu, forceAll);
        setOptionalIconsVisible(menu, true);
    }

    /**
     * Shows (or hides) the icons of the menu's overflow items, when the menu supports it.
     *
     * @return true if the menu supports it
     */
    public static boolean setOptionalIconsVisible(Menu menu, boolean visible) {
        if (menu == null) {
            return false;
        }
        try {
            Method m = menu.getClass().getDeclaredMethod(METHOD_SET_OPTIONAL_ICONS_VISIBLE, boolean.class);
            m.setAccessible(true);
            m.invoke(menu, visible);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
