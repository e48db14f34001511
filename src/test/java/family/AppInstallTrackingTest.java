package family;

import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import org.junit.Test;

import java.util.List;

import pl.torvavik.os.android.google.AppInstallTrackingService;
import pl.torvavik.os.android.google.AppInstallTrackingServiceBinder;
import pl.torvavik.projects.android.common.dao.user.IAppWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 28: AppInstallTrackingService, started by its manifest component with action START and
 * bound by a family app, records each install its receiver hears, with the users the family
 * apps registered through the "AIT.B" binder.
 */
public class AppInstallTrackingTest extends FamilyStart {

    private static final String GAME = "fun.rotator.v1";

    private static Intent action(Intent intent, int action) {
        return intent.putExtra("action_key", action);
    }

    /** Started with action START, then bound: the binder a family app gets. */
    private AppInstallTrackingServiceBinder startAndBind() throws Exception {
        Intent intent = new Intent(app, AppInstallTrackingService.class);
        return (AppInstallTrackingServiceBinder) startService(action(intent, 1), AppInstallTrackingService.class).onBind(intent);
    }

    /** A family app's registration, through the binder's transactions as a remote caller makes them. */
    private static AppInstallTrackingService.RegistrationInterface remote(IBinder binder) {
        return new AppInstallTrackingService.RegistrationBinder(binder);
    }

    private List<AppInstallTrackingServiceBinder.InstallRecord> install(AppInstallTrackingServiceBinder binder) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        idleUntil(() -> false, 200);
        return binder.getInstalls();
    }

    @Test
    public void installIsTrackedWithTheRegisteredUser() throws Exception {
        AppInstallTrackingServiceBinder binder = startAndBind();
        assertTrue(remote(binder).registerUser(() -> "tracker", new IAppWrapper(GAME)));

        List<AppInstallTrackingServiceBinder.InstallRecord> installs = install(binder);
        assertEquals(1, installs.size());
        assertEquals(GAME, installs.get(0).packageName);
        assertEquals("tracker", installs.get(0).registeredUsers.get(GAME));
    }

    @Test
    public void pausedTrackingRecordsNothing() throws Exception {
        AppInstallTrackingServiceBinder binder = startAndBind();
        startService(action(new Intent(app, AppInstallTrackingService.class), 0), AppInstallTrackingService.class);
        assertTrue(install(binder).isEmpty());
    }

    @Test
    public void onlyTheRegisteredUserUnregisters() throws Exception {
        AppInstallTrackingService.RegistrationInterface registration = remote(startAndBind());
        assertFalse("no package, no registration", registration.registerUser(() -> "tracker", null));
        assertTrue(registration.registerUser(() -> "tracker", new IAppWrapper(GAME)));
        assertFalse(registration.unregisterUser(() -> "somebody", new IAppWrapper(GAME)));
        assertTrue(registration.unregisterUser(() -> "tracker", new IAppWrapper(GAME)));
    }
}
