package registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.common.activities.RegistrationVerifyMainViewActivity;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.registration.RegistrationActivityMainView;
import datezone.DatezoneStart;
import replacement.DatingSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;

/**
 * Job 12: registration, from the datezone program's start. On the login screen "Register" is
 * component 4, which the datezone app does not enable, so the screen refuses there. The session
 * manager's code checks (RegistrationVerifyMainViewActivity for a new account,
 * VerifyMainViewActivity for content without login) send an SMS code to SimPay and an own "CC_"
 * code to the client service; the stand-ins answer unpaid, so they refuse with the code's message
 * and go no further. The sign-up form (RegistrationActivityMainView, as the session manager opens
 * it after a valid code) fetches regions and places from the dating site and posts the account to
 * the client service's /signup.php, showing the scraped reply.
 */
public class RegistrationTest extends DatezoneStart {

    ISessionManager sm;

    @Before
    public void datingSiteSessionManager() {
        // the session manager the datezone app's boot made
        sm = app.getSessionManager();
    }

    /** The message line (the design library's snackbar, as Liner shows it) in the activity. */
    static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    static View shownDialogView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    @Test
    public void loginScreenOffersRegistrationOnlyWhereTheAppEnablesIt() throws Exception {
        // the datezone app enables neither component 4 (register) nor 210 (content without login)
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        assertTrue(idleUntil(() -> shownDialogView(R.id.btOpenRegistrationActivity) != null, 3000));
        assertFalse(shownDialogView(R.id.btContentWithoutLogin).isEnabled());
        shownDialogView(R.id.btOpenRegistrationActivity).performClick();
        idleUntil(() -> false, 300);
        assertNull(shadowOf(login).getNextStartedActivity());
        boolean refused = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) for (TextView t : all(d.getWindow().getDecorView(), TextView.class)) {
                refused |= t.getText().toString().equals(login.getString(R.string.create_new_account_not_allowed_text));
            }
        }
        assertTrue(refused);
    }

    @Test
    public void codeCheckRefusesUnpaidCodes() throws Exception {
        // the code check as the session manager opens it for a new account
        sm.startPreRegistrationActivity(app, 1);
        RegistrationVerifyMainViewActivity verify = started(RegistrationVerifyMainViewActivity.class);
        ((EditText) verify.findViewById(R.id.etEmail)).setText("new.member@mail.example");
        ((EditText) verify.findViewById(R.id.etRegCode)).setText("SMS12345");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);

        // SimPay is asked about the SMS code, answers unpaid: refused with the code's message
        String refusal = verify.getString(R.string.regCodeNeedText);
        assertTrue(idleUntil(() -> refusal.equals(liner(verify)), 5000));
        assertTrue(servers.payments.checked().contains("simpay:SMS12345"));
        assertFalse(verify.isValidated());
        assertNull("no sign-up form", shadowOf(app).getNextStartedActivity());

        // an own code the client service never issued for this address: refused the same way
        ((EditText) verify.findViewById(R.id.etRegCode)).setText("CC_NOTISSUED");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        idleUntil(() -> false, 1500);
        assertEquals(refusal, liner(verify));
        assertFalse(verify.isValidated());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the login screen's other code check (content without login) asks SimPay the same way
        sm.startVerifyActivity(app, 1);
        VerifyMainViewActivity content = started(VerifyMainViewActivity.class);
        ((EditText) content.findViewById(R.id.etEmail)).setText("viewer@mail.example");
        ((EditText) content.findViewById(R.id.etRegCode)).setText("SMS67890");
        shadowOf(content).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(() -> refusal.equals(liner(content)), 5000));
        assertTrue(servers.payments.checked().contains("simpay:SMS67890"));
        assertFalse(content.isValidated());
    }

    @Test
    public void codeCheckNeedsAnEmail() throws Exception {
        sm.startPreRegistrationActivity(app, 1);
        RegistrationVerifyMainViewActivity verify = started(RegistrationVerifyMainViewActivity.class);
        ((EditText) verify.findViewById(R.id.etRegCode)).setText("SMS99999");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        idleUntil(() -> false, 500);
        assertEquals(verify.getString(R.string.no_email_set_text), ((EditText) verify.findViewById(R.id.etEmail)).getError().toString());
        assertFalse(servers.payments.checked().contains("simpay:SMS99999"));
    }

    /** The sign-up form as the session manager opens it after a valid code. */
    RegistrationActivityMainView signUpForm(String email) throws Exception {
        sm.startRegistrationActivity(app, 1, UtilsBundle.forPair("user_email", email));
        return started(RegistrationActivityMainView.class);
    }

    /** Picks the entry in the picker as a user's scroll ending on it does. */
    static void pick(RegistrationActivityMainView form, NumberPicker picker, String entry) {
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(entry);
        assertTrue(entry + " in " + Arrays.toString(picker.getDisplayedValues()), index >= 0);
        picker.setValue(picker.getMinValue() + index);
        form.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void signUpFormFetchesPlacesAndCreatesTheAccount() throws Exception {
        String login = "nowy_" + (System.currentTimeMillis() % 1000000);
        RegistrationActivityMainView form = signUpForm(login + "@mail.example");
        assertEquals(login + "@mail.example", ((EditText) form.findViewById(R.id.etEmail)).getText().toString());
        ((EditText) form.findViewById(R.id.etLogin)).setText(login);
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret-pass1");
        NumberPicker gender = form.findViewById(R.id.npGender);
        gender.setValue(1);
        NumberPicker year = form.findViewById(R.id.npBirthYear);
        year.setValue(1990);

        // country → regions from the dating site → region → its places
        pick(form, form.getCountryPicker(), "Germany");
        assertTrue(idleUntil(() -> form.getRegionPicker().isShown() && form.getCountryPicker().isEnabled(), 5000));
        pick(form, form.getRegionPicker(), "Bayern");
        assertTrue(idleUntil(() -> form.getPlacesPicker().isShown(), 5000));
        pick(form, form.getPlacesPicker(), "Nürnberg");

        shadowOf(form).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(() -> liner(form) != null, 8000));
        assertTrue(liner(form), liner(form).startsWith("Zakładanie nowego konta rozpoczęte"));
        // the account holds the region and the country picked (Bayern's id on the site)
        DatingSiteServer.Member member = servers.site.member(login);
        assertEquals(List.of("101", "DE"), List.of(member.region, member.country));
    }

    @Test
    public void signUpFormShowsTheSitesRefusal() throws Exception {
        RegistrationActivityMainView form = signUpForm("short.login@mail.example");
        ((EditText) form.findViewById(R.id.etLogin)).setText("ab");
        ((EditText) form.findViewById(R.id.etPassword)).setText("secret-pass1");
        shadowOf(form).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(() -> liner(form) != null, 8000));
        // the site's own reason, scraped from its reply; the form stays open for another try
        assertEquals("Login musi mieć od 3 do 20 znaków: litery, cyfry lub _.", liner(form));
        assertNull(servers.site.member("ab"));
        assertTrue(form.findViewById(R.id.etLogin).isEnabled());
    }
}
