package currency;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import pl.torvavik.base.android.data.UserAccountAccess;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.database.AppDatabaseHelper;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import datezone.DatingSite;
import smsfree.AppStart;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the virtual-currency and contest tests share: the app started as the program starts it,
 * the datezone home its web login opens, a page picked in the home's drawer, and an eCoins account
 * on the rewards server.
 */
abstract class CurrencyPages extends AppStart {

    private static final String API = "https://service.example/api.php?v=1.0";
    private static int users;

    DatezoneHomeActivity home;
    ISUser user;

    /**
     * The datezone home as the program opens it: the datezone's session manager as its BootThread
     * makes it, a web login of the site's user (LoginRunnable) and the home the authorised login
     * starts.
     */
    DatezoneHomeActivity openHome() throws Exception {
        // each test is a fresh install: the app's database opens in this test's data directory
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        SessionManager sm = DatingSite.startSessionManager(Settings.getDefault());
        // a new account of the login screen's user picker
        user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getBaseData().setUserLogin("anna_k");
        user.getBaseData().setUserPassword("anna-pass1");
        home = DatingSite.home(sm, user, Settings.getDefault());
        return home;
    }

    /** Opens the home and picks the drawer entry of the page of that class; the page shown. */
    <N extends NavigationFragment> N show(Class<N> page) throws Exception {
        if (home == null) openHome();
        AbsListView drawer = (AbsListView) home.getWindow().getDecorView().findViewById(MainView.DRAWER_LIST_ID);
        // the drawer's entries are labelled with their pages' titles
        String title = page.getDeclaredConstructor().newInstance().getTitle(home);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i) instanceof NavigationMenuItem
                    && title.equals(((NavigationMenuItem) drawer.getAdapter().getItem(i)).getLabel())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
            }
        }
        idleUntil(() -> false, 500);
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.isVisible()) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown by the home's drawer");
    }

    /**
     * Gives the home's user the eCoins account as the app keeps it: the datezone user's account
     * takes its data only from the user's saved account row (User.update maps it in; its set()
     * takes nothing), so the row is mapped in and stored in the app's account table, which later
     * refreshes of the user read back.
     */
    void savedAccount(String name, String password, String domain, String domainVersion, int level) {
        account().mapFromExistingAccountPreserveRest(new UserAccountAccess.CachedUserAccount(name, password, domain, domainVersion, level, false, false));
        account().update(((SessionManager) SM.getDefault()).getUserSet());
    }

    /** Clicks the shown view with that text. */
    static void click(View root, String text) throws Exception {
        for (TextView t : all(root, TextView.class)) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                t.performClick();
                idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /**
     * Whether the home's message bar comes to show the text, once the user has dismissed the
     * drawer hint that holds the bar (the bar retries a held message every second).
     */
    static boolean barShows(View root, String text) throws Exception {
        Context context = root.getContext();
        if (texts(root).contains(context.getString(R.string.swipe2open_menu_hint))) {
            click(root, context.getString(R.string.OK));
        }
        for (int i = 0; i < 5 && !texts(root).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return texts(root).contains(text);
    }

    /** Turns the page's pager to the page of that class. */
    static void turnTo(NavigationFragment nav, Class<?> page) throws Exception {
        for (int i = 0; i < nav.getPager().getAdapter().getCount(); i++) {
            if (page.isInstance(nav.getPager().getAsPagerFragmentAdapter().getItem(i))) nav.getPager().setCurrentItem(i);
        }
        idleUntil(() -> false, 300);
    }

    /** The eCoins account of the app's current user. */
    static IVirtualCurrencyAccount account() {
        return SM.getDefault().getCurrentUser().getVirtualCurrencyAccount();
    }

    /** Registers an eCoins account on the rewards server as the sign-up screen posts it. */
    static String register(String password) throws Exception {
        String user = "vc" + (++users) + System.nanoTime() % 100000;
        ISettings settings = Settings.getDefault();
        HttpClient client = HttpClient.getClient();
        client.post(API + "&a=auth&s=app", RequestHelper.getAuthAppQuery(
                settings.getApplicationSafe().getApplicationId(), settings.getApplicationSafe().getAppSecret()));
        client.post(API + "&a=register&s=user", UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("user_name", user),
                UtilsHttp.getPairUnEncoded("user_password", password), UtilsHttp.getPairUnEncoded("user_email", user + "@example.org")));
        assertNotNull("registered " + user, servers.api.account(user));
        return user;
    }

    /** The next activity the page or the app started. */
    Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }
}
