/*
 * Lets menu action views expand and collapse freely, and on collapse hides the soft keyboard from
 * the action view's window.
 */
package pl.torvavik.base.android.listeners.menu;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActionExpandCollapseListener implements MenuItemCompat.OnActionExpandListener {

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		final View actionView = item.getActionView();
		if (actionView != null) {
			// Posted to the view's queue, so hiding runs after this callback has returned rather
			// than inside it.
			actionView.post(new Runnable() {
				@Override
				public void run() {
					Context ctx = actionView.getContext();
					// Falls back to the root view's context. If neither gives a context, the
					// keyboard is left as it is.
					if(ctx==null) {
						View root = actionView.getRootView();
						ctx = root!=null?root.getContext():null;
					}
					if(ctx!=null) {
						InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(actionView.getWindowToken(), 0);
					}
				}
			});
		}
		// Returning true lets the collapse go ahead.
		return true;
	}

}
