/*
 * Builds ComponentName values for fixed package and activity class pairs, and for activities with
 * a fixed class name inside a caller-supplied package. Every method delegates to
 * getComponentNameFullOrNull, so a null result means the check on the package or class string
 * failed. @Keep guards the class and each method from removal or renaming when code shrinking
 * runs.
 */
package pl.torvavik.os.android.activities;

import android.content.ComponentName;
import android.support.annotation.Keep;

import pl.torvavik.os.android.web.activities.QueWebViewActivity;

/**
 * Narzędzia componentName
 *
 */
@Keep
public class UtilsComponentName extends UtilsComponentNameBase {

    @Keep
    public static ComponentName getGrantPermissionActivityComponent() {
        return getComponentNameFullOrNull("com.android.packageinstaller","com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
    }

    @Keep
    public static ComponentName getVendingComponent() {
        return getComponentNameFullOrNull("com.android.vending","com.google.android.finsky.activities.MainActivity");
    }

    @Keep
    public static ComponentName getVendingInlineApDetailsDialogComponent() {
        return getComponentNameFullOrNull("com.android.vending","com.google.android.finsky.activities.InlineAppDetailsDialog");
    }

    @Keep
    public static ComponentName getVendingAppsPermissionsActivityComponent() {
        return getComponentNameFullOrNull("com.android.vending","com.google.android.finsky.activities.AppsPermissionsActivity");
    }

    @Keep
    public static ComponentName getVendingUnauthenticatedActivityComponent() {
        return getComponentNameFullOrNull("com.android.vending","com.google.android.finsky.unauthenticated.UnauthenticatedMainActivity");
    }

    @Keep
    public static ComponentName getPackageAdActivityComponent(String packageName) {
        return getComponentNameFullOrNull(packageName,"com.google.android.gms.ads.AdActivity");
    }

    @Keep
    public static ComponentName getPackageQueWebActivityActivityComponent(String packageName) {
        return getComponentNameFullOrNull(packageName, QueWebViewActivity.class.getName());
    }
}
