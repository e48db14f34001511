package datezone;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.parsers.IDocumentWrapper;
import pl.torvavik.projects.android.datezone.dao.usr.DatezoneUserWebPartsDelegate;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.idleUntil;

/**
 * The login's rules from the datezone program's start: the web login form that the login dialog's
 * "Add account" opens shows the site's refusal of a wrong password and stays for another try;
 * its "Reset password" asks for the e-mail and shows the site's answer that the link was sent.
 */
public class LoginTest extends DatezoneStart {

    @Test
    public void theWebLoginFormShowsTheRefusalOfAWrongPasswordAndSendsAReminder() throws Exception {
        app.getSessionManager().checkLogin(boot.getActivityRegisteredCode());
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> shownDialogWith("Add account") != null, 3000));
        shownDialogWith("Add account").findViewById(R.id.btAddAccount).performClick();
        AuthOnWebActivity web = started(AuthOnWebActivity.class);

        ((EditText) web.findViewById(R.id.etLogin)).setText("anna_k");
        ((EditText) web.findViewById(R.id.etPassword)).setText("zle-haslo-77");
        web.findViewById(R.id.btLogin).performClick();
        assertTrue(idleUntil(() -> "Wrong login or password.".equals(liner(web)), 10000));
        assertFalse(web.isFinishing());

        web.findViewById(R.id.btRemindPassword).performClick();
        assertTrue(web.findViewById(R.id.etRemindPassword).isShown());
        ((EditText) web.findViewById(R.id.etRemindPassword)).setText("anna@mail.example");
        web.findViewById(R.id.btRemindPassword).performClick();
        assertTrue(idleUntil(() -> "A link to change the password has been sent to the account's e-mail address.".equals(liner(web)), 10000));
    }

    /** A page the site answers without any form (its 404 page) has no login form fields, nor gives any. */
    @Test
    public void aPageWithoutAFormHasNoLoginFormFields() {
        String notFound = "<html><body><section><h2>404</h2></section></body></html>";
        assertFalse(new DatezoneUserWebPartsDelegate().checkLoginFormPresents(new IDocumentWrapper(Jsoup.parse(notFound))));
        assertFalse(new DatezoneUserWebPartsDelegate().trySetLoginField(new IDocumentWrapper(Jsoup.parse(notFound))));
    }

    /** A login page whose script names blur_data without calling it still gives its login fields. */
    @Test
    public void aLoginPageWhoseScriptNamesBlurDataGivesItsLoginFields() {
        String login = "<html><body><form action=\"/index.php?action=logowanie\"><input type=\"text\" name=\"login\">"
                + "<input type=\"password\" name=\"haslo\"></form><script>var blur_data = null;</script></body></html>";
        assertTrue(new DatezoneUserWebPartsDelegate().trySetLoginField(new IDocumentWrapper(Jsoup.parse(login))));
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    private static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }
}
