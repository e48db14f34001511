/*
 * MenuInflater that can promote every inflated item to show as an action when there is room. The
 * one-argument-menu inflate uses the stored _forceVisible flag, which starts true.
 */
package pl.torvavik.base.android.views.inflaters;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class EnhancedMenuInflater extends MenuInflater {
    private boolean _forceVisible = true;

    public EnhancedMenuInflater(Context context) {
        super(context);
    }

    public boolean isForceVisible() {
        return _forceVisible;
    }

    public void setForceVisible(boolean forceVisible) {
        this._forceVisible = forceVisible;
    }

    @Override
    public void inflate(@MenuRes int menuRes,Menu menu) {
        inflate(menuRes,menu,_forceVisible);
    }

    /**
     * With forceAll false this behaves like plain menu inflation.
     */
    public void inflate(int menuRes, Menu menu, boolean forceAll) {
        super.inflate(menuRes, menu);
        if(forceAll){
            setAllIfRoom(menu);
        }
    }

    private void setAllIfRoom(Menu menu) {
        // Loops over the whole menu after inflation, so items present before this call are changed
        // too.
        for(int i = 0;i<menu.size();i++){
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }
}
