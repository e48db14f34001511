package datezone;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.List;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.users.profile.UserNotifications;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the web notifications list, fetched and parsed by the app's NotificationThread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationsTest extends DatingSite {

    @Test
    public void listsAProfileVisit() throws Exception {
        ISUser anna = logIn("anna_k", "anna-pass1");
        assertTrue(HttpClient.getClient(settings).getWithCookies(URLS.DatezoneUrls.PROFILE_PAGE + "ola_z", cookies(anna)).isStatus200());

        List<UserNotifications> notes = notifications(logIn("ola_z", "ola-pass12"));
        assertEquals("anna_k odwiedził(a) Twój profil", notes.get(0).getNotificationText());
        assertEquals("anna_k", notes.get(0).getNotificationUsers().get(0).getFriendName());
    }

    @Test
    public void readsTheEmptyListNotice() throws Exception {
        List<UserNotifications> notes = notifications(logIn("tomek_b", "tomek-pass1"));
        assertEquals(1, notes.size());
        assertEquals("Brak nowych powiadomień.", notes.get(0).getNotificationText());
    }

    /** Runs the thread as the notifications screen does, for the signed-in user, and waits for its list. */
    private List<UserNotifications> notifications(ISUser user) throws Exception {
        // the session manager the screen hands over: its current user and settings
        ISessionManager sessions = (ISessionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionManager.class}, (proxy, method, args) ->
                        method.getName().equals("getCurrentUser") ? user
                                : method.getName().equals("getSettings") ? settings : null);
        String type = NotificationThread.NotificationType.allOptionsQuery;
        new NotificationThread(RuntimeEnvironment.getApplication(), sessions, type).start();
        for (int i = 0; i < 100 && user.getProfile().getNotificationsListCopy(type).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return user.getProfile().getNotificationsListCopy(type);
    }
}
