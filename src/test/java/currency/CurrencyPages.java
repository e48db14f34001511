package currency;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import pl.torvavik.base.android.data.UserAccountAccess;
import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.app.Developers;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import datezone.DatezoneStart;
import datezone.DatingSite;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * What the virtual-currency and contest tests share: the datezone program started, the home that
 * the login dialog's web login opens, a page picked in the home's drawer, and an eCoins account on
 * the rewards server.
 */
abstract class CurrencyPages extends DatezoneStart {

    private static final String API = "https://service.example/api.php?v=1.0";
    private static int users;

    DatezoneHomeActivity home;
    ISUser user;

    /** The home the site's user logs in to (the login dialog's "Add account", the web login form). */
    DatezoneHomeActivity openHome() throws Exception {
        home = logIn("anna_k", "anna-pass1");
        user = app.getSessionManager().getCurrentUser();
        return home;
    }

    /** Opens the home and picks the drawer entry of the page of that class; the page shown. */
    <N extends NavigationFragment> N show(Class<N> page) throws Exception {
        if (home == null) openHome();
        // the drawer's entries are labelled with their pages' titles
        DatingSite.pick(home, page.getDeclaredConstructor().newInstance().getTitle(home));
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
        account().update(app.getSessionManager().getUserSet());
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
    IVirtualCurrencyAccount account() {
        return app.getSessionManager().getCurrentUser().getVirtualCurrencyAccount();
    }

    /**
     * Registers an eCoins account on the rewards server as SmsFree's sign-up screen posts it (the
     * datezone program makes none: its integration page opens the eCoins site): signed in as
     * SmsFree, whose secret is its developer's (TorApp).
     */
    String register(String password) throws Exception {
        String user = "vc" + (++users) + System.nanoTime() % 100000;
        HttpClient client = HttpClient.getClient();
        client.post(API + "&a=auth&s=app", RequestHelper.getAuthAppQuery(app.getPackageName(), Developers.CEPHEUS_MD5));
        client.post(API + "&a=register&s=user", UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("user_name", user),
                UtilsHttp.getPairUnEncoded("user_password", password), UtilsHttp.getPairUnEncoded("user_email", user + "@example.org")));
        assertNotNull("registered " + user, servers.api.account(user));
        return user;
    }
}
