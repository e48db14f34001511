package registration;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import datezone.DatezoneStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.idleUntil;

/**
 * What the registration and content-without-login tests share: the login dialog that the datezone
 * program shows behind its licence check (the session manager's checkLogin, as logIn starts), the
 * screen one of its entries opens, and the message line the code screens answer in.
 */
abstract class LoginDialogStart extends DatezoneStart {

    /** Opens the login dialog and taps its entry with that text; the screen the entry opens. */
    <A extends Activity> A tapLoginDialogEntry(String entry, Class<A> screen) throws Exception {
        app.getSessionManager().checkLogin(boot.getActivityRegisteredCode());
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> shownDialogWith(entry) != null, 3000));
        click(shownDialogWith(entry).getWindow().getDecorView(), entry);
        return started(screen);
    }

    /** Types the text into the screen's field. */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The message line (the design library's snackbar, as Liner shows it) in the activity. */
    static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    /**
     * Has the client service hold an own code for the address, as the code screens store a code
     * (a=sc): own codes are issued only for payments, which the stand-ins never confirm.
     */
    void codeHeld(String code, String email) throws Exception {
        HttpClient<?> client = HttpClient.getClient(app.getSessionManager().getSettings());
        client.initializeKeyStore(app);
        assertEquals(200, client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL,
                "a=sc&code=" + code + "&user_email=" + email + "&code_type=620&valid_from_unix="
                        + System.currentTimeMillis() / 1000L).getStatusCode());
    }
}
