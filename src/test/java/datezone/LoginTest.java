package datezone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.network.URLS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: the web login to the dating site and the password reminder, through the app's LoginRunnable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest extends DatingSite {

    @Test
    public void logsInWithTheSiteSession() throws Exception {
        assertEquals("https://www.datezone.com:443/index.php?action=user_panel", URLS.DatezoneUrls.USER_PANEL_PAGE);
        ISUser user = logIn("anna_k", "anna-pass1");
        assertTrue(user.getUserWebPart().isAuthorized());
        assertEquals(7, user.getUserWebPart().getLoginMode());
        assertTrue(user.getUserWebPart().getPHPSESSID() != null);
        assertEquals(MessageManager.SYSTEM.LOGGED_IN_MESSAGE.getMessageText(),
                MessageManager.SYSTEM.getErrorForSender(1).getMessageText());
    }

    @Test
    public void refusesABadPassword() throws Exception {
        ISUser user = logIn("anna_k", "wrong-pass");
        assertFalse(user.getUserWebPart().isAuthorized());
        assertEquals("Nieprawidłowy login lub hasło.", MessageManager.SYSTEM.getErrorForSender(1).getMessageText());
    }

    @Test
    public void remindsThePasswordByEmail() throws Exception {
        ISUser user = user("anna_k", null);
        user.getBaseData().setUserEmail("anna@mail.example");
        web(user, 3);
        assertFalse(user.getUserWebPart().isAuthorized());
        assertEquals("Link do zmiany hasła został wysłany na adres e-mail przypisany do konta.",
                MessageManager.SYSTEM.getErrorForSender(1).getMessageText());
    }

    @Test
    public void resumesOnlyAHeldSession() throws Exception {
        ISUser user = logIn("anna_k", "anna-pass1");
        user.getUserWebPart().authorize(false);
        assertTrue(web(user, 2).getUserWebPart().isAuthorized());
        assertFalse(web(user("anna_k", "anna-pass1"), 2).getUserWebPart().isAuthorized());
    }
}
