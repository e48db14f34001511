package datezone;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 13: the datezone home that the web login opens (DatezoneHomeActivity): the drawer of the
 * navigation fragments and the dashboard with the user's own profile from the dating site.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTest extends DatingSite {

    private ISUser anna;

    @After
    public void endSessionManager() {
        // a process initialises the session manager once: end it, as the end of a run does
        SM.requestDeInitializedState("SM-D", true);
    }

    @Test
    public void loginOpensTheDashboardTheDrawerShowsTheFriendsAndBackReturns() throws Exception {
        DatezoneHomeActivity home = logInToHome();
        View root = home.getWindow().getDecorView();
        AbsListView drawer = (AbsListView) root.findViewById(MainView.DRAWER_LIST_ID);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) entries.add(((NavigationMenuItem) drawer.getAdapter().getItem(i)).getLabel());
        assertEquals(List.of("Dashboard fragment", "My account fragment", "Friends fragment", "Follow fragment",
                "Notification Fragment", "Nav Search Fragment", "Nav ranks fragment", "Nav content fragment",
                "Nav contest fragment", "Virtual currency fragment"), entries);
        // the dashboard first; the profile component (102) is off in this app, so it starts with the notice
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Dashboard fragment", "Profile data is not available without logging in.")));

        // the dashboard asked for the own profile: the parse service it started reads the user panel
        assertTrue(idleUntil(() -> anna.getProfile().isValid(), 5000));

        drawer.performItemClick(null, 2, drawer.getAdapter().getItemId(2));
        idleUntil(() -> texts(root).contains("ola_z"), 5000);
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Friends fragment", "Online (1)", "ola_z", "Warszawa")));

        // back goes to the entry shown before: the dashboard, now with the own data and status from the site
        home.onBackPressed();
        idleUntil(() -> texts(root).contains("Account statistics"), 5000);
        List<String> dashboard = texts(root);
        assertTrue(dashboard.toString(), dashboard.containsAll(List.of("Dashboard fragment", "Account statistics", "Znajomi", "(1)",
                "Zdjęcia", "(3)", "Lubię góry, kino i dobrą kawę.")));
        // with no entry left, back leaves the home
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theToolbarIconFlipsTheDrawerAndAnEntryClosesIt() throws Exception {
        DatezoneHomeActivity home = logInToHome();
        View root = home.getWindow().getDecorView();
        DrawerLayout drawerLayout = (DrawerLayout) root.findViewById(MainView.DRAWER_LAYOUT_ID);
        AbsListView drawer = (AbsListView) root.findViewById(MainView.DRAWER_LIST_ID);
        ImageButton navigation = all(((MainView) home.getMainView()).getToolBar(), ImageButton.class).get(0);

        navigation.performClick();
        settle(root);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        assertEquals("Menu", String.valueOf(((MainView) home.getMainView()).getToolBar().getSubtitle()));

        drawer.performItemClick(null, 4, drawer.getAdapter().getItemId(4));
        settle(root);
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        // the entry's navigation fragment with its tabs
        assertTrue(texts(root).toString(), texts(root).containsAll(List.of("Notification Fragment", "All Notification Fragment")));
    }

    /**
     * Logs anna in through the app's LoginRunnable with the datezone's session manager, hands the
     * authorised user to it (as AuthOnWebActivity does) and builds the home it starts.
     */
    private DatezoneHomeActivity logInToHome() throws Exception {
        anna = user("anna_k", "anna-pass1");
        return home(startSessionManager(settings), anna, settings);
    }

    /** Lets the drawer's slide run to its end: frames drawn as time goes on, as the screen does. */
    private static void settle(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }
}
