package family;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.projects.android.common.receivers.DeviceAdmReceiver;
import pl.torvavik.projects.android.common.services.app.ServiceAppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's manifest receivers and its start service, reached as Android reaches them:
 * a broadcast goes to the enabled receivers whose manifest filters match it (each made anew and
 * handed the app's context). DeviceAdmReceiver takes the device-admin and package broadcasts and
 * grants nothing while this app is not the profile owner; the boot-complete receiver, which
 * SmsFree keeps disabled, tells the app it was woken by the boot once enabled; SmsFree's own
 * ServiceAppStart is disabled too, while its start starts the isch app's.
 */
public class DeviceReceiversTest extends FamilyStart {

    private static final ComponentName ADMIN = new ComponentName("software.devcode.smsfree.v1", DeviceAdmReceiver.class.getName());

    /** The receivers of this app the broadcast reaches; each gets it. */
    private List<String> deliver(Intent intent) throws Exception {
        List<String> reached = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (!app.getPackageName().equals(info.activityInfo.packageName)) continue;
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (app.getPackageManager().getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) continue;
            BroadcastReceiver receiver = (BroadcastReceiver) app.getClassLoader().loadClass(info.activityInfo.name).getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
            reached.add(info.activityInfo.name);
        }
        idleUntil(() -> false, 300);
        return reached;
    }

    private int grant(String permission) {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.getPermissionGrantState(ADMIN, app.getPackageName(), permission);
    }

    @Test
    public void adminEnabledReachesTheReceiverWhichGrantsNothingWhenNotProfileOwner() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(ADMIN);
        assertEquals("[" + ADMIN.getClassName() + "]", deliver(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(ADMIN)).toString());
        // made profile owner only afterwards, to read the grants
        shadowOf(dpm).setProfileOwner(ADMIN);
        assertEquals(DevicePolicyManager.PERMISSION_GRANT_STATE_DEFAULT, grant("android.permission.MANAGE_ACTIVITY_STACKS"));
    }

    @Test
    public void packageBroadcastsReachTheAdminReceiverAndOthersNone() throws Exception {
        assertEquals("[" + ADMIN.getClassName() + "]",
                deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:fun.rotator.v1"))).toString());
        assertEquals("[]", deliver(new Intent(Intent.ACTION_SCREEN_ON)).toString());
    }

    @Test
    public void enabledBootReceiverWakesTheApp() throws Exception {
        ComponentName boot = new ComponentName(app, BaseInstrumentedApp.AppBootCompleteReceiver.class);
        app.getPackageManager().setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        assertEquals("[" + boot.getClassName() + "]", deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(app, "_wasWakedUpByBootComplete"));
    }

    @Test
    public void bootCompletedReachesNoReceiverWhileSmsFreeKeepsItDisabled() throws Exception {
        ComponentName boot = new ComponentName(app, BaseInstrumentedApp.AppBootCompleteReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        assertEquals("[]", deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)).toString());
    }

    @Test
    public void startStartsTheIschAppsStartServiceAndDisablesItsOwn() throws Exception {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ServiceAppStart.class)));
        List<String> started = new ArrayList<>();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) started.add(s.getComponent().flattenToShortString());
        assertTrue(started.toString(), started.contains("services.devcode.v1b/" + ServiceAppStart.class.getName()));
    }
}
