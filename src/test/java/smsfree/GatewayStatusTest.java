/*
 * Checks the welcome screen's "Check gateway status" button against the replacement servers, using
 * WelcomeTest's helpers to open the screen, press the button and read the dialog's texts: once
 * with the gateway answering and once with every server stopped.
 */
package smsfree;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.projects.android.software.devcode.smsfree.R;
import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;
import replacement.ReplacementServers;

import static org.junit.Assert.assertTrue;

/** "Check gateway status" asks the gateway for its state and shows the answer. */
public class GatewayStatusTest extends AppStart {

    @Test
    public void statusFromTheGatewayIsShown() throws Exception {
        WelcomeActivity welcome = WelcomeTest.openWelcome();
        WelcomeTest.button(welcome, "Check gateway status").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Right after the click the dialog shows the please-wait text, before any answer arrives.
        assertTrue(WelcomeTest.dialogTexts(dialog).contains(welcome.getString(R.string.please_wait_processing_data)));
        // The replacement gateway holds nothing queued or refused, so both counts read 0.
        String expected = "Gateway online: 0 message(s) queued, 0 refused.";
        assertTrue(WelcomeTest.dialogTexts(dialog).toString(),
                idleUntil(() -> WelcomeTest.dialogTexts(dialog).contains(expected), 10000));
        List<String> texts = WelcomeTest.dialogTexts(dialog);
        // The finished dialog keeps its title and an OK button beside the answer.
        assertTrue(texts.toString(), texts.contains("Check gateway status") && texts.contains("OK"));
    }

    @Test
    public void gatewayDownShowsTheFailure() throws Exception {
        WelcomeActivity welcome = WelcomeTest.openWelcome();
        // Stopping every replacement server makes the status request fail.
        ReplacementServers.stop();
        try {
            WelcomeTest.button(welcome, "Check gateway status").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(WelcomeTest.dialogTexts(dialog).toString(),
                    idleUntil(() -> WelcomeTest.dialogTexts(dialog).contains("Processing the request failed."), 10000));
        } finally {
            // Restarting in finally and storing the new handle in the shared servers field leaves
            // running servers for later tests, even when the assertion fails.
            servers = ReplacementServers.start();
        }
    }
}
