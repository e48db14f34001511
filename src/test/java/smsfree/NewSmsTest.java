/*
 * Exercises NewSmsActivity through NewSmsScreen: each test opens a fresh activity, fills fields by
 * hint and presses buttons by text, then checks the coloured status line and the messages the
 * replacement gateway stored. Because the gateway's message list outlives a single test, the count
 * taken before each test lets assertions look only at messages added since then. The tests cover a
 * successful send, the parts counter, input checks that stop a send before the gateway, the
 * disclaimer checkbox, a refusal by the gateway and an unreachable secondary gateway.
 */
package smsfree;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;
import replacement.SmsGatewayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static smsfree.NewSmsScreen.BLUE;
import static smsfree.NewSmsScreen.GREEN;
import static smsfree.NewSmsScreen.RED;

/** Compose and send an SMS in NewSmsActivity, against the replacement gateway. */
public class NewSmsTest extends AppStart {

    private NewSmsScreen screen;
    private int sentBefore;

    @Before
    public void openNewSms() {
        // Each test gets its own activity, taken through setup.
        NewSmsActivity activity = Robolectric.buildActivity(NewSmsActivity.class, new Intent(app, NewSmsActivity.class)).setup().get();
        screen = new NewSmsScreen(activity);
        // Messages already stored; the first message this test sends lands at this index.
        sentBefore = servers.gateway.messages().size();
    }

    @Test
    public void sendsTheSmsThroughTheGatewayAndShowsSuccess() throws Exception {
        // The recipient is typed with a country prefix and spaces; the stored message shows how it
        // is normalised.
        screen.type("Recipient number", "+48 600 300 400");
        screen.type("Your number", "600100200");
        screen.type("Your signature", "Ala");
        screen.type("Type the message here", "Cześć Ola, spotkanie o 18:00 w kawiarni");
        screen.checkbox("I accept the disclaimers").setChecked(true);
        screen.button("Send", 0).performClick();
        // While the request is in flight the status line shows the blue waiting text.
        assertEquals(BLUE, screen.alert("Sending, please wait...").getCurrentTextColor());

        // sent, then confirmed with s=state_update: the gateway queues it (state 4096)
        assertTrue(idleUntil(() -> screen.alertOrNull("The message was sent.") != null, 20000));
        // On success the same status line turns green.
        assertEquals(GREEN, screen.alert("The message was sent.").getCurrentTextColor());
        SmsGatewayServer.Message sent = servers.gateway.messages().get(sentBefore);
        // The +48 prefix and the spaces are dropped, leaving nine digits.
        assertEquals("600300400", sent.recipient);
        assertEquals("600100200", sent.sender);
        assertEquals("Cześć Ola, spotkanie o 18:00 w kawiarni", sent.text);
        assertEquals("Ala", sent.signature);
        // the form's last pair arrives whole: the body's length counts the bytes of its Polish letters
        assertTrue(sent.tstamp, Math.abs(Long.parseLong(sent.tstamp) - System.currentTimeMillis() / 1000L) < 60);
        assertEquals(SmsGatewayServer.STATE_QUEUED, sent.state);
        // the inputs are cleared for the next message
        assertEquals("", screen.text("Recipient number"));
        assertEquals("", screen.text("Your number"));
        assertEquals("", screen.text("Type the message here"));
        // the external address sent with it comes from the gateway's a=services&s=get_ip (loopback here)
        assertTrue(ItraActivity.getDefaultSettings().getDeviceSafe().getExternalIP().matches("127(\\.\\d+){3}"));
    }

    @Test
    public void counterShowsPartsAndRemainingAsTextIsTyped() {
        // the gateway's prefix, "nadawca: " and the 9-digit sender take 54 of a single SMS's 160
        screen.type("Your number", "600100200");
        screen.type("Type the message here", "");
        // After the 54 reserved, an empty text leaves 160 - 54 = 106 in one part.
        assertEquals("1/106", screen.counter());
        screen.type("Type the message here", "hello");
        // Five letters leave 106 - 5 = 101.
        assertEquals("1/101", screen.counter());
        screen.type("Type the message here", "x".repeat(106));
        // 106 characters fill the single part exactly.
        assertEquals("1/0", screen.counter());
        // one more character makes two parts of 153
        screen.type("Type the message here", "x".repeat(107));
        // Two parts of 153 make 306; less 54 that is 252, and less 107 leaves 145.
        assertEquals("2/145", screen.counter());
    }

