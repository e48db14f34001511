package family;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.os.android.google.itra.ItraAppRecord;
import pl.torvavik.os.android.google.itra.ItraService;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;
import pl.torvavik.projects.android.common.dao.user.IEventWrapper;
import pl.torvavik.projects.android.common.dao.user.IUserWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ItraService, started with action START by an app of the family and bound by it (as
 * UtilsAppTracking binds it), registers its ItraReceiver: an install is forwarded to the service's
 * binder as a hello of that package; the binder's events pause and stop it (through the service's
 * own restart with the action) and show a count-down.
 */
public class ItraServiceTest extends FamilyServices {

    private static final String GAME = "fun.rotator.v1";

    private ItraService service;
    /** The binder as another app's process holds it (the Stub writes each call to a parcel). */
    private ItraService.IItraServiceBinder remote;

    private void start() throws Exception {
        service = startService(new Intent(app, ItraService.class).putExtra("action_key", 1), ItraService.class);
        remote = new ItraService.Stub(service.onBind(new Intent(app, ItraService.class)));
    }

    /** The start the service sent itself (its action in the extras), which the host delivers to it. */
    private void deliverOwnStart() throws Exception {
        Intent own = shadowOf(app).getNextStartedService();
        while (own != null && !(ItraService.class.getName().equals(own.getComponent().getClassName()) && own.getIntExtra("action_key", 1) != 1)) {
            own = shadowOf(app).getNextStartedService();
        }
        assertTrue("the service restarted itself", own != null);
        idleUntil(() -> false, 200);
    }

    private void broadcast(String action) throws Exception {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + GAME)));
        idleUntil(() -> false, 200);
    }

    private List<String> hellos() {
        List<String> pkgs = new ArrayList<>();
        ItraAppRecord[] records = remote.getIAppsRecord();
        if (records != null) for (ItraAppRecord r : records) pkgs.add(IAppWrapper.getPackageName(r.getIApp()) + " " + java.util.Arrays.toString(r.getActivityNames()));
        return pkgs;
    }

    @Test
    public void installIsForwardedAsAHelloOfThePackage() throws Exception {
        start();
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("[" + GAME + " [" + Intent.ACTION_PACKAGE_ADDED + "]]", hellos().toString());
    }

    @Test
    public void changeIsIgnoredAndPauseStopsForwarding() throws Exception {
        start();
        broadcast(Intent.ACTION_PACKAGE_CHANGED);
        assertEquals("[]", hellos().toString());
        // event 10: the service pauses (its receiver is unregistered)
        assertEquals(1, remote.onItraEvent(new IEventWrapper(10, new IAppWrapper(GAME), new IUserWrapper("ala"))));
        deliverOwnStart();
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("[]", hellos().toString());
    }

    @Test
    public void countDownIsShownAndAnUnknownEventRefused() throws Exception {
        start();
        Bundle counter = new Bundle();
        counter.putInt("counter_current_key", 3);
        counter.putInt("counter_max_key", 10);
        assertEquals(1, remote.onItraEvent(new IEventWrapper(500, new IAppWrapper(GAME), new IUserWrapper("ala"), counter)));
        assertEquals("Counting: " + GAME + "\r\nmax: 10\r\ncurrent: 3", noticeText(1000));
        assertEquals(-3, remote.onItraEvent(new IEventWrapper(77, new IAppWrapper(GAME), new IUserWrapper("ala"))));
    }

    @Test
    public void stopEventEndsTheService() throws Exception {
        start();
        assertEquals(1, remote.onItraEvent(new IEventWrapper(-666, null, null)));
        deliverOwnStart();
        assertTrue(shadowOf(service).isStoppedBySelf());
        broadcast(Intent.ACTION_PACKAGE_ADDED);
        assertEquals("[]", hellos().toString());
    }
}
