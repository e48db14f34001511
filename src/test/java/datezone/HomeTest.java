package datezone;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home the login opens (DatezoneHomeActivity)
 * shows the dashboard with the member's own data from the dating site (the profile the
 * dashboard's broadcast has parsed); the toolbar icon opens the drawer of the navigation entries,
 * an entry closes it and shows its page, back returns to the dashboard and then leaves the home.
 */
public class HomeTest extends DatezoneStart {

    @Test
    public void theDashboardShowsTheOwnDataAndTheDrawerSwitchesEntries() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        assertTrue(idleUntil(() -> texts(root).contains("Account statistics"), 8000));
        List<String> dashboard = texts(root);
        assertTrue(dashboard.toString(), dashboard.containsAll(List.of(home.getString(R.string.dashboard_fragment_tittle), "Lubię góry, kino i dobrą kawę.",
                "Wiadomości", "1", "Zdjęcia", "(3)", "Znajomi", "(1)")));
        assertFalse(dashboard.contains("Profile data is not available without logging in."));

        DrawerLayout drawerLayout = (DrawerLayout) root.findViewById(MainView.DRAWER_LAYOUT_ID);
        AbsListView drawer = (AbsListView) root.findViewById(MainView.DRAWER_LIST_ID);
        all(((MainView) home.getMainView()).getToolBar(), ImageButton.class).get(0).performClick();
        settle(root);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) entries.add(((NavigationMenuItem) drawer.getAdapter().getItem(i)).getLabel());
        List<String> titles = new ArrayList<>();
        for (int title : new int[] {R.string.dashboard_fragment_tittle, R.string.my_account_fragment_title,
                R.string.friends_fragment_title, R.string.follow_fragment_title, R.string.notificationFragment_title,
                R.string.navSearchFragment_title, R.string.nav_ranks_fragment_title, R.string.nav_content_fragment_title,
                R.string.nav_contest_fragment_title, R.string.virtual_currency_fragment_title}) titles.add(home.getString(title));
        assertEquals(titles, entries);

        DatingSite.pick(home, home.getString(R.string.notificationFragment_title));
        settle(root);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of(home.getString(R.string.notificationFragment_title),
                home.getString(R.string.allNotificationFragment_title))));

        // back goes to the entry shown before, then, with no entry left, leaves the home
        home.onBackPressed();
        settle(root);
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of(home.getString(R.string.dashboard_fragment_tittle), "Lubię góry, kino i dobrą kawę.")));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
