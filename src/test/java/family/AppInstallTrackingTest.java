/*
 * Tests AppInstallTrackingService through its binder. Each test starts the service with an
 * "action_key" extra (1 to track, 0 to pause), binds to it, and then either sends a package-added
 * or store-referrer broadcast and reads binder.getInstalls(), or registers users through
 * RegistrationBinder. Reading installs only after the loopers have idled lets the receiver record
 * first, and the order of start and bind is varied to show that either order works.
 */
package family;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
 * AppInstallTrackingService, started by its manifest component with action START and
 * bound by a family app, records each install its receiver hears, with the users the family
 * apps registered through the "AIT.B" binder.
 */
public class AppInstallTrackingTest extends FamilyStart {

    private static final String GAME = "fun.rotator.v1";

    /**
     * putExtra changes the given intent and returns it, so the caller's intent now carries the
     * action as well; 1 starts tracking and 0 pauses it.
     */
    private static Intent action(Intent intent, int action) {
        return intent.putExtra("action_key", action);
    }

    /** Started with action START, then bound: the binder a family app gets. */
    private AppInstallTrackingServiceBinder startAndBind() throws Exception {
        Intent intent = new Intent(app, AppInstallTrackingService.class);
        // The same intent, which now carries action 1, is passed to onBind, so the binder comes
        // from a service that has already been told to track.
        return (AppInstallTrackingServiceBinder) startService(action(intent, 1), AppInstallTrackingService.class).onBind(intent);
    }

    /** A family app's registration, through the binder's transactions as a remote caller makes them. */
    private static AppInstallTrackingService.RegistrationInterface remote(IBinder binder) {
        return new AppInstallTrackingService.RegistrationBinder(binder);
    }

    /**
     * Broadcasts ACTION_PACKAGE_ADDED for GAME, idles the loopers for 200 ms (the condition is
     * always false, so it just waits) so the receiver runs, then returns everything the binder has
     * recorded.
     */
    private List<AppInstallTrackingServiceBinder.InstallRecord> install(AppInstallTrackingServiceBinder binder) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        idleUntil(() -> false, 200);
        return binder.getInstalls();
    }

    @Test
    public void installIsTrackedWithTheRegisteredUser() throws Exception {
        AppInstallTrackingServiceBinder binder = startAndBind();
        // The user is registered before the install, so the record can map GAME to "tracker".
        assertTrue(remote(binder).registerUser(() -> "tracker", new IAppWrapper(GAME)));

        List<AppInstallTrackingServiceBinder.InstallRecord> installs = install(binder);
        assertEquals(1, installs.size());
        assertEquals(GAME, installs.get(0).packageName);
        assertEquals("tracker", installs.get(0).registeredUsers.get(GAME));
    }

    @Test
    public void installIsTrackedWhenBoundBeforeTheStart() throws Exception {
        Intent intent = new Intent(app, AppInstallTrackingService.class);
        // A one-element array lets the anonymous connection pass the binder back out of its
        // callback.
        AppInstallTrackingServiceBinder[] bound = new AppInstallTrackingServiceBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = (AppInstallTrackingServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(idleUntil(() -> bound[0] != null, 1000));
        // Action 1 arrives only after the bind has connected, yet the next install is still
        // recorded.
        startService(action(intent, 1), AppInstallTrackingService.class);
        assertEquals(1, install(bound[0]).size());
    }

    @Test
    public void referrerFromTheStoreIsTracked() throws Exception {
        AppInstallTrackingServiceBinder binder = startAndBind();
        // A referrer broadcast with no package data still produces one install record.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=family"));
        idleUntil(() -> false, 200);
        assertEquals(1, binder.getInstalls().size());
    }

    @Test
    public void pausedTrackingRecordsNothing() throws Exception {
        AppInstallTrackingServiceBinder binder = startAndBind();
        // Action 0 is sent to the already started service, and afterwards an install records
        // nothing.
        startService(action(new Intent(app, AppInstallTrackingService.class), 0), AppInstallTrackingService.class);
        assertTrue(install(binder).isEmpty());
    }

    @Test
    public void onlyTheRegisteredUserUnregisters() throws Exception {
        AppInstallTrackingService.RegistrationInterface registration = remote(startAndBind());
        // A null app wrapper is refused, so nothing is registered by this call.
        assertFalse("no package, no registration", registration.registerUser(() -> "tracker", null));
        assertTrue(registration.registerUser(() -> "tracker", new IAppWrapper(GAME)));
        // Unregistering under a different user name fails and keeps the registration, which is why
        // the next call can succeed.
        assertFalse(registration.unregisterUser(() -> "somebody", new IAppWrapper(GAME)));
        assertTrue(registration.unregisterUser(() -> "tracker", new IAppWrapper(GAME)));
    }
}
