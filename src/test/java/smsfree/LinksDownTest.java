/*
 * Starts the app with the servers already stopped and with deferred launch arguments, then watches
 * the started activities until WarnDeferredActivity appears with an error code instead of its
 * progress code. The test then checks that the project delegate stayed uninitialised, builds the
 * warning activity from that intent and expects a dialog that cannot be cancelled.
 */
package smsfree;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import host.InstrumentedStart;
import pl.torvavik.base.android.instrumentations.DeferredStartInstrumentation;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.common.tor.activities.WarnDeferredActivity;
import replacement.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's error path: with the rewards server down the start shows WarnDeferredActivity's caution. */
public class LinksDownTest extends AppStart {

    @Override
    public void startApp() throws Exception {
        // The servers stop before boot, so the start's first requests already fail.
        ReplacementServers.stop();
        // The app comes from an instrumented boot with the deferred launch arguments.
        app = InstrumentedStart.boot(InstrumentedStart.deferredLaunchArguments());
    }

    @Test
    public void linksServerDownShowsCaution() throws Exception {
        Intent[] warn = new Intent[1];
        assertTrue(idleUntil(() -> {
            // Each poll takes one intent off the queue, so intents that are looked at and skipped
            // are gone for later checks.
            Intent next = shadowOf(app).getNextStartedActivity();
            // the first one (DEFERRED_ACTIVITY_PROGRESS) is the waiting screen of the deferred start
            if (next != null && WarnDeferredActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra(WarnDeferredActivity.CODE_KEY, 0) != DeferredStartInstrumentation.DeferredCode.DEFERRED_ACTIVITY_PROGRESS) {
                warn[0] = next;
            }
            return warn[0] != null;
        }, 15000));
        // The failed start leaves the default project delegate uninitialised.
        assertFalse(Classes.getInstance().getDefaultProjectDelegate().isInitialized());
        int code = warn[0].getIntExtra(WarnDeferredActivity.CODE_KEY, 0);
        // Either of the two error codes is accepted.
        assertTrue("code " + code, code == 128 || code == 256);

        // Building the warning activity from the captured intent lets it show its caution for that
        // code.
        Robolectric.buildActivity(WarnDeferredActivity.class, warn[0]).setup();
        // Waits up to 3000 for any dialog; the assertions below fail if none appeared.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        Dialog caution = ShadowDialog.getLatestDialog();
        assertNotNull(caution);
        assertTrue(caution.isShowing());
        // The caution cannot be dismissed by cancelling it.
        assertEquals(false, shadowOf(caution).isCancelable());
    }
}
