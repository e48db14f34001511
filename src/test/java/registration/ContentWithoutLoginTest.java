package registration;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Collections;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.activities.VerifyMainViewActivity;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import datezone.DatingSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Content without login, from the datezone program's start: the login dialog's "Content
 * without logging in" opens its code check (VerifyMainViewActivity). An SMS code goes to SimPay, whose
 * stand-in answers unpaid, and an own "CC_" code to the client service: refused with the code's
 * message unless the service holds the code for the address. A held code logs in the app's
 * "Content without logging in" user, whose home's content page fetches the site's listing by its filter,
 * each entry of its sort list on a search page of its own.
 */
public class ContentWithoutLoginTest extends LoginDialogStart {

    @Test
    public void unpaidCodesAreRefusedAndAnOwnCodeTheServiceHoldsOpensTheContent() throws Exception {
        VerifyMainViewActivity verify = tapLoginDialogEntry(app.getString(R.string.btContentWithoutLogin_text), VerifyMainViewActivity.class);
        type(verify, R.id.etEmail, "viewer@mail.example");
        type(verify, R.id.etRegCode, "SMS67890");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        // SimPay answers the code unpaid: refused with the code's message
        String refusal = verify.getString(R.string.regCodeNeedText);
        assertTrue(idleUntil(() -> refusal.equals(liner(verify)), 5000));
        assertTrue(servers.payments.checked().contains("simpay:SMS67890"));

        // an own code the client service never issued for this address: refused too
        type(verify, R.id.etRegCode, "CC_NOTISSUED");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        idleUntil(() -> false, 1500);
        assertEquals(refusal, liner(verify));
        assertFalse(verify.isValidated());
        assertNull("no home", shadowOf(app).getNextStartedActivity());

        // an own code the client service holds for this address: the content user is logged in
        codeHeld("CC_7PQ2MX0RTV5K1", "viewer@mail.example");
        type(verify, R.id.etRegCode, "CC_7PQ2MX0RTV5K1");
        shadowOf(verify).clickMenuItem(R.id.itemRegister);
        assertTrue(idleUntil(verify::isValidated, 5000));
        DatezoneHomeActivity home = started(DatezoneHomeActivity.class);
        assertEquals(app.getString(R.string.btContentWithoutLogin_text), app.getSessionManager().getCurrentUser().getBaseData().getLogin());

        // the home's content page: images, women, one page, each entry of the sort list in turn: the
        // site's /images/women/<sort>/ listing on a search page of its own
        View root = home.getWindow().getDecorView();
        DatingSite.pick(home, home.getString(R.string.nav_content_fragment_title));
        assertTrue(idleUntil(() -> root.findViewById(R.id.btShow) != null, 5000));
        assertEquals(View.GONE, root.findViewById(R.id.etAuthCode).getVisibility());
        ((Spinner) root.findViewById(R.id.spContentType)).setSelection(1);
        assertFalse(texts(root).contains("anna_k"));
        Spinner sort = root.findViewById(R.id.spType);
        for (int i = 0; i < sort.getCount(); i++) {
            sort.setSelection(i);
            root.findViewById(R.id.btShow).performClick();
            String page = home.getString(R.string.search_text) + " " + (i + 1);
            // anna_k's three public pictures on each search page
            int shown = 3 * (i + 1);
            assertTrue(sort.getSelectedItem() + ": " + texts(root), idleUntil(() -> texts(root).contains(page)
                    && Collections.frequency(texts(root), "anna_k") == shown, 8000));
        }
    }
}
