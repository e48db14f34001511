/*
 * Navigation adapter over plain menu items with no fragment manager; it only adds a constructor
 * and answers true to allowSave.
 */
package pl.torvavik.base.android.adapters.navigation;

import java.util.Vector;

import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

public class NavigationMenuAdapter extends NavigationAdapter  {


    public NavigationMenuAdapter(ISessionManager sessionManager, Vector<NavigationMenuItem> navigationMenuItems) {
        super(sessionManager, navigationMenuItems);
    }

    @Override
    protected boolean allowSave() {
        return true;
    }
}
