package bootcrash;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.common.activities.BootActivity;
import datezone.DatezoneStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.texts;

/**
 * The datezone boot screen as the datezone program's start opens it. The boot thread
 * (which DatezoneApp's catcher starts) runs its checks once the boot screen asks through the
 * exchange service: online, settings, keys, session manager, update, discontinued, licence; the
 * outcome is shown as a WindowType dialog.
 */
public class BootTest extends DatezoneStart {

    @Test
    public void bootChecksEndInTheLicenceDialog() {
        assertTrue(texts(boot.getWindow().getDecorView()).contains("Loading..."));
        // no activated licence here: the licence check stops the boot with its dialog
        // the screen showed the boot thread's progress: its task, its last check and a logo frame
        assertEquals("Checking for errors…", ((TextView) boot.findViewById(R.id.tvError)).getText().toString());
        assertEquals("Checking the licence…", ((TextView) boot.findViewById(R.id.tvWarning)).getText().toString());
        assertNotNull(((ImageView) boot.findViewById(R.id.ivCircle)).getBackground());
        List<String> texts = dialogTexts(LICENCE_EXPIRED);
        assertTrue(texts.toString(), texts.contains("Start-up error") && texts.contains("Exit"));
        assertEquals(BootThread.ErrorCode.LICENSE_ERROR, BootThread.get().getErrorCode());
        assertFalse(boot.isFinishing());
        // the session manager the checks made before it is the one the app keeps for log-out
        assertSame(SM.getDefault(), app.getSessionManager());
    }

    @Test
    public void bootScreenRefusesAnIntentNotFromTheInstrumentation() {
        BootActivity other = Robolectric.buildActivity(BootActivity.class,
                UtilsIntent.getAutoFinishNewTaskIntent(app, BootActivity.class, 1112223333)).setup().get();
        assertTrue(other.isFinishing());
    }
}
