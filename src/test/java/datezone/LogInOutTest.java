package datezone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: behind the licence check, the login the session
 * manager opens (checkLogin): a new account's web login on the dating site leads to the home;
 * the home's "Log out", answered "yes", logs out and the login dialog comes back, listing the
 * account; picked there, it resumes the session the site still holds (web login mode 2) and the
 * home opens without its password.
 */
public class LogInOutTest extends DatezoneStart {

    @Test
    public void logsInToTheHomeOutToTheLoginDialogAndBackByThePickedAccountsSession() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        assertTrue(app.getSessionManager().getCurrentUser().getSession().isLoggedIn());

        // as the user: the menu once the dashboard's own profile is in (its modal dialog gone); while
        // its parse still writes the member, the app puts the log-out off and the user tries again
        String loading = home.getString(R.string.profileNotLoadedYet) + " " + home.getString(R.string.please_wait_dots);
        assertTrue(idleUntil(() -> shownDialogWith(loading) == null, 8000));
        assertTrue(idleUntil(() -> logOut(home), 3000));
        assertFalse(app.getSessionManager().getCurrentUser().getSession().hasSession());
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> newestDialogWith("Add account") != null, 3000));

        ListView accounts = newestDialogWith("Add account").findViewById(R.id.lv_pickUser);
        assertEquals(List.of("anna_k"), texts(accounts));
        tap(accounts, accounts.getChildAt(0));
        AuthOnWebActivity web = started(AuthOnWebActivity.class);
        assertTrue(idleUntil(web::isFinishing, 8000));
        started(DatezoneHomeActivity.class);
        assertTrue(app.getSessionManager().getCurrentUser().getSession().isLoggedIn());
    }

    /**
     * The home's "Log out" answered "yes"; false when the app put it off as operations still ran
     * (its message closed by its button).
     */
    private static boolean logOut(DatezoneHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.itemLogOut);
        ExtendedDialog ask = (ExtendedDialog) shownDialogWith(home.getString(R.string.wanna_log_out));
        assertEquals("yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog putOff = shownDialogWith(home.getString(R.string.cant_log_out_pleas_wait));
        if (putOff != null) ((AlertDialog) putOff).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return putOff == null;
    }

    /**
     * The newest shown dialog with that text (a screen that Robolectric leaves unpaused keeps its
     * dialog up).
     */
    private static Dialog newestDialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }
}