    @Test
    public void emptyOrShortNumbersAreRefusedWithTheirMessage() throws Exception {
        screen.type("Recipient number", "+48 600 300 400");
        screen.type("Type the message here", "hello");
        screen.checkbox("I accept the disclaimers").setChecked(true);
        screen.button("Send", 0).performClick();
        // The own number was never typed, so the notice quotes an empty string, shown in red.
        assertEquals(RED, screen.alert("Invalid number \"\" Required format: 9 digits").getCurrentTextColor());

        screen.type("Your number", "+48 600 100 20");
        screen.button("Send", 0).performClick();
        // With the prefix dropped only eight digits remain, so this number is refused and quoted
        // as typed.
        assertEquals(RED, screen.alert("Invalid number \"+48 600 100 20\" Required format: 9 digits").getCurrentTextColor());

        screen.type("Your number", "600100200");
        screen.type("Recipient number", "60030040");
        screen.button("Send", 0).performClick();
        // An eight-digit recipient is refused the same way.
        assertEquals(RED, screen.alert("Invalid number \"60030040\" Required format: 9 digits").getCurrentTextColor());

        idleUntil(() -> false, 500);
        // After a pause the gateway has still received nothing.
        assertEquals(sentBefore, servers.gateway.messages().size());
        // a refused input stays for the user to correct
        assertEquals("60030040", screen.text("Recipient number"));
        assertEquals("hello", screen.text("Type the message here"));
    }

    @Test
    public void disclaimersMustBeAcceptedBeforeSending() throws Exception {
        screen.type("Recipient number", "600300400");
        screen.type("Your number", "600100200");
        screen.type("Type the message here", "hello");
        screen.button("Send", 0).performClick();
        // Without acceptance the send stops with a blue hint and nothing goes out.
        assertEquals(BLUE, screen.alert("Accept the disclaimers first.").getCurrentTextColor());
        idleUntil(() -> false, 500);
        assertEquals(sentBefore, servers.gateway.messages().size());

        CheckBox accept = screen.checkbox("I accept the disclaimers");
        accept.setChecked(true);
        // Checking the box removes the hint.
        assertNull(screen.alertOrNull("Accept the disclaimers first."));
        accept.setChecked(false);
        // Unchecking brings the hint back, this time in red.
        assertEquals(RED, screen.alert("Accept the disclaimers first.").getCurrentTextColor());

        // The Disclaimers button opens a dialog that shows the Disclaimers text.
        screen.button("Disclaimers", 0).performClick();
        idleUntil(() -> false, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(NewSmsScreen.shows(dialog.getWindow().getDecorView(), "Disclaimers"));
    }

    @Test
    public void gatewayRefusesAnEmptyTextAndTheFailureIsShown() throws Exception {
        screen.type("Recipient number", "600300400");
        screen.type("Your number", "600100200");
        screen.checkbox("I accept the disclaimers").setChecked(true);
        // The message text is left empty, and the activity lets the request through to the
        // gateway.
        screen.button("Send", 0).performClick();
        assertTrue(idleUntil(() -> screen.alertOrNull("The message was not sent.") != null, 20000));
        assertEquals(RED, screen.alert("The message was not sent.").getCurrentTextColor());
        // The gateway stores nothing for the refused request.
        assertEquals(sentBefore, servers.gateway.messages().size());
        // The number fields are cleared after the failed send as well.
        assertEquals("", screen.text("Recipient number"));
        assertEquals("", screen.text("Your number"));
    }

    @Test
    public void aSecondaryGatewayOutOfReachIsToldAsAFailure() throws Exception {
        // the Welcome screen's other start: the secondary gateway, whose host does not answer here
        NewSmsActivity activity = Robolectric.buildActivity(NewSmsActivity.class,
                new Intent(app, NewSmsActivity.class).putExtra("secondary", 1)).setup().get();
        // Helper for the second activity, whose views differ from those of the screen opened in
        // openNewSms.
        NewSmsScreen secondary = new NewSmsScreen(activity);
        secondary.type("Recipient number", "600300400");
        secondary.type("Your number", "600100200");
        secondary.type("Type the message here", "hello");
        secondary.checkbox("I accept the disclaimers").setChecked(true);
        secondary.button("Send", 0).performClick();
        // Only the start of the failure text is matched for this activity.
        assertTrue(idleUntil(() -> secondary.alertStartingOrNull("The message was not sent.") != null, 20000));
        assertEquals(RED, secondary.alertStartingOrNull("The message was not sent.").getCurrentTextColor());
        // Nothing reaches the replacement gateway.
        assertEquals(sentBefore, servers.gateway.messages().size());
    }
}
