package registration;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.android.payments.paypal.PayPalCheckout;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.gui.content.ContentFragment;
import pl.torvavik.projects.android.datezone.gui.content.ContentWithoutLoginActivityMainView;
import pl.torvavik.projects.android.datezone.gui.content.ShowMediaGridClickableItemSearchFragment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21, the screen: ContentWithoutLoginActivityMainView with its ContentFragment (nothing in the
 * tree starts this screen, so it is opened directly). Its filter (content kind, gender, order,
 * pages) fetches the site's listing only after a paid access code: a Dotpay code, or an own "CB_"
 * code checked with the client service. Dotpay's stand-in answers unpaid, so the screen refuses
 * with the code's message and fetches nothing; an own code the client service holds for the
 * address opens the listing. The buy buttons (PayPal, BitPay) never come out paid, so
 * no code is issued.
 */
public class ContentWithoutLoginTest extends AppStart {

    ContentWithoutLoginActivityMainView screen;

    @Before
    public void openScreen() throws Exception {
        assertTrue(SM.initialize("SM-D", SessionManager.class, Settings.getDefault(), new PasswordStorage()));
        screen = Robolectric.buildActivity(ContentWithoutLoginActivityMainView.class,
                new Intent(app, ContentWithoutLoginActivityMainView.class)).setup().get();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.btShow) != null, 3000));
    }

    <V extends View> V view(int id) {
        return screen.findViewById(id);
    }

    @Test
    public void unpaidCodesAreRefusedAndAnOwnCodeTheServiceHoldsOpensTheContent() throws Exception {
        ((CheckBox) view(R.id.cbContentWithNoLoginWarning)).setChecked(true);
        ((EditText) view(R.id.etEmail)).setText("viewer@mail.example");
        ((EditText) view(R.id.etAuthCode)).setText("XY12ZW");
        view(R.id.btShow).performClick();

        // Dotpay answers the code unpaid: refused with the code's message
        String refusal = screen.getString(R.string.regCodeNeedText);
        assertTrue(idleUntil(() -> refusal.equals(RegistrationTest.liner(screen)), 5000));
        assertTrue(servers.payments.checked().contains("dotpay:XY12ZW"));

        // an own code the client service never issued for this address: refused too
        ((EditText) view(R.id.etAuthCode)).setText("CB_NOTISSUED");
        view(R.id.btShow).performClick();
        idleUntil(() -> false, 1500);
        assertEquals(refusal, RegistrationTest.liner(screen));
        assertNull("no result grid", shadowOf(app).getNextStartedActivity());
        assertEquals(1, screen.getFragmentManager().getFragments().size());
        assertFalse(servers.payments.checked().contains("dotpay:CB_NOTISSUED"));

        // an own code the client service holds for this address (stored as the code screens store
        // one): checked with the client service, it opens the site's listing
        HttpClient<?> client = HttpClient.getClient(Settings.getDefault());
        client.initializeKeyStore(app);
        assertEquals(200, client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.STORE_CODE_URL,
                "a=sc&code=CB_1KLQSW3NZV468&user_email=viewer@mail.example&code_type=620&valid_from_unix="
                        + System.currentTimeMillis() / 1000L).getStatusCode());
        ((Spinner) view(R.id.spContentType)).setSelection(1);
        ((EditText) view(R.id.etAuthCode)).setText("CB_1KLQSW3NZV468");
        view(R.id.btShow).performClick();
        assertTrue(idleUntil(() -> screen.getFragmentManager().findFragmentById(R.id.container)
                instanceof ShowMediaGridClickableItemSearchFragment, 8000));
        assertFalse(servers.payments.checked().contains("dotpay:CB_1KLQSW3NZV468"));
    }

    @Test
    public void theWarningMustBeAcceptedFirst() throws Exception {
        ((EditText) view(R.id.etAuthCode)).setText("WARN0001");
        view(R.id.btShow).performClick();
        idleUntil(() -> false, 500);
        CheckBox warning = view(R.id.cbContentWithNoLoginWarning);
        assertEquals(screen.getString(R.string.need_actep_warning), warning.getError().toString());
        assertFalse(servers.payments.checked().contains("dotpay:WARN0001"));
    }

    @Test
    public void buyButtonsNeverComeOutPaid() throws Exception {
        EditText email = view(R.id.etEmail);
        email.setText("buyer@mail.example");
        View payPal = view(PayPalCheckout.checkoutButtonId);
        assertNotNull("PayPal button", payPal);
        payPal.performClick();
        View bitPay = null;
        for (View v : all(view(R.id.rlPaymentButtonParentView), View.class)) {
            if (v != payPal && v.getParent() == view(R.id.rlPaymentButtonParentView)) bitPay = v;
        }
        assertNotNull("BitPay button", bitPay);
        bitPay.performClick();
        idleUntil(() -> false, 2000);

        // neither payment went through: no invoice screen, no code issued into the code field
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", ((EditText) view(R.id.etAuthCode)).getText().toString());
        assertNull(((EditText) view(R.id.etAuthCode)).getError());
    }

    @Test
    public void theFilterFetchesTheSitesContentWhereNoCodeIsNeeded() throws Exception {
        // the same fragment as a logged-in user's content tab has it (NavContentFragment: no
        // arguments, so no code is asked for), in this screen's container
        screen.swapRootChildFragment(new ContentFragment());
        idleUntil(() -> false, 500);
        assertEquals(View.GONE, view(R.id.etAuthCode).getVisibility());
        // images, women, newest, one page: the site's /images/women/newest/ listing
        ((Spinner) view(R.id.spContentType)).setSelection(1);
        view(R.id.btShow).performClick();
        assertTrue(idleUntil(() -> screen.getFragmentManager().findFragmentById(R.id.container)
                instanceof ShowMediaGridClickableItemSearchFragment, 8000));
        idleUntil(() -> false, 500);
        List<String> texts = new ArrayList<>();
        for (TextView t : all(screen.getWindow().getDecorView(), TextView.class)) texts.add(t.getText().toString());
        assertTrue(texts.toString(), texts.contains("anna_k"));
    }
}
