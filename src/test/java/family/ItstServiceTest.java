package family;

import android.content.Intent;

import org.junit.Test;

import pl.torvavik.os.android.google.itst.ItstService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ItstService, started plainly through its manifest component, restarts itself with
 * action START, goes to the foreground and notes each newly installed app in its notification
 * ("started:false": this app's settings hold no ecoins_auto_launch_installed_pkg).
 */
public class ItstServiceTest extends FamilyStart {

    private static final String GAME = "fun.rotator.v1";

    private ItstService service;

    /** A plain start, then the START it sends itself, which the host delivers to the same service. */
    private void start() throws Exception {
        service = startService(new Intent(app, ItstService.class), ItstService.class);
        Intent self = shadowOf(app).getNextStartedService();
        while (self != null && !(ItstService.class.getName().equals(self.getComponent().getClassName()) && self.hasExtra("action_key"))) {
            self = shadowOf(app).getNextStartedService(); // the app's start starts its own services first
        }
        assertNotNull("START sent to itself", self);
        assertEquals(1, self.getIntExtra("action_key", -1));
        assertTrue("in the foreground", shadowOf(service).getLastForegroundNotification() != null);
    }

    private String installNotice() throws Exception {
        install(GAME, false);
        idleUntil(() -> false, 300);
        return noticeNaming(GAME);
    }

    @Test
    public void plainStartWatchesInstalls() throws Exception {
        start();
        String notice = installNotice();
        assertNotNull(notice);
        assertTrue(notice, notice.endsWith(":false"));
        assertNull("nothing opened", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stoppedServiceNotesNothing() throws Exception {
        start();
        startService(new Intent(app, ItstService.class).putExtra("action_key", 0), ItstService.class);
        assertTrue("stopped itself", shadowOf(service).isStoppedBySelf());
        assertNull(installNotice());
    }
}
