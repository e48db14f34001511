/*
 * Walks the e-mail sign-up from the welcome screen through to the account on the test API server.
 * signUpIntentFromWelcome clicks the welcome button and the dialog's e-mail method, then returns
 * the intent that was started. submit fills the form's four edit fields by their order in the view
 * tree and presses the create button. assertShown waits for the dialog carrying the server's
 * answer and closes it. Each test derives a user name from System.nanoTime(), and servers.api is
 * queried for accounts and sign-ins to check what reached the server.
 */
package smsfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.EditText;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.AuthEcoinsVirtualAccountHelper;
import pl.torvavik.projects.android.software.devcode.smsfree.SignUpActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;
import replacement.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Sign up" on the welcome screen opens the sign-in/up dialog with its e-mail provider,
 * which opens SignUpActivity; its form posts a=auth&s=app then a=register&s=user.
 */
public class SignUpTest extends AppStart {

    /** Welcome, "Sign up", the dialog's e-mail provider: the sign-up screen it opens. */
    private Activity openSignUpFromWelcome() throws Exception {
        return Robolectric.buildActivity(SignUpActivity.class, signUpIntentFromWelcome()).setup().get();
    }

    /** Welcome, "Sign up", the dialog's e-mail provider: the intent of the sign-up screen it opens. */
    private Intent signUpIntentFromWelcome() throws Exception {
        // This welcome screen is built without the launch intent, and the idles let the screen and
        // then the dialog finish showing before they are searched.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleUntil(() -> false, 300);
        // The button is found by its text in the decor view, taken from the app's string resource
        // rather than written out.
        EcoinsAccountTest.find(welcome.getWindow().getDecorView(), app.getString(
                pl.torvavik.projects.android.software.devcode.smsfree.R.string.bt_sign_up_text)).performClick();
        idleUntil(() -> false, 300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        // the stand-in sign-in services are not offered here: only the e-mail provider shows
        assertNull(EcoinsAccountTest.find(decor, app.getString(pl.torvavik.base.common.R.string.sign_up_method_oogle_text)));
        // The e-mail provider is located by its label; the click on it is what starts the sign-up
        // screen.
        View email = EcoinsAccountTest.find(decor, app.getString(pl.torvavik.base.common.R.string.sign_up_method_mail_text));
        assertNotNull("e-mail provider", email);
        email.performClick();
        idleUntil(() -> false, 200);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The started intent may be recorded on the welcome activity or on the application,
        // depending on which context started it, so both shadows are checked in that order.
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Fills the form (user name, password, display name, e-mail) and presses its button. */
    private static TextView submit(Activity signUp, String user, String password, String email) throws Exception {
        List<EditText> fields = new ArrayList<>();
        // collect walks the tree in pre-order, so the fields come in layout order. The count of
        // four pins that order to user name, password, display name and e-mail.
        collect(signUp.getWindow().getDecorView(), fields);
        assertEquals(4, fields.size());
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        // The display name is fixed, because no test checks it.
        fields.get(2).setText("Ala");
        fields.get(3).setText(email);
        TextView create = (TextView) EcoinsAccountTest.find(signUp.getWindow().getDecorView(),
                signUp.getString(pl.torvavik.projects.android.common.R.string.createNew_text));
        assertNotNull(create);
        // Waiting for the button to be enabled lets submit be called again on the same screen
        // after a refused attempt, as the refusal test does three times.
        assertTrue(idleUntil(create::isEnabled, 10000));
        create.performClick();
        // The same button is returned because a success relabels it Finish, and callers watch its
        // text.
        return create;
    }

    /** Signs a new account up: the form's button turns into "Finish" and the success is told. */
    private static TextView signUpNewAccount(Activity signUp, String user, String password) throws Exception {
        // The e-mail is built from the user name, so each new user also gets a fresh address.
        TextView button = submit(signUp, user, password, user + "@example.org");
        String finish = signUp.getString(pl.torvavik.projects.android.common.R.string.finish_text);
        // contentEquals compares the CharSequence from getText directly, without converting it to
        // a String.
        assertTrue(idleUntil(() -> finish.contentEquals(button.getText()), 10000));
        assertShown("Your account was created. Check your e-mail to activate it.");
        return button;
    }

    @Test
    public void signUpFromWelcomeCreatesTheAccount() throws Exception {
        Activity signUp = openSignUpFromWelcome();
        // The remainder has at most five digits, for example 1234567891 % 100000 = 67891, giving
        // ula67891; names may repeat across runs, but seldom.
        String user = "ula" + System.nanoTime() % 100000;
        TextView button = submit(signUp, user, "secret1", user + "@example.org");
        // The server is checked first. The poll ends once the API server holds an account under
        // this name, and then its e-mail must be the one typed.
        assertTrue("account on the server", idleUntil(() -> servers.api.account(user) != null, 10000));
        assertEquals(user + "@example.org", servers.api.account(user).email);
        String finish = signUp.getString(pl.torvavik.projects.android.common.R.string.finish_text);
        // The wait is shorter than in signUpNewAccount because the account already exists on the
        // server by this point.
        assertTrue(idleUntil(() -> finish.contentEquals(button.getText()), 3000));
        assertShown("Your account was created. Check your e-mail to activate it.");
    }

    @Test
    public void closeOnTheNewAccountDataDialogEndsTheSignUp() throws Exception {
        Activity signUp = openSignUpFromWelcome();
        String user = "ela" + System.nanoTime() % 100000;
        TextView button = signUpNewAccount(signUp, user, "secret1");
        // Pressing the button once it reads Finish leads to the new account data dialog, whose
        // close button must end the activity.
        button.performClick();
        assertShown("New account data", signUp.getString(pl.torvavik.projects.android.common.R.string.close));
        assertTrue("the sign-up screen closes", signUp.isFinishing());
    }

    @Test
    public void aRecreatedSignUpScreenShowsTheFormWithWhatWasTyped() throws Exception {
        // The controller is kept so that this same activity can be recreated below.
        ActivityController<SignUpActivity> controller = Robolectric.buildActivity(SignUpActivity.class, signUpIntentFromWelcome()).setup();
        List<EditText> fields = new ArrayList<>();
        collect(controller.get().getWindow().getDecorView(), fields);
        // Only the first field is typed, so the check afterwards is about the user name alone.
        fields.get(0).setText("uma1");
        // as a rotation does: the state is saved and the screen created anew from it
        controller.recreate();
        // The old views belong to the destroyed activity, so the list is cleared and refilled from
        // the new one.
        fields.clear();
        collect(controller.get().getWindow().getDecorView(), fields);
        assertEquals(4, fields.size());
        assertEquals("uma1", fields.get(0).getText().toString());
    }

    @Test
    public void aPasswordWithAnAmpersandSignsUpAndThenSignsTheAccountIn() throws Exception {
        Activity signUp = openSignUpFromWelcome();
        String user = "ina" + System.nanoTime() % 100000;
        // The password holds & and =, the separators of a form-encoded body. Signing in with it
        // afterwards shows that the whole password was kept.
        signUpNewAccount(signUp, user, "ab&cd=ef");
        ApiServer.Account account = servers.api.account(user);
        assertNotNull(account);
        // the same password typed into the eCoins account settings signs the account in
        EcoinsAccountTest.typeCredentials(app, user, "ab&cd=ef");
        // MIN_VALUE means the callback has not run yet. The wait ends on whatever status arrives,
        // and the server's record of sign-ins decides the result.
        final int[] status = {Integer.MIN_VALUE};
        AuthEcoinsVirtualAccountHelper.doSignInCallback(ItraActivity.getVirtualCurrencyAccount(), Settings.getDefault(), s -> {
            status[0] = s;
            return null;
        });
        assertTrue(idleUntil(() -> status[0] != Integer.MIN_VALUE, 10000));
        // A non-empty list of recorded sign-ins for the account shows the server accepted a
        // sign-in with the typed password.
        assertFalse(servers.api.signIns(account, 0).isEmpty());
    }

    @Test
    public void badEmailEmptyPasswordAndTakenUserNameAreRefusedWithTheirText() throws Exception {
        // register puts an account on the server first, so its user name is already taken when the
        // form is submitted with it.
        String user = EcoinsAccountTest.register("secret1");
        Activity signUp = openSignUpFromWelcome();
        String other = "ola" + System.nanoTime() % 100000;
        // 417/603, then 417/604
        submit(signUp, other, "secret1", "ola-at-example.org");
        assertShown("This e-mail address is not valid.");
        // An empty password is refused with the length text, even though the user name is long
        // enough.
        submit(signUp, other, "", other + "@example.org");
        assertShown("The user name needs at least 3 characters and the password at least 4.");
        // Neither refused attempt left an account on the server.
        assertNull(servers.api.account(other));
        // The registered name is reused with a different password and e-mail.
        TextView button = submit(signUp, user, "other22", "other@example.org");
        assertShown("This user name is taken. Choose another one.");
        // 417/602: the account stays as it was and the form is not turned into "Finish"
        assertTrue(idleUntil(button::isEnabled, 10000));
        // The extra idle gives a late relabel to Finish time to appear before the text is checked.
        idleUntil(() -> false, 300);
        // The existing account keeps its first e-mail, so the refused attempt changed nothing on
        // the server.
        assertEquals(user + "@example.org", servers.api.account(user).email);
        assertEquals(signUp.getString(pl.torvavik.projects.android.common.R.string.createNew_text), button.getText().toString());
    }

    /** Waits for the dialog that tells the user the server's text. */
    private static void assertShown(String text) throws Exception {
        assertShown(text, null);
    }

    /** Waits for the dialog showing the text, then presses its button (or dismisses it when null). */
    private static void assertShown(String text, String buttonText) throws Exception {
        // The dialog is polled because it appears only after the server answers. It must also be
        // showing, so an earlier dialog that was already dismissed does not satisfy the wait.
        assertTrue(text, idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && EcoinsAccountTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000));
        if (buttonText == null) {
            // Dismissing clears the dialog, so the next assertShown has to wait for a new one.
            ShadowDialog.getLatestDialog().dismiss();
        } else {
            EcoinsAccountTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttonText).performClick();
        }
    }

    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        // The recursion visits the children in index order, giving the pre-order list that submit
        // depends on.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
