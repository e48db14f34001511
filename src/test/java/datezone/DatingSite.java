package datezone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;

/**
 * What the datezone tests share on the dating site's screens: a profile screen as its intent opens
 * it, an entry of a screen's menu picked, a drawer entry tapped.
 */
public abstract class DatingSite {

    /**
     * The profile screen the intent opens (ShowProfileByName's). Its first frame comes once the
     * profile is in: MainView's progress runnables go to the front of the queue, so a profile that
     * came before the first frame would leave the progress over the screen.
     */
    public static ShowProfileActivity<?, ?> profileScreen(Intent show) throws InterruptedException {
        assertEquals(ShowProfileActivity.class.getName(), show.getComponent().getClassName());
        ActivityController<ShowProfileActivity> opened = Robolectric.buildActivity(ShowProfileActivity.class, show).create();
        AppStart.idleUntil(() -> opened.get().getPager() != null, 5000);
        return opened.start().postCreate(null).resume().visible().get();
    }

    /** Picks the entry with that label in the screen's menu (its drawer list). */
    public static void pick(Activity screen, String label) {
        AbsListView menu = (AbsListView) screen.getWindow().getDecorView().findViewById(MainView.DRAWER_LIST_ID);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(((NavigationMenuItem) menu.getAdapter().getItem(i)).getLabel())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Taps the entry at that position in the drawer under root. */
    public static void tapDrawerEntry(View root, int position) {
        AbsListView drawer = (AbsListView) root.findViewById(MainView.DRAWER_LIST_ID);
        drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
    }
}
