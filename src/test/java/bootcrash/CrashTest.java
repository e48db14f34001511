/*
 * Drives the app's crash path: each test throws an uncaught exception through the default handler,
 * waits for the crash screen's start intent, builds that screen and answers its dialog. The crash
 * helper drains the application's queue of started activities until a CrashActivity intent
 * appears. shownDialog and message read the latest dialog Robolectric tracks, and
 * acknowledgeStatus waits for the dialog with the expected status and confirms it. Uploads are
 * checked through the replacement servers' client-service log list.
 */
package bootcrash;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.common.logger.LogSender;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.software.devcode.smsfree.BuildConfig;
import replacement.ClientServiceServer;
import replacement.ReplacementServers;
import smsfree.AppStart;
import smsfree.EcoinsAccountTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static datezone.DatezoneStart.runUntil;

/**
 * An uncaught exception in the started app goes to CatcherApp's ShutdownThread, which
 * wakes CrashActivity through the ExchangeService; the user's choice there sends the report and
 * the compressed log (LogSender) to the client service's /logs/getlogs.php.
 */
public class CrashTest extends AppStart {

    /** Crashes the app as an uncaught exception does and opens the crash screen it starts. */
    private CrashActivity crash(String message) throws Exception {
        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running while the app's handler starts its shutdown.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the found intent back.
        Intent[] started = new Intent[1];
        assertTrue("CrashActivity started", runUntil(() -> {
            // Each getNextStartedActivity call takes an intent off the queue, so other started
            // activities are consumed and skipped; once the queue is empty, runUntil polls again
            // later.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                // Intents without a component are skipped.
                if (i.getComponent() != null && CrashActivity.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000));
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, started[0]).setup().get();
        // The question dialog appears asynchronously, so the test polls until a dialog is showing.
        assertTrue("crash dialog shown", runUntil(() -> shownDialog() != null, 10000));
        return activity;
    }

    private static AlertDialog shownDialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a wait for a new dialog never matches one already
        // closed.
        return d != null && d.isShowing() ? d : null;
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the logs-status dialog, checks its status, and acknowledges it as the user does. */
    private static void acknowledgeStatus(CrashActivity activity, int status) throws Exception {
        String expected = "Sending the logs ended with status " + status + ".";
        // The text must match as well, because the question dialog can still be the latest one
        // while sending runs.
        assertTrue("status dialog", runUntil(() -> shownDialog() != null && expected.equals(message(shownDialog())), 20000));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("crash screen closed after the shutdown", runUntil(activity::isFinishing, 15000));
    }

    @Test
    public void crashAsksThenSendsTheReportAndLog() throws Exception {
        EcoinsAccountTest.typeCredentials(app, "ala", "secret1");
        CrashActivity activity = crash("boom in the app");
        AlertDialog ask = shownDialog();
        assertEquals("The application stopped because of an error. May the error logs be sent to help fix it?", message(ask));
        assertEquals("Send logs", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue("log uploaded", runUntil(() -> !servers.clientService.logs().isEmpty(), 20000));
        ClientServiceServer.LogUpload upload = servers.clientService.logs().get(0);
        assertTrue(upload.report, upload.report.contains("java.lang.IllegalStateException: boom in the app"));
        // The report opens with the user typed in before the crash and the build's version name,
        // joined by the app's line separator.
        assertTrue(upload.report, upload.report.startsWith("User: ala" + UtilsApp.LINE_SEPARATOR + "Wersja: " + BuildConfig.VERSION_NAME));
        assertTrue("gzipped root log sent", upload.logBytes > 0);
        acknowledgeStatus(activity, LogSender.SendStatus.SENT);
    }

    @Test
    public void dontSendEndsTheShutdownWithoutUpload() throws Exception {
        CrashActivity activity = crash("boom kept");
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Refusing the upload still ends in the status dialog, with SEND_FAILED.
        acknowledgeStatus(activity, LogSender.SendStatus.SEND_FAILED); // refused
        assertTrue(servers.clientService.logs().isEmpty());
    }

    @Test
    public void unreachableServiceReportsLogsNotSent() throws Exception {
        CrashActivity activity = crash("boom offline");
        // With the servers stopped before the click, the upload cannot connect and the status is
        // NOT_SENT.
        ReplacementServers.stop();
        try {
            shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            acknowledgeStatus(activity, LogSender.SendStatus.NOT_SENT);
        } finally {
            // The restart sits in finally, so the field holds running servers for the check below
            // even when the wait fails.
            servers = ReplacementServers.start();
        }
        assertTrue(servers.clientService.logs().isEmpty());
    }
}
