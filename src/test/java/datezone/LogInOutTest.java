package datezone;

import android.content.DialogInterface;

import org.junit.Test;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;

/**
 * Job 11 from the datezone program's start: behind the licence check, the login the session
 * manager opens (checkLogin): a new account's web login on the dating site leads to the home;
 * the home's "Log out", answered "yes", logs out and the login dialog comes back.
 */
public class LogInOutTest extends DatezoneStart {

    @Test
    public void logsInToTheHomeAndOutToTheLoginDialog() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        assertTrue(app.getSessionManager().getCurrentUser().getSession().isLoggedIn());

        shadowOf(home).clickMenuItem(R.id.itemLogOut);
        ExtendedDialog ask = (ExtendedDialog) shownDialogWith(home.getString(R.string.wanna_log_out));
        assertEquals("yes", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(app.getSessionManager().getCurrentUser().getSession().hasSession());
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> shownDialogWith("Add Account") != null, 3000));
    }
}
