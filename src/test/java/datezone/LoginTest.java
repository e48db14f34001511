package datezone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.network.URLS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;

/** Job 11: the web login to the dating site and the password reminder, through the app's LoginRunnable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest extends DatingSite {

    @After
    public void endSessionManager() {
        SM.requestDeInitializedState("SM-D", true);
    }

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

    /**
     * The web login screen as the session manager opens it for a picked user (as the login
     * screen's user list does): a wrong password and a reminder for an unknown e-mail show the
     * site's answers in the screen's message line, and the form stays for another try.
     */
    @Test
    public void theWebLoginScreenShowsTheSitesRefusals() throws Exception {
        startSessionManager(settings).setToLogin(1, user(null, null));
        AuthOnWebActivity web = started(AuthOnWebActivity.class);

        ((EditText) web.findViewById(R.id.etLogin)).setText("anna_k");
        ((EditText) web.findViewById(R.id.etPassword)).setText("zle-haslo-77");
        web.findViewById(R.id.btLogin).performClick();
        assertTrue(idleUntil(() -> "Nieprawidłowy login lub hasło.".equals(liner(web)), 10000));
        assertFalse(web.isFinishing());

        web.findViewById(R.id.btRemindPassword).performClick();
        ((EditText) web.findViewById(R.id.etRemindPassword)).setText("nikt@mail.example");
        web.findViewById(R.id.btRemindPassword).performClick();
        assertTrue(idleUntil(() -> "Nie znaleziono konta o podanym loginie lub adresie e-mail.".equals(liner(web)), 10000));
    }

    /** The activity the session manager started last, set up. */
    private static <A extends Activity> A started(Class<A> expected) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    private static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }
}
