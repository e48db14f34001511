package pl.torvavik.base.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The navigation drawer of the main views: the support library's drawer layout.
 */
public class NavigationDrawer extends android.support.v4.widget.DrawerLayout {

    public NavigationDrawer(Context context) {
        super(context);
    }

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
