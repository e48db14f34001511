/*
 * Starts and stops the app's receivers through ReceiverManager, switches single manifest
 * components between enabled and disabled through PackageManager, reads their enabled state,
 * collects component names for classes, and launches activities by explicit component name. start
 * registers receivers before enabling them with the given settings. stop disables them before they
 * are unregistered. The component-state methods, whether given a class, a class name or a
 * ComponentName, all end in changeComponentState, which logs the change with a stack trace and
 * then writes the setting. Each receiver step works on a new ReceiverManager built on the given
 * context.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.receivers.ReceiverManager;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsComponentName;
import pl.torvavik.os.android.activities.UtilsComponentNameBase;
import pl.torvavik.os.settings.ISettings;

public class Components {

    private static final String TAG_CMP = "CMP";

    private static BaseLogger getLogger(){
        return BaseLogger.get();
    }

    /**
     * Passed to StackTraceInfo.getLogTrace when logChangingState builds the trace that goes into
     * the state-change log line.
     */
    protected static boolean isStrictDebugEnabled(){
        return getLogger().isStrictDebugEnabled();
    }

    /*
        start components
     */
    public static void start(Context context, ISettings settings) {
        // Receivers are registered first and only then enabled according to the settings; stop
        // runs the steps in the reverse order.
        registerAllComponents(context, settings);
        enableAllComponents(context, settings);
    }
    /*
        stop, disable and unregister components
     */
    public static void stop(Context context) {
        // Mirrors start in reverse: receivers are disabled before they are unregistered.
        stopAllComponents(context);
        disableAllComponents(context);
        unregisterAllComponents(context);
    }

    public static void enableAllComponents(Context context, ISettings settings) {
        new ReceiverManager(context).enableReceivers(settings);
    }

    public static void disableAllComponents(Context context) {

        new ReceiverManager(context).disableReceivers();


        // Disabling here also unregisters every receiver, so a caller of this method alone gets
        // both steps.
        new ReceiverManager(context).unregisterAllReceivers();
    }

    public static void stopAllComponents(Context context) {
    }


    public static void registerAllComponents(Context context, ISettings settings) {
        new ReceiverManager(context).registerAllReceivers();
    }

    private static void unregisterAllComponents(Context context) {
        new ReceiverManager(context).unregisterAllReceivers();
    }

    /**
     * enable component programmatically in place
     * @param context the current context
     * @param componentClass class of the component
     * @return true if the state was changed
     */
    public static boolean enableContextComponent(Context context, Class<?> componentClass) throws IllegalArgumentException{
        // The class becomes its name and is paired with the context's own package name by
        // ComponentName, so only components of this app can be reached this way.
        return changeContextComponentState(context, UtilsClassesBase.getName(componentClass),true);
    }

    public static boolean enableContextComponent(Context context, String componentClassName) throws IllegalArgumentException{
        // The name must be the fully qualified class name as declared in the manifest, because it
        // is paired with the context's package name as given.
        return changeContextComponentState(context, componentClassName,true);
    }

    public static boolean disableContextComponent(Context context,Class<?> componentClass){
        return changeContextComponentState(context, UtilsClassesBase.getName(componentClass),false);
    }

    public static boolean disableContextComponent(Context context,String componentClassName){
        return changeContextComponentState(context, componentClassName,false);
    }

    /**
     * changes component state in context as one of enabled or disabled
     * @param context context to get packaga manager
     * @param componentClassName name class
     * @param enable set as enabled if true
     * @return true if the state was changed
     */
    public static boolean changeContextComponentState(Context context, String componentClassName, boolean enable)throws IllegalArgumentException{
        // A null context yields a null ComponentName, which changeComponentState treats as nothing
        // to change and answers false.
        ComponentName cName = (context != null) ? new ComponentName(context, componentClassName) : null;
        return changeComponentState(context,cName,enable);
    }

    public static boolean changeComponentState(Context context, ComponentName componentName, boolean enable)throws IllegalArgumentException{
        // Defaults killActivity to false, so the PackageManager call receives DONT_KILL_APP.
        return changeComponentState(context, componentName, enable,false);
    }

    public static boolean changeComponentState(Context context, ComponentName componentName, boolean enable,boolean killActivity)throws IllegalArgumentException{
        boolean action = false;
        // Example: enable=true gives COMPONENT_ENABLED_STATE_ENABLED and enable=false gives
        // COMPONENT_ENABLED_STATE_DISABLED; no path here leads back to the DEFAULT state, so a
        // component changed here keeps an explicit setting.
        int code = (enable)?  PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // The change is logged before the null checks, so a call that ends up writing nothing
        // still leaves a log line.
        logChangingState(componentName,code,killActivity);
        PackageManager packageManager = UtilsPackages.getContextPackageManagerOrNull(context);
        // The result is true whenever the setting was written, even if the component already had
        // that state; it is false only when the component name or the package manager is missing.
        if(UtilsObjects.nonNull(componentName) && UtilsObjects.nonNull(packageManager)) {
            // A flag value of 0 instead of DONT_KILL_APP lets the system kill the app's process to
            // apply the change, which is what killActivity requests.
            packageManager.setComponentEnabledSetting(componentName,
                    code,
                    (killActivity) ? 0x00000000 : PackageManager.DONT_KILL_APP);
            action = true;
        }
        return action;
    }

    private static void logChangingState(ComponentName componentName, int code, boolean killActivity) {
        boolean strict = isStrictDebugEnabled();
        String trace = StackTraceInfo.getLogTrace(strict);
        // Builds the log label from the state code and the kill flag; for example enable=false
        // with killActivity=true gives "[DISABLED/KILL]".
        String codeStr =  (code == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)?
                (killActivity)?"[ENABLED/KILL]":
                "[ENABLED/DONT KILL]":
                (code == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)?
                (killActivity)?"[DISABLED/KILL]":
                "[DISABLED/DONT KILL]":
                (killActivity)?
                "[UNKNOWN/KILL]":
                "[UNKNOWN/DONT KILL]";

        getLogger().debug(TAG_CMP,"changing component {} state to {} from {} ",
                UtilsComponentNameBase.componentNameToShortOrNull(componentName),codeStr,trace);
    }

    public static boolean isContextComponentEnabled(Context context,Class klazz){
        return isComponentEnabled(context, UtilsClassesBase.getName(klazz));
    }

    public static boolean isComponentEnabled(Context context,String className) {
        ComponentName cmp = UtilsComponentNameBase.
                getContextComponentNameFullOrNull(context,
                        className);
        return isComponentEnabled(context,cmp);
    }

    public static boolean isComponentEnabled(Context context,ComponentName componentName) {
        int enabledState = UtilsPackages.
                getComponentEnabledSetting(context,componentName);

        // Only an explicit ENABLED setting counts; any other value, including
        // COMPONENT_ENABLED_STATE_DEFAULT, gives false.
        return (enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static List<ComponentName> createSkipComponents(Context context, Class... classesInPackage) {

        // The list is an anonymous ArrayList subclass filled in its instance initializer. It keeps
        // the given order of the classes and skips any class whose name resolves to no component.
        // Passing no classes gives an empty list.
        return new ArrayList<ComponentName>() {{

            for (Class klazz : classesInPackage) {

                ComponentName dm = UtilsComponentName.
                        getContextComponentNameFullOrNull(context,
                                klazz.getName());

                if (dm != null) {

                    // this componentProps shouldn't be changed by settings
                    add(dm);
                }
            }
        }};
    }

    public static boolean startActivityComponent(Context context, String pkgName, String className, String action, Bundle bundle, boolean excludeRecents) {
        // Unlike the context-based helpers above, the package is given explicitly, so activities
        // of other packages can be named.
        ComponentName cName = new ComponentName(pkgName, className);
        return startActivityComponent(context, cName, action, bundle, excludeRecents);
    }

    public static boolean startActivityComponent(Context context, ComponentName componentName, String action, Bundle bundle, boolean excludeRecents) {
        // Starts true and is cleared on a null context or a caught failure, so true means
        // startActivity returned without throwing.
        boolean result = true;
        try {
            if(context!=null) {
                // Tests the context's runtime class, so any Activity subclass counts as an
                // activity context.
                boolean isActivity = Activity.class.isAssignableFrom(context.getClass());
                Intent intent = UtilsIntentsBase.newIntent(componentName, bundle);
                if (excludeRecents)
                    UtilsIntentsBase.addExcludeRecent(intent);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, such as a service or the application context.
                if (!isActivity)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UtilsIntentsBase.setActionNonNull(intent, action);
                getLogger().debugTagArg0(":startActivityComponent() next({}/time({})", TAG_CMP, UtilsComponentNameBase.componentNameToShortOrNull(componentName), action);
                context.startActivity(intent);
            } else {
                result=false;
            }
        } catch (ActivityNotFoundException | IllegalStateException ignored) {
            // Only a missing target activity or an IllegalStateException becomes false; any other
            // exception from startActivity, such as a SecurityException, reaches the caller.
            result=false;
        }
        return result;

    }
}
