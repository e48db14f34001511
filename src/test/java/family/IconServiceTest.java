package family;

import android.content.Intent;

import org.junit.Test;

import pl.torvavik.os.android.google.icon.IconService;
import replacement.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IconService, started with action START by an app of the family, checks at once (then
 * every five minutes) that the rewards server (URLS.ICON_URL) is reachable and shows the result in
 * its notice; the notice opens ConRecordActivity with the records. An unreachable server makes it
 * reconnect Wi-Fi.
 */
public class IconServiceTest extends FamilyServices {

    /** The id of IconService's notice. */
    private static final int ICON = 1020;

    private IconService start() throws Exception {
        IconService service = startService(new Intent(app, IconService.class).putExtra("action_key", 1), IconService.class);
        assertTrue("first check noted", idleUntil(() -> noticeText(ICON) != null && noticeText(ICON).contains(":"), 20000));
        return service;
    }

    @Test
    public void reachableServerIsNotedConnectedAndListedByTheRecordScreen() throws Exception {
        start();
        String checked = noticeText(ICON);
        assertTrue(checked, checked.startsWith("connected "));
        String time = checked.substring("connected ".length());
        assertEquals("[" + time + " connected]", recordRows(notice(ICON)).toString());
    }

    @Test
    public void unreachableServerIsNotedDisconnected() throws Exception {
        ReplacementServers.stop();
        try {
            start();
            assertTrue(noticeText(ICON), noticeText(ICON).startsWith("disconnected "));
        } finally {
            servers = ReplacementServers.start();
        }
    }

    /** An unreachable server makes the service reconnect Wi-Fi: its next check, the server back, is noted reconnected. */
    @Test
    public void theCheckAfterAnUnreachableOneIsNotedReconnected() throws Exception {
        ReplacementServers.stop();
        try {
            start();
        } finally {
            servers = ReplacementServers.start();
        }
        startService(new Intent(app, IconService.class).putExtra("action_key", 2), IconService.class);
        start();
        assertTrue(noticeText(ICON), noticeText(ICON).startsWith("reconnected "));
    }

    @Test
    public void stopEndsTheChecksAndTheService() throws Exception {
        IconService service = start();
        startService(new Intent(app, IconService.class).putExtra("action_key", 0), IconService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
