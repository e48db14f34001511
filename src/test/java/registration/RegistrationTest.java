package registration;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.activities.RegistrationVerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.gui.registration.RegistrationActivityMainView;
import pl.torvavik.projects.android.datezone.network.URLS;
import replacement.DatingSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Registration, from the datezone program's start: the login dialog's "Sign up"
 * opens the code check (RegistrationVerifyMainViewActivity). It sends an SMS code to
 * SimPay and an own "CC_" code to the client service; the SimPay stand-in answers unpaid, so such
 * codes are refused with the code's message. An own code the client service holds for the address
 * opens the sign-up form (RegistrationActivityMainView), which fetches regions and places from the
 * dating site and posts the account to the client service's /signup.php, showing the scraped reply
 * in the app's content language (the device's, English). A sign-up taken as done offers "Finish",
 * back to the login dialog, which lists the account stored.
 */
public class RegistrationTest extends LoginDialogStart {

    @Test
    public void codeCheckNeedsAnEmailAndRefusesUnpaidCodes() throws Exception {
        RegistrationVerifyMainViewActivity verify = tapLoginDialogEntry(app.getString(R.string.bt_sign_up_text),
                RegistrationVerifyMainViewActivity.class);
        type(verify, R.id.etRegCode, "SMS99999");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        idleUntil(() -> false, 500);
        assertEquals(verify.getString(R.string.no_email_set_text), ((EditText) verify.findViewById(R.id.etEmail)).getError().toString());
        assertFalse(servers.payments.checked().contains("simpay:SMS99999"));

        // SimPay is asked about the SMS code, answers unpaid: refused with the code's message
        type(verify, R.id.etEmail, "new.member@mail.example");
        type(verify, R.id.etRegCode, "SMS12345");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        String refusal = verify.getString(R.string.regCodeNeedText);
        assertTrue(idleUntil(() -> refusal.equals(liner(verify)), 5000));
        assertTrue(servers.payments.checked().contains("simpay:SMS12345"));
        assertFalse(verify.isValidated());

        // an own code the client service never issued for this address: refused the same way
        type(verify, R.id.etRegCode, "CC_NOTISSUED");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        idleUntil(() -> false, 1500);
        assertEquals(refusal, liner(verify));
        assertFalse(verify.isValidated());
        assertNull("no sign-up form", shadowOf(app).getNextStartedActivity());
    }

    /** Picks the entry in the picker as a user's scroll ending on it does. */
    static void pick(RegistrationActivityMainView form, NumberPicker picker, String entry) {
        int index = Arrays.asList(picker.getDisplayedValues()).indexOf(entry);
        assertTrue(entry + " in " + Arrays.toString(picker.getDisplayedValues()), index >= 0);
        picker.setValue(picker.getMinValue() + index);
        form.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void anOwnCodeOpensTheSignUpFormWhichShowsTheSitesRefusalThenCreatesAndStoresTheAccount() throws Exception {
        String login = "nowy_" + (System.currentTimeMillis() % 1000000);
        String email = login + "@mail.example";
        codeHeld("CC_1KLQSW3NZV468", email);
        RegistrationVerifyMainViewActivity verify = tapLoginDialogEntry(app.getString(R.string.bt_sign_up_text),
                RegistrationVerifyMainViewActivity.class);
        type(verify, R.id.etEmail, email);
        type(verify, R.id.etRegCode, "CC_1KLQSW3NZV468");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(verify::isValidated, 5000));
        assertFalse(servers.payments.checked().contains("simpay:CC_1KLQSW3NZV468"));
        RegistrationActivityMainView form = started(RegistrationActivityMainView.class);
        assertEquals(email, ((EditText) form.findViewById(R.id.etEmail)).getText().toString());

        // a login the site refuses: its own reason, scraped from its reply; the form stays open
        type(form, R.id.etLogin, "ab");
        // a password with & and = reaches the site whole (cut at the &, "pass" would be refused as too short)
        type(form, R.id.etPassword, "pass&word=1");
        shadowOf(form).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(() -> liner(form) != null, 8000));
        assertEquals("The login must have 3 to 20 characters: letters, digits or _.", liner(form));
        assertNull(servers.site.member("ab"));
        assertTrue(form.findViewById(R.id.etLogin).isEnabled());

        type(form, R.id.etLogin, login);
        ((NumberPicker) form.findViewById(R.id.npGender)).setValue(1);
        ((NumberPicker) form.findViewById(R.id.npBirthYear)).setValue(1990);
        // country → regions from the dating site → region → its places
        pick(form, form.getCountryPicker(), "Germany");
        assertTrue(idleUntil(() -> form.getRegionPicker().isShown() && form.getCountryPicker().isEnabled(), 5000));
        pick(form, form.getRegionPicker(), "Bayern");
        assertTrue(idleUntil(() -> form.getPlacesPicker().isShown(), 5000));
        pick(form, form.getPlacesPicker(), "Nürnberg");

        shadowOf(form).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(() -> liner(form) != null && liner(form).startsWith("The process of setting up new account"), 8000));
        // the account holds the region and the country picked (Bayern's id on the site)
        DatingSiteServer.Member member = servers.site.member(login);
        assertEquals(List.of("101", "DE"), List.of(member.region, member.country));

        // taken as done: "Finish" leads back to the login dialog, which lists the stored account
        click(form.getWindow().getDecorView(), "Finish");
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> shownDialogWith(login) != null, 3000));
        assertEquals(List.of(login), texts(shownDialogWith(login).findViewById(R.id.lv_pickUser)));

        // confirmed by the e-mail's link and picked there, it logs in with the password it was signed up with
        new URL(URLS.DatezoneUrls.INDEX + "?action=aktywacja&kod=" + servers.site.activationCode(login)).openStream().close();
        ListView accounts = shownDialogWith(login).findViewById(R.id.lv_pickUser);
        tap(accounts, accounts.getChildAt(0));
        AuthOnWebActivity web = started(AuthOnWebActivity.class);
        type(web, R.id.etPassword, "pass&word=1");
        web.findViewById(R.id.btLogin).performClick();
        assertTrue(idleUntil(web::isFinishing, 8000));
        started(DatezoneHomeActivity.class);
    }
}
