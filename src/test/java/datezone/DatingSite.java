package datezone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.NotSerializableException;
import java.util.List;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.services.notifications.NotificationsService;
import pl.torvavik.projects.android.common.threads.EmptyAndroidBootThread;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.NavigationMenuItem;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import pl.torvavik.projects.android.software.devcode.smsfree.SmsFreeApp;
import pl.torvavik.projects.android.common.settings.SmsFreeSettings;
import host.BoundServices;
import replacement.ReplacementServers;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the datezone tests share: the replacement dating site, the app's own project delegate
 * (which gives the dating site's domain and host to Classes and URLS, as at the app's start) and a
 * web login through the app's LoginRunnable.
 */
public abstract class DatingSite {

    private static boolean delegateInitialized;
    private static boolean keyStoreInitialized;

    ISettings settings;

    @Before
    public void startSiteAndDelegate() throws Exception {
        ReplacementServers.start();
        Application base = RuntimeEnvironment.getApplication();
        synchronized (DatingSite.class) {
            if (!delegateInitialized) {
                // as Android attaches the app's base context, then TorApp registers its delegate and
                // the start initializes it
                SmsFreeApp app = new SmsFreeApp();
                ReflectionHelpers.setField(ContextWrapper.class, app, "mBase", base);
                app.onContextAttachWithInstrumentation(base, null);
                Classes.tryGetDefaultProjectDelegate().init();
                delegateInitialized = true;
            }
        }
        settings = new SmsFreeSettings(new EmptyAndroidBootThread("S-D", base));
        if (!keyStoreInitialized) {
            // as the boot's reachability check: a client with the app's key store (res/raw/cert)
            // makes the SSL factory that the later clients reuse
            HttpClient boot = HttpClient.getClient(settings);
            boot.initializeKeyStore(base);
            keyStoreInitialized = boot.isServerReachable(URLS.WebServer.FULL_SECURE_ADDRESS_NO_PORT, 2);
        }
    }

    /** The user's site cookies, as the app's requests send them. */
    String cookies(ISUser user) {
        return user.getUserWebPart().getCookieStringForLang(settings.getUserContentLangOrDefaultSupported());
    }

    /** A user of the app with the given credentials. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static ISUser user(String login, String password) {
        ISUser user = new User(new PasswordStorage());
        user.getBaseData().setUserLogin(login);
        user.getBaseData().setUserPassword(password);
        return user;
    }

    /**
     * Runs the app's LoginRunnable for the user in the given web mode (1 log in, 2 resume the
     * session, 3 remind the password), as the login screen's LoginClickListener does.
     */
    ISUser web(ISUser user, int mode) throws Exception {
        return web(user, mode, settings);
    }

    static ISUser web(ISUser user, int mode, ISettings settings) throws Exception {
        LoginRunnable runnable = new LoginRunnable(null, user, settings);
        runnable.initializeWebPartsDelegate(user, false);
        user.getUserWebPart().setLoginMode(mode);
        runnable.run();
        return user;
    }

    /** A user logged in on the web (mode 1) by the app's LoginRunnable. */
    ISUser logIn(String login, String password) throws Exception {
        return web(user(login, password), 1);
    }

    /**
     * The datezone's session manager as its BootThread makes it (the key pair kept in memory), with
     * the notifications service bound as Android binds it.
     */
    public static SessionManager startSessionManager(ISettings settings) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PasswordStorage keys = new PasswordStorage();
        try {
            keys.createKeyPair();
        } catch (NotSerializableException e) {
            // kept in memory; saving it is not what the tests look at
        }
        assertTrue(SM.initialize("SM-D", SessionManager.class, settings, keys));
        BoundServices.register(app, List.of(NotificationsService.class.getName()));
        return (SessionManager) SM.getDefault();
    }

    /**
     * Logs the user in on the web through the app's LoginRunnable, hands the authorised user to the
     * session manager (as the login screen does) and builds the home that it starts.
     */
    public static DatezoneHomeActivity home(SessionManager sessions, ISUser user, ISettings settings) throws Exception {
        sessions.setToLogin(1, user, false, false);
        web(user, 1, settings);
        sessions.onAuthorizedFromWeb(1, user);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DatezoneHomeActivity.class.getName(), started.getComponent().getClassName());
        DatezoneHomeActivity home = Robolectric.buildActivity(DatezoneHomeActivity.class, started).setup().get();
        AppStart.idleUntil(() -> false, 300);
        return home;
    }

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
