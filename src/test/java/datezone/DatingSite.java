package datezone;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.threads.EmptyAndroidBootThread;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.software.devcode.smsfree.SmsFreeApp;
import pl.torvavik.projects.android.common.settings.SmsFreeSettings;
import replacement.ReplacementServers;

/**
 * What the datezone tests share: the replacement dating site, the app's own project delegate
 * (which gives the dating site's domain and host to Classes and URLS, as at the app's start) and a
 * web login through the app's LoginRunnable.
 */
abstract class DatingSite {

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
}
