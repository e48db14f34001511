package bootcrash;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.handlers.BootThreadHandler;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.common.activities.BootActivity;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the datezone boot screen. The boot thread (started by its handler, as CatcherApp starts
 * it for the session apps) runs its checks once the boot screen asks through the exchange
 * service: online, settings, keys, session manager, update, discontinued, licence; the outcome is
 * shown as a WindowType dialog.
 */
public class BootTest extends AppStart {

    private static List<String> texts(View v, List<String> out) {
        for (TextView t : all(v, TextView.class)) if (t.isShown()) out.add(t.getText().toString());
        return out;
    }

    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<>()).contains(text)) return d;
        }
        return null;
    }

    /** The boot screen's intent as the session manager starts it (startMainActivity). */
    private Intent bootIntent() {
        app.startActivity(UtilsIntent.getAutoFinishNewTaskIntent(app, BootActivity.class, 1112223333));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(BootActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void bootChecksEndInTheLicenceDialog() throws Exception {
        BootThreadHandler handler = new BootThreadHandler((CatcherApp) app);
        assertTrue("boot thread handler registered in the exchange service", CrashTest.runUntil(handler::isRegistered, 5000));
        Intent intent = bootIntent();
        // on Android the instrumentation's newActivity marks the intent; Robolectric creates the
        // activity without it, so the same mark is put here
        BaseInstrumentedApp.getInstrumentation(app, SuperContextInstrumentation.class).addFromInstrumentationKey(intent, true);
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, intent).setup().get();
        assertTrue(texts(boot.getWindow().getDecorView(), new ArrayList<>()).contains("Loading..."));

        // no activated licence here: the licence check stops the boot with its dialog
        assertTrue("licence dialog", CrashTest.runUntil(() -> dialogWith("Your licence has expired.") != null, 20000));
        // the screen showed the boot thread's progress: its task, its last check and a logo frame
        assertEquals("Checking for errors…", ((TextView) boot.findViewById(R.id.tvError)).getText().toString());
        assertEquals("Checking the licence…", ((TextView) boot.findViewById(R.id.tvWarning)).getText().toString());
        assertNotNull(((ImageView) boot.findViewById(R.id.ivCircle)).getBackground());
        List<String> texts = texts(dialogWith("Your licence has expired.").getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Start-up error") && texts.contains("Exit"));
        assertTrue(BootThread.get().getErrorCode() == BootThread.ErrorCode.LICENSE_ERROR);
        assertFalse(boot.isFinishing());
    }

    @Test
    public void bootScreenRefusesAnIntentNotFromTheInstrumentation() throws Exception {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, bootIntent()).setup().get();
        assertTrue(boot.isFinishing());
    }
}
