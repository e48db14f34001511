/*
 * Tests ServicesState's binder gate over services. The tests bind the service in process and fake
 * the calling uid with ShadowBinder. A caller whose uid maps to an allowed package can read and
 * change IrunService's enabled state, and other callers are refused. The result is checked both
 * through the binder and directly in the PackageManager.
 */
package family;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import pl.torvavik.os.android.google.irun.IrunService;
import pl.torvavik.projects.android.common.services.ServicesState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServicesState lets a rotator app of the family switch this app's services on and off
 * through its binder (as UtilsServices.changeServiceStateIPC's connection does); other callers are refused.
 */
public class ServicesStateTest extends FamilyStart {

    /**
     * An arbitrary uid; each test maps it to package names before faking it as the caller.
     */
    private static final int ROTATOR_UID = 10_777;

    private ServicesState.IServiceState bind() {
        ServicesState service = Robolectric.buildService(ServicesState.class).create().get();
        IBinder binder = service.onBind(new Intent(app, ServicesState.class));
        // In process, the binder's local interface is returned, so calls run directly and see the
        // uid set through ShadowBinder.
        return ServicesState.Stub.asInterface(binder);
    }

    private int state() {
        // Reads the setting from PackageManager itself, independent of what the service reports.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, IrunService.class));
    }

    @Test
    public void rotatorAppSwitchesAServiceOnAndOff() throws Exception {
        shadowOf(app.getPackageManager()).setPackagesForUid(ROTATOR_UID, "fun.rotator.v1");
        ShadowBinder.setCallingUid(ROTATOR_UID);
        try {
            ServicesState.IServiceState state = bind();
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state.getServiceState(IrunService.class.getName()));
            // The assertions show that 1 maps to COMPONENT_ENABLED_STATE_ENABLED and 0 to
            // COMPONENT_ENABLED_STATE_DISABLED.
            assertTrue(state.setServiceState(IrunService.class.getName(), 1));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state());
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state.getServiceState(IrunService.class.getName()));
            state.setServiceState(IrunService.class.getName(), 0);
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state());
        } finally {
            // Clears the faked calling uid so it does not leak into other tests.
            ShadowBinder.reset();
        }
    }

    @Test
    public void callerOutsideTheAllowListIsRefused() throws Exception {
        // Neither name is accepted, so the call returns false and the component keeps its default
        // setting.
        shadowOf(app.getPackageManager()).setPackagesForUid(ROTATOR_UID, "fun.rotator.v1.fake", "com.other");
        ShadowBinder.setCallingUid(ROTATOR_UID);
        try {
            ServicesState.IServiceState state = bind();
            assertFalse(state.setServiceState(IrunService.class.getName(), 1));
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state());
        } finally {
            ShadowBinder.reset();
        }
    }
}
