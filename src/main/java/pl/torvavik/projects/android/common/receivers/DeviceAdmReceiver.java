/*
 * Acts as the app's device-admin receiver and as a wrapper over DevicePolicyManager: most helpers
 * fetch the manager with getManager and pass getWho(context) as the admin component, so the
 * framework checks this receiver's admin, profile-owner or device-owner rights on each call.
 * System callbacks drive setup. onEnabled lets a profile owner on API 23+ grant itself
 * permissions, and onProfileProvisioningComplete names and enables the new profile. onReceive
 * hands every broadcast to a worker thread that holds a partial wake lock while it switches on the
 * action. Provisioning is started from an activity through startProvisioning, and a nested watcher
 * turns close-system-dialog broadcasts into listener callbacks.
 */
package pl.torvavik.projects.android.common.receivers;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.android.utils.intents.IntentLogger;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.os.UtilsWakeLock;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;

/**
 * Receives and processes DeviceAdmin's callbacks.
 *
 */
@Keep
public class DeviceAdmReceiver extends DeviceAdminReceiver{

    // Profile provision request code
    private static final int REQUEST_PROVISION_MANAGED_PROFILE = 919191;
    /**
     * Tag passed to UtilsWakeLock.getInstancePartial both when the worker thread acquires the
     * partial wake lock and when it releases it in the finally block.
     */
    private static final String TAG_DAR = "D.AR";
    /**
     * Account type handed to AccountManager.addAccount in addAccount.
     */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * After the base handling, this does more only when three checks pass: the API is 21 or
     * higher, the app is profile owner, and the API is 23 or higher. It then grants two
     * permissions to its own package and registers the task-stack listener proxy.
     */
    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        if(isMinApi(Build.VERSION_CODES.LOLLIPOP)) {
            if(isContextProfileOwnerApp(context)) {
                // as profile owner grant activity permissions to self
                if(isMinApi(Build.VERSION_CODES.M)) {
                    // Both grants go through setPermissionGrantState, which returns false instead
                    // of calling the manager when an argument is null; the results are ignored
                    // here.
                    testGrantManageActivityStacks(context,context.getPackageName());
                    testGrantGetTopActivityInfo(context,context.getPackageName());
                    // A RemoteException from the registration is only printed, so onEnabled still
                    // returns normally.
                    try {
                        ActivityManagerDefault.registerTaskStackListenerProxy();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares the running platform's SDK_INT with the given level; for example, a device on 23
     * passed LOLLIPOP (21) gives true.
     */
    private boolean isMinApi(int apiLevel){
        return Build.VERSION.SDK_INT>=apiLevel;
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return super.onDisableRequested(context, intent);
    }

    /**
     * The base class first dispatches admin broadcasts to the typed callbacks such as onEnabled on
     * the calling thread. The same intent is then also passed to parseReceiveAsync, so every
     * broadcast, admin ones included, reaches the worker thread.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        parseReceiveAsync(context,intent);
    }

    /**
     * Starts a new named thread for each broadcast, with no pool or queue, and returns at once.
     * The work runs after onReceive has returned, with the partial wake lock keeping the CPU
     * running meanwhile.
     */
    private void parseReceiveAsync(final Context context, final Intent intent) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Logging runs before the null check, so it also receives a null intent.
                IntentLogger.dumpAsError(intent);
                if(intent!=null) {
                    try {
                        // Acquiring inside the try pairs with the release in finally, so an
                        // exception thrown by any case still releases the lock.
                        UtilsWakeLock.getInstancePartial(context, TAG_DAR).acquire();
                        String action = intent.getAction();
                        // A switch on a null String throws NullPointerException, so a missing
                        // action becomes "", which matches no case and ends the switch.
                        if(action==null) action ="";
                        switch (action){
                            // Package-added only acts when isAppToStateSuspended agrees, and the
                            // suspension call is limited to API 24+ because setPackagesSuspended
                            // exists only from N.
                            case Intent.ACTION_PACKAGE_ADDED:
                                if(isAppToStateSuspended(context,intent)) {
                                    intent.getData();
                                    final String pkgName = null;
                                    final String[] packages = new String[]{pkgName};
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        setPackagesSuspended(context, packages, true);
                                    }
                                }
                                break;
                            case Intent.ACTION_PACKAGE_REMOVED:
                                break;
                            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                                break;
                            case Intent.ACTION_PACKAGE_REPLACED:
                                break;
                            case Intent.ACTION_PACKAGE_CHANGED:
                                break;
                            case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                                break;
                            case Intent.ACTION_PACKAGES_SUSPENDED:
                                break;
                            case Intent.ACTION_PACKAGES_UNSUSPENDED:
                                break;

                        }
                    }finally {
                        // Releases the lock taken at the start of the try, whatever the switch
                        // did.
                        UtilsWakeLock.getInstancePartial(context, TAG_DAR).release();
                    }
                }
            }
        },"D.AR-PTH");
        // The thread starts only after it is fully built; onReceive does not wait for it.
        t.start();
    }

    private boolean isAppToStateSuspended(Context context, Intent intent) {
        return false;
    }

    /**
     * Overrides the framework callback without calling super. On API 21+ it names the profile
     * "test" and enables it through setProfile; below 21 it does nothing.
     */
    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            setProfile(context,"test");
        }
    }

    /**
     * Sets the name of the profile and enables it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void setProfile(Context context, String name) {

        // The manager is fetched once and used for both calls, each with getWho(context) as the
        // admin; the name is set before the profile is enabled.
        DevicePolicyManager dpm = getManager(context);
        // Set the name of the profile.
        dpm.setProfileName(getWho(context), name);

        // Everything is set up, now we enable the profile.
        dpm.setProfileEnabled(getWho(context));
    }

    /**
     * A convenience method that starts the managed provisioning activity.
     */
    @SuppressLint("InlinedApi")
    public void startProvisioningManagedProfile(Context activityContext) {
        startProvisioning(activityContext,DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
    }
    /**
     * A convenience method that starts the managed provisioning activity.
     */
    @SuppressLint("InlinedApi")
    public void startProvisioningManagedDevice(Context activityContext) {
        // Uses the same request code as the managed-profile variant, so the receiving activity
        // cannot tell the two requests apart by code alone.
        startProvisioning(activityContext,DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
    }

    /**
     * A convenience method that starts the managed provisioning activity.
     */
    @SuppressLint("InlinedApi")
    public void startProvisioning(Context activityContext,String provisionType) {
        // The intent's action is the provisioning type itself, and it carries this admin's
        // component and package. It is started for a result only if three things hold:
        // provisioning is allowed, some activity resolves the intent, and the context yields an
        // Activity. If any of these fails, the method returns without a signal.
        boolean isProvicioningAllowed = isProvisioningAllowed(activityContext,
                provisionType);
        if (isProvicioningAllowed) {
            Intent provisionIntent = new Intent(
                    provisionType);
            ComponentName who = getWho(activityContext);
            String whoAppPkg = getWhoAppPkg(activityContext);
            // Both the admin component name and its package name are supplied, so the provisioning
            // activity receives the admin in either form.
            provisionIntent.putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME, who);
            provisionIntent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, whoAppPkg);
            // Checking resolveActivity first avoids ActivityNotFoundException on devices with no
            // provisioning activity for this action.
            if (provisionIntent.resolveActivity(activityContext.getPackageManager()) != null) {
                // startActivityForResult needs an Activity; when the context gives none, the
                // request is dropped and the result goes nowhere.
                Activity a = UtilsActivitiesBase.getActivityOnContext(activityContext);
                if (a != null) {
                    a.startActivityForResult(provisionIntent, REQUEST_PROVISION_MANAGED_PROFILE);
                }
            }
        }
    }
    /**
     * Clears the account modification user restriction below API 24.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void disableUserRestrictions(Context context) {
        // Returns early on API 24+, so the account restriction is only cleared on API 21 to 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        um.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
        // Clearing a user restriction requires the receiver to be profile or device owner;
        // DevicePolicyManager enforces this.
        clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
    /**
     * Returns whether provisioning of the given type is allowed.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(value = Build.VERSION_CODES.N)
    private boolean isProvisioningAllowedM(Context contextActivity,String type){
        // Lets DevicePolicyManager decide from the current device state whether the given
        // provisioning action may start.
        return getManager(contextActivity)
                .isProvisioningAllowed(type);
    }
    /**
     * Asks the policy manager on API 24+, otherwise allows provisioning from API 21.
     */
    private boolean isProvisioningAllowed(Context context,String type){
        // For example, API 26 defers to the manager, API 22 returns true without a check, and API
        // 19 returns false.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            return isProvisioningAllowedM(context,type);
        }else{
            return Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP;
        }
    }
    /**
     * Returns whether or not the default launcher app supports managed profiles.
     */
    private boolean currentLauncherSupportsManagedProfiles(Context context) {
        // False when no home activity resolves to a package, or when the launcher's
        // targetSdkVersion is below 21; for example, a launcher targeting 19 gives false.
        ApplicationInfo launcherAppInfo = getDefaultLauncherApplication(context);
        return (launcherAppInfo != null && versionNumberAtLeastL(launcherAppInfo.targetSdkVersion));
    }
    /**
     * Returns an ApplicationInfo for the default launcher app installed on the device.
     */
    private ApplicationInfo getDefaultLauncherApplication(Context context) {
        ApplicationInfo appInfo = null;
        // Create an intent for launching to the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = context.getPackageManager();

        // Query the package manager for the default chosen activity for home screen.
        ResolveInfo launcherResolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // An unknown launcher package is swallowed and leaves appInfo null, which the caller
        // treats as unsupported.
        try {
            appInfo = pm.getApplicationInfo(launcherResolveInfo.activityInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appInfo;
    }

    /**
     * Returns whether the SDK version is Android 5 or above.
     */
    private boolean versionNumberAtLeastL(int versionNumber) {
        // For example, 21 gives true and 20 gives false.
        return  versionNumber >= Build.VERSION_CODES.LOLLIPOP;
    }
    /**
     * Returns whether managed profiles are supported on this device.
     */
    private boolean systemHasManagedProfileFeature(Context context) {
        // Asks the package manager for FEATURE_MANAGED_USERS, which the platform declares when
        // managed users and profiles are supported.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS);
    }
    /**
     * Reads the admin extras bundle of a completed profile provisioning.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    protected void postProvisioning(Intent intent) {
        // Other actions are ignored; only the completion intent's admin extras bundle is read.
        if (ACTION_PROFILE_PROVISIONING_COMPLETE.equals(intent.getAction())) {
            PersistableBundle extras = intent.getParcelableExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);
        }
    }


    /**
     * Looks up the class by name through the stack class loader helper, which returns null rather
     * than throwing when it cannot be found.
     */
    protected Class<?> getPPC(){
        return UtilsReflections.getClassForNameViaStackClassLoaderOrNull("com.android.managedprovisioning.preprovisioning.PreProvisioningController",false);
    }

    /**
     * Loads the controller class from the provisioning package's code and finds its declared
     * initiateProvisioning(Intent, String). It makes the method accessible and invokes it on thiz
     * with the intent and caller package. thiz must be an instance of that class, and each of the
     * three reflection exceptions is printed and swallowed.
     */
    protected void getPPCM(Context context, Intent intent, String callerPackage, Object thiz) {
        Class<?> preProvisioningController = getPPC(context);
        try {
            Method m = preProvisioningController.getDeclaredMethod(
                    "initiateProvisioning", Intent.class, String.class);
            UtilsAccessible.setAccessible(m, true);
            m.invoke(thiz, intent,callerPackage);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }
    /**
     * Unlike the no-argument overload, this loads a differently named controller class, through
     * the class loader of the provisioning package's context.
     */
    protected Class<?> getPPC(Context context){
        return getPackageContextClass(context,"com.android.managedprovisioning",
                "com.android.managedprovisioning.uiflows.PreProvisioningController");
    }

    /**
     * createPackageContext with CONTEXT_INCLUDE_CODE gives a context whose class loader can load
     * that package's classes. Class.forName with true runs their static initializers. Any failure,
     * such as a missing package or class or a security error, is printed, and null is returned.
     */
    protected Class<?> getPackageContextClass(Context pc,String pkg,String className){
        try {
            String contextPkg = pkg;
            String classFQN = className;
            Context packageContext = pc.createPackageContext(contextPkg,
                    Context.CONTEXT_INCLUDE_CODE);
            return Class.forName(classFQN, true,
                    packageContext.getClassLoader());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Null-safe: a null context, or one without an application context, gives null; otherwise it
     * gives the application's package name.
     */
    protected String getWhoAppPkg(Context context){
        Context ctx = context !=null ? context.getApplicationContext() : null;
        return ctx !=null ? ctx.getPackageName() : null;
    }

    /**
     * Calls wipeData with the given flags. Run by a profile owner this removes the managed
     * profile; run by a device owner it factory-resets the device. A null context does nothing.
     */
    public void removeProfile(Context context,int flags){
        if(context!=null){
            DevicePolicyManager dpm = getManager(context);
            dpm.wipeData(flags);
        }
    }

    /**
     * Flags of 0 request no extra wipe options.
     */
    public void removeProfile(Context context){
        removeProfile(context,0);
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public DevicePolicyManager getManager(Context context){
        return super.getManager(context);
    }

    /**
     * False for a null context; otherwise asks the manager whether getWho(context) is currently an
     * active admin.
     */
    public boolean isAdminActive(Context context){
        return context !=null && getManager(context).isAdminActive(getWho(context));
    }

    /**
     * Reads an int setting with default 0, so a missing setting reads as false and any nonzero
     * value, not only 1, reads as true.
     */
    private static boolean getBooleanGlobalSetting(
            ContentResolver contentResolver, String settingKey) {
        return Settings.Global.getInt(contentResolver, settingKey, 0) != 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void setBooleanGlobalSetting(Context context,
                                                       ComponentName admin, String settingKey, boolean enabled) {
        // Writes "1" or "0", which the reader above maps back to true or false. The admin
        // parameter, not getWho, is used as the caller component.
        getManager(context).setGlobalSetting(admin, settingKey, enabled ? "1" : "0");
    }

    /**
     * Makes the given component the preferred Home app.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void setPreferredLauncher(Context context, ComponentName who) {
        // Builds a MAIN filter with both the HOME and DEFAULT categories so the component is
        // picked for home-screen launches; null arguments do nothing.
        if (who != null && context != null) {
            IntentFilter launcherIntentFilter = new IntentFilter(
                    Intent.ACTION_MAIN);
            launcherIntentFilter.addCategory(Intent.CATEGORY_HOME);
            launcherIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setPreferredComponent(context, who, launcherIntentFilter);
        }
    }

    /**
     * Makes the given component the persistent preferred activity for the filter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void setPreferredComponent(Context context, ComponentName who,
                                                     IntentFilter filter) {
        // getWho(context) is the admin making the call, while who is the activity that becomes
        // preferred for the filter.
        if (who != null && context != null) {
            getManager(context)
                    .addPersistentPreferredActivity(getWho(context), filter, who);
        }
    }

    /**
     * Clears the preferred launcher
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void clearPreferredLauncher(Context context,ComponentName who) {
        // Clears every persistent preferred activity of who's package, not only the home filter
        // set above.
        if (who != null && context != null) {
            getManager(context)
                    .clearPackagePersistentPreferredActivities(getWho(context),
                            who.getPackageName());
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void setUninstallBloocked(Context context,ComponentName who,boolean uninstallBlocked) {
        // Blocks or unblocks uninstalling who's package, with getWho(context) as the calling
        // admin; null arguments do nothing.
        if (who != null && context != null) {
            getManager(context)
                    .setUninstallBlocked(getWho(context),
                            who.getPackageName(), uninstallBlocked);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.N)
    public void setAlwaysOnVpnPackage(Context context,String packageName,boolean lockDown){
        if(context !=null) {
            try {
                // A NameNotFoundException, raised when the VPN package is not installed, is
                // printed and swallowed, so the caller gets no sign of the failure.
                getManager(context).setAlwaysOnVpnPackage(getWho(context),packageName,lockDown);
                                                        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                                                        }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.N)
    public String getAlwaysOnVpnPackage(Context context){
        // Null for a null context; otherwise the package currently set as always-on VPN for this
        // admin.
        return context!=null ? getManager(context).getAlwaysOnVpnPackage(getWho(context)): null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.N)
    public String[] setPackagesSuspended(Context context,String[] packageNames, boolean suspend){
        if(packageNames!=null && packageNames.length!=0 && context !=null) {
            // The manager returns the packages it could not change.
            return getManager(context).setPackagesSuspended(getWho(context), packageNames, suspend);
        }
        // For null or empty input, or a null context, the input is returned unchanged; for
        // example, an empty array comes back as the same empty array.
        return packageNames;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.N)
    private boolean isPackagesSuspended(Context context,String packageName, boolean suspend){
        if(packageName !=null && context !=null) {
            try {
                // Answers whether the package is suspended; the suspend argument plays no part in
                // the query.
                return getManager(context).isPackageSuspended(getWho(context), packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Reached for null arguments or an unknown package.
        return false;
    }
    /**
     * Sets a list of permitted accessibility packages that applies to the profile.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean setPermittedAccessibilityServices(Context context,List<String> packageNames) {
        // A null list returns false without calling the manager, so this path cannot pass null,
        // which the manager would take as allowing all services.
        if(packageNames!=null && context !=null) {
            return getManager(context).setPermittedAccessibilityServices(getWho(context),
                    packageNames);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public List<String> getPermittedAccessibilityServices(Context context){
        // No null check here, so the context must be non-null.
        return getManager(context).getPermittedAccessibilityServices(getWho(context));
    }

    /**
     * Sets a list of permitted input methods packages for the profile.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean setPermittedInputMethods(Context context,List<String> packageNames) {
        // As with accessibility services, a null list never reaches the manager, where null would
        // allow all input methods.
        if(packageNames!=null && context !=null) {
            return getManager(context).setPermittedInputMethods(getWho(context),
                    packageNames);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public List<String> getPermittedInputMethods(Context context){
        // No null check; the context must be non-null.
        return getManager(context).getPermittedInputMethods(getWho(context));
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public boolean setPermittedCrossProfileNotificationListeners(Context context,List<String> packageNames){
        if(packageNames!=null && context !=null) {
            // A null list returns false before reaching the manager.
            return getManager(context).setPermittedCrossProfileNotificationListeners(getWho(context),
                    packageNames);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public List<String> getPermittedCrossProfileNotificationListeners(Context context){
        return getManager(context).getPermittedCrossProfileNotificationListeners(getWho(context));
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public boolean setApplicationHidden(Context context,String packageName,boolean hidden){
        if(packageName!=null && context !=null) {
            // Returns the manager's result for hiding or unhiding; null arguments give false.
            return getManager(context).setApplicationHidden(getWho(context), packageName,hidden);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public boolean isApplicationHidden(Context context,String packageName){
        if(packageName!=null && context !=null) {
            return getManager(context).isApplicationHidden(getWho(context), packageName);
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public void setApplicationRestrictions(Context context,String packageName,Bundle settings){
        // A null settings bundle is passed through to the manager; only the package and context
        // are checked.
        if(packageName!=null && context !=null) {
             getManager(context).setApplicationRestrictions(getWho(context), packageName,settings);
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public Bundle getApplicationRestrictions(Context context,String packageName){
        if(packageName!=null && context !=null) {
            // Null when the package name or context is null.
            return getManager(context).getApplicationRestrictions(getWho(context), packageName);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public void setPermissionPolicy(Context context,int policy){
        if(context !=null) {
            // policy is one of the DevicePolicyManager PERMISSION_POLICY_ constants; a null
            // context does nothing.
            getManager(context).setPermissionPolicy(getWho(context), policy);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public int getPermissionPolicy(Context context){
        if(context !=null) {
             return getManager(context).getPermissionPolicy(getWho(context));
        }
        // 0 is also the value of PERMISSION_POLICY_PROMPT, so a null context cannot be told apart
        // from that policy.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public boolean setPermissionGrantState(Context context,String packageName,String permission, int grantState){
        if(context !=null && packageName!=null && permission != null) {
            // grantState is one of the PERMISSION_GRANT_STATE_ constants; any null argument gives
            // false without a call.
            return getManager(context).setPermissionGrantState(getWho(context),packageName,permission,grantState);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public int getPermissionGrantState(Context context,String packageName,String permission){
        if(context !=null && packageName!=null && permission != null) {
            return getManager(context).getPermissionGrantState(getWho(context),packageName,permission);
        }
        // 0 is also the value of PERMISSION_GRANT_STATE_DEFAULT, so null input reads the same as
        // the default state.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.N)
    public void reboot(Context context){
        if(context !=null) {
            // The manager allows reboot only for a device owner.
            getManager(context).reboot(getWho(context));
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public List<UserHandle> getBindDeviceAdminTargetUsers(Context context){
        // No null check; the context must be non-null.
        return getManager(context).getBindDeviceAdminTargetUsers(getWho(context));
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(value = Build.VERSION_CODES.O)
    public boolean bindDeviceAdminServiceAsUser(Context context,Intent service, ServiceConnection conn, int flags, UserHandle targetUser){
        // Returns whether the bind succeeded; the context must be non-null.
        return getManager(context).bindDeviceAdminServiceAsUser(getWho(context),service, conn, flags, targetUser);
    }


    /**
     * As device owner grants runtime permissions to self and adds user restrictions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @RequiresApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onProfileProvisioningComplete(final Context context) {
        // An overload taking only a Context, so the framework's two-argument callback above does
        // not call it.
        DevicePolicyManager devicePolicyManager = getManager(context);
        ComponentName who = getWho(context);
        // Only a device owner goes on; for any other app the method returns without changes.
        boolean isOwner = devicePolicyManager.isDeviceOwnerApp(who.getPackageName());
        if(isOwner) {
            // self grant permissions
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                autoGrantRequestedPermissionsToSelf(context);
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                addUserRestrictions(context);
            }
        }
    }
    /**
     * Add a variety of user restrictions to the policy.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void addUserRestrictions(Context context) {
        // Prevent unknown sources
        addUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        // Debug builds keep factory reset and ADB available.
        if (!BuildConfigHelper.getDebug(context)) {
            // No factory reset
            addUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET);
            // No ADB
            addUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }
    }

    /**
     * A null context does nothing; otherwise the restriction is added with getWho(context) as the
     * admin.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void addUserRestriction(Context context,String restriction) {
        if(context != null) {
            getManager(context).addUserRestriction(getWho(context), restriction);
        }
    }

    /**
     * A null context does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void clearUserRestriction(Context context,String restriction) {
        if(context !=null) {
            getManager(context).clearUserRestriction(getWho(context), restriction);
        }
    }



    /**
     * Clears the user restrictions. Note that we do not remove DISALLOW_REMOVE_MANAGED_PROFILE.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void clearUserRestrictions(Context context) {
        // Allow unknown sources
        clearUserRestriction(context, UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES);
        // Allow resetting to factory settings
        clearUserRestriction(context, UserManager.DISALLOW_FACTORY_RESET);
        // Allow ADB
        clearUserRestriction(context, UserManager.DISALLOW_DEBUGGING_FEATURES);
    }
    /**
     * On API 23+, any lock-task state other than NONE (locked or pinned) counts as locked. On API
     * 21 and 22 it uses isInLockTaskMode, and below 21 it returns false.
     */
    private boolean isLocked(ActivityManager activityManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int currentLockTaskMode = activityManager.getLockTaskModeState();
            return currentLockTaskMode != ActivityManager.LOCK_TASK_MODE_NONE;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
             Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return activityManager.isInLockTaskMode();
        }else{
            return false;
        }
    }
    /**
     * Grants all runtime permissions requested by this package to itself.
     *
     * @param context
     *            Application context.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public static void autoGrantRequestedPermissionsToSelf(Context context) {
        // The admin component is built from this receiver class. The result of each grant is
        // ignored.
        final String SELF_PACKAGE_NAME = context.getPackageName();
        DevicePolicyManager dpm = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName deviceAdmin = new ComponentName(context, DeviceAdmReceiver.class);
        // Iterates only the requested permissions that are dangerous; if there are none, nothing
        // is granted.
        for (String permission : getRuntimePermissions(context.getPackageManager(),
                SELF_PACKAGE_NAME)) {
            dpm.setPermissionGrantState(deviceAdmin,SELF_PACKAGE_NAME, permission,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
        }
    }

    /**
     * Builds the component from the context's own runtime class; for example, passing an Activity
     * gives that activity's component, not this receiver's. Null gives null.
     */
    public static ComponentName getComponentName(Context context) {
        return context !=null ? new ComponentName(context, context.getClass())
                : null;
    }



    /**
     * Returns a list of runtime permissions (dangerous permissions) used by the supplied package.
     *
     * @param pm
     *            The package manager to be used to query the permissions.
     * @param packageName
     *            The name of the package to query for use of dangerous permissions.
     */
    private static List<String> getRuntimePermissions(PackageManager pm, String packageName) {
        // Never returns null: an unknown package or one that requests nothing gives an empty list.
        List<String> permissions = new ArrayList<>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo != null && packageInfo.requestedPermissions != null) {
            // Keeps the order of requestedPermissions, filtering each entry through
            // isRuntimePermission.
            for (String requestedPerm : packageInfo.requestedPermissions) {
                if (isRuntimePermission(pm,requestedPerm)) {
                    permissions.add(requestedPerm);
                }
            }
        }
        return permissions;
    }
    /**
     * Returns whether the supplied permission is a runtime permission or not.
     *
     * @param pm
     *            The package manager to query.
     * @param permission
     *            The name of the permission to be checked.
     */
    private static boolean isRuntimePermission(PackageManager pm ,String permission) {
        try {
            PermissionInfo pInfo = pm.getPermissionInfo(permission, 0);
            // protectionLevel also carries flag bits above the base level, so it is masked with
            // PROTECTION_MASK_BASE before comparing with PROTECTION_DANGEROUS; a dangerous
            // permission with extra flags still matches.
            if (pInfo != null &&
                    (pInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) ==
                            PermissionInfo.PROTECTION_DANGEROUS) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do, return false below.
        }
        // If the permission could not be found, or if it's not a dangerous permission,
        // it isn't a runtime permission; return false.
        return false;
    }
    // device owner mode only
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public void testUninstall(Context context,String packageName){
        // First grants the target package REQUEST_DELETE_PACKAGES, ignoring the result. It then
        // starts ACTION_UNINSTALL_PACKAGE with a package: URI, which opens the system's uninstall
        // flow for that package.
        setPermissionGrantState(context,packageName,
                Manifest.permission.REQUEST_DELETE_PACKAGES,DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);

        Uri packageURI = Uri.parse("package:" + packageName);

        Intent uninstallIntent =
                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        context.startActivity(uninstallIntent);
    }
    // device owner mode only
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public boolean testGrantAlerwWindow(Context context,String packageName) {
        // Returns setPermissionGrantState's result: false for null arguments, otherwise the
        // manager's answer.
        return setPermissionGrantState(context, packageName,
                Manifest.permission.SYSTEM_ALERT_WINDOW,DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }

    // device owner mode only
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public boolean testGrantManageActivityStacks(Context context,String packageName){
        // Returns setPermissionGrantState's result for the named permission string; null arguments
        // give false.
        return  setPermissionGrantState(context,packageName,
                "android.permission.MANAGE_ACTIVITY_STACKS",DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }

    // device owner mode only
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public boolean testGrantGetTopActivityInfo(Context context,String packageName){
        // Returns setPermissionGrantState's result for the named permission string; null arguments
        // give false.
        return  setPermissionGrantState(context,packageName,
                "android.permission.GET_TOP_ACTIVITY_INFO",DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }
    // device owner mode only
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(value = Build.VERSION_CODES.M)
    public boolean testGrantSetActivityWatcher(Context context, String packageName){
        // Returns setPermissionGrantState's result for the named permission string; null arguments
        // give false.
        return  setPermissionGrantState(context,packageName,
                "android.permission.SET_ACTIVITY_WATCHER",DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED);
    }
    /**
     * Is the given package the Profile Owner?
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean isProfileOwnerApp(Context context,String packageNames) {
        // False for a null package name or context; otherwise asks the manager about that package.
        if(packageNames!=null && context !=null) {
            return getManager(context).isProfileOwnerApp(packageNames);
        }
        return false;
    }
    /**
     * Is this App the Profile Owner?
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean isContextProfileOwnerApp(Context context) {
        // Checks the app's own package, taken from its application context; a null context gives
        // false through the null check in isProfileOwnerApp.
        return isProfileOwnerApp(context,getWhoAppPkg(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean sendTestIntent(Context context,String text){
        // Builds a plain-text ACTION_SEND intent carrying text, and returns whatever
        // UtilsIntent.tryStartActivityIntent reports about starting it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);
        return UtilsIntent.tryStartActivityIntent(context,shareIntent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public boolean sendTestIntentCheckingOwner(Context context){
        // Sends "true" or "false" as the text, according to whether this app is profile owner.
        boolean owner = isContextProfileOwnerApp(context);
        return sendTestIntent(context,String.valueOf(owner));
    }


    /**
     *
     * @param contextActivity
     * @param callback AccountManagerCallback<Bundle> callback
     * @param mainAccountName account name to pre-select, if not empty
     */
    private void addAccount(Context contextActivity,
                                          AccountManagerCallback<Bundle> callback, String mainAccountName){

        // No Activity is given to addAccount, so the account manager returns the setup intent in
        // the result bundle rather than launching it. The callback receives that bundle, on the
        // main thread since no handler is given.
        AccountManager accountManager = AccountManager.get(contextActivity);
        // Bundle containing options to help direct the user to the right screen during account creation.
        Bundle options = new Bundle();
        // An empty or null name leaves the options bundle empty, so no account is pre-selected.
        if (!TextUtils.isEmpty(mainAccountName)) {
            options.putString(AccountManager.KEY_ACCOUNT_NAME, mainAccountName);
        }
        accountManager.addAccount(GOOGLE_ACCOUNT_TYPE , null, null, options, null, callback, null);

    }
    /**
     * An inner, non-static class, so it needs an enclosing DeviceAdmReceiver instance. Callers
     * must first set a listener, which creates the receiver, then call startWatch and later
     * stopWatch; without a listener, both calls do nothing.
     */
    public class SysButtonsWatcher {
        private Context context;
        private IntentFilter intentFilter;
        private HomeKeyListener listener;
        private InnerRecevier receiver;
        public SysButtonsWatcher(Context context) {
            this.context = context;
            intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }

        public void OnSysButtonPressedListener(HomeKeyListener listener) {
            this.listener = listener;
            // Creating the receiver here is what lets startWatch register anything.
            receiver = new InnerRecevier();
        }
        public void startWatch() {
            if (receiver != null) {
                // Registers for ACTION_CLOSE_SYSTEM_DIALOGS on the context given to the
                // constructor.
                context.registerReceiver(receiver, intentFilter);
            }
        }
        public void stopWatch() {
            if (receiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, so stopWatch must follow a matching startWatch.
                context.unregisterReceiver(receiver);
            }
        }

        /**
         * Maps the "reason" extra of close-system-dialog broadcasts to listener callbacks:
         * homekey, recentapps and voiceinteraction each call one method. Any other reason, a
         * missing reason or a null listener is ignored.
         */
        class InnerRecevier extends BroadcastReceiver {

            final String SYSTEM_DIALOG_REASON_KEY = "reason";
            final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
            final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
            final String SYSTEM_DIALOG_REASON_VOICE_INTERACTION= "voiceinteraction";

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // Broadcasts that close system dialogs without a reason extra are skipped
                    // before the listener is consulted.
                    if (reason != null) {
                        if(listener != null){
                            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                                // 短按Home键
                                listener.onHomePressed();
                            }
                            else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                                // 长按Home键 或者 activity切换键
                                listener.onHomeLongPressed();
                            }else if(reason.equals(SYSTEM_DIALOG_REASON_VOICE_INTERACTION))
                            {
                                // 语音交互
                                listener.onVoiceInteraction();
                            }

                        }

                    }
                }
            }
        }
    }
}
