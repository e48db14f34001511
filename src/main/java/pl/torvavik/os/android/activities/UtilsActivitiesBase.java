/*
 * Static Android helpers. They find the Activity behind a Context by unwrapping ContextWrapper
 * layers, and they read window decor views. They read the activity table of ActivityThread through
 * reflection. They build a permission-request intent aimed at the permission controller package.
 * They read the app's signing certificates and resolve launcher, home and settings activities. The
 * foreground-detection methods share one path: getTopTaskComponentName asks getTaskInfoAt for task
 * 0, and getTaskInfoAt asks getRunningTasks. The post* variants schedule the matching synchronous
 * do* or on* method on a Handler after a delay, so the check runs on that Handler's looper thread
 * and not on the caller's thread. The class holds no mutable state beyond its constants; the
 * synchronized methods lock on the class object.
 */
package pl.torvavik.os.android.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.RequiresPermission;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.cert.X509Certificate;

import pl.torvavik.base.android.activities.IOnRequestResultCallback;
import pl.torvavik.base.android.activities.IResultCallback;
import pl.torvavik.base.android.activities.ISessionActivity;
import pl.torvavik.base.android.activities.ResultCallbackActivity;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.providers.location.UtilsLocation;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.android.utils.views.UtilsViewsBase;
import pl.torvavik.base.common.annotations.Async;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.crypto.principal.PrincipalParser;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsComponentCompare;

/**
 * Holder of static utilities; only the private getAssociatedActivity is an instance method, and
 * nothing in the class needs an instance.
 */
@Keep
public class UtilsActivitiesBase {

    /**
     * Log tag used by doOnForegroundChange; the other debug calls in this class pass the literal
     * tags "A" and "CC" instead.
     */
    private static final String U_AB_TAG = "U.AB";

    /**
     * Request code handed to startActivityForResult by requestPermissionNoCallback, so the
     * launching activity sees this value in onActivityResult for the permission screen's result.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 12345;
    public static final String PKG_com_android_vending = "com.android.vending";
    public static final String PKG_com_android_packageinstaller = "com.android.packageinstaller";

    /**
     * These three strings are used as field names on ActivityThread's activity records by
     * getCurrentActivityThreadActivityByState; each must equal the name of a boolean field there,
     * or getDeclaredField throws and the lookup ends in a RuntimeException.
     */
    public static final String ACTIVITY_STATE_STOPPED = "stopped";
    public static final String ACTIVITY_STATE_PAUSED = "paused";
    public static final String ACTIVITY_STATE_RUNNING = "running";

    /**
     * The container's context is preferred over the inflater's because the container is the parent
     * the view will attach to; with both null there is no context to return, so the method throws
     * instead of returning null.
     */
    public static Context tryGetContext(LayoutInflater inflater, ViewGroup container) throws IllegalStateException {
        if (container != null) {
            return container.getContext();
        } else if (inflater != null) {
            return inflater.getContext();
        } else {

            throw new IllegalStateException("Cant get Context in fragment onCreateView ");
        }
    }

    /**
     * Only android.app.Fragment instances pass; a null argument gives false because
     * Class.isInstance(null) is false.
     */
    private static <F> boolean isValidFragment(F mainObj) {
        return Fragment.class.isInstance(mainObj);
    }

    /**
     * Throws the checked InstantiationException when the decor's root view is null, so callers
     * must handle that exception even on the normal path.
     */
    private static View getRootViewOnActivity(Activity activity) throws InstantiationException {
        View rootView = activity.getWindow().getDecorView().getRootView();
        if (rootView == null) {
            throw new InstantiationException("Can't find view on activity - inflate view first");
        }
        return rootView;
    }

    private static Activity getPrefrenceFragmentActivity(PreferenceFragment activity) {
        return activity.getActivity();
    }

    /**
     * Only a non-empty Vector yields a type: the superclass of its first element's runtime class.
     * For example, a Vector whose first element is an ArrayList yields AbstractList. Any other
     * object, or an empty Vector, gives null.
     */
    @Nullable
    private static <T> Type getObjectParametrizedType(@NonNull T object) {
        Type type = null;
        Class<?> cc = object.getClass();
        if (Vector.class.isAssignableFrom(cc)) {
            Vector<?> vectorObj = (Vector<?>) object;
            if (vectorObj.size() > 0) {
                Class<?> elementClass = vectorObj.get(0).getClass();
                type = elementClass.getSuperclass();
            }
        }

        return type;
    }


    /**
     * Returns an activity only when the root view's context is itself an Activity; a view inflated
     * with a ContextThemeWrapper around an activity gives null here, because unlike
     * getActivityOnContext no wrapper layers are peeled off.
     */
    @Nullable
    public static android.app.Activity tryGetActivityOnView(@NonNull View view) {
        android.app.Activity activity = null;
        View peekRootView = view.getRootView();
        if (peekRootView != null) {
            Context context = peekRootView.getContext();
            if (context != null) {
                if (android.app.Activity.class.isAssignableFrom(context.getClass())) {
                    activity = (android.app.Activity) context;
                }
            }
        }
        return activity;
    }

    /**
     * Walks the wrapper chain one base context at a time until a context of the requested class is
     * found or the chain ends. For example, a ContextThemeWrapper around an Activity, with
     * Activity.class requested, fails the first test, is a ContextWrapper, and its base Activity
     * is returned on the second pass. A context that is neither a match nor a wrapper ends the
     * walk with null, as does a null argument. The unchecked cast is guarded by the
     * isAssignableFrom test.
     */
    @Nullable
    public static <A> A unwrapAs(Context context, @NonNull Class<A> unwrapForClass) {
        @Nullable A activity = null;
        @Nullable Context prevC = context;
        while (activity == null && prevC != null) {
            Class<?> ctx = prevC.getClass();
            boolean assignable = unwrapForClass.isAssignableFrom(ctx);
            if (assignable) {
                activity = (A) prevC;
            } else if (ContextWrapper.class.isAssignableFrom(ctx)) {
                ContextWrapper wrapper = (ContextWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(ctx)) {
                ContextThemeWrapper wrapper = (ContextThemeWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else {
                prevC = null;
            }
        }
        return activity;
    }

    /**
     * Same as the two-argument form with Activity.class, so any activity subtype found in the
     * wrapper chain is returned.
     */
    public static Activity getActivityOnContext(Context context) {
        return getActivityOnContext(context, Activity.class);
    }

    @Nullable
    public static ISessionActivity getSessionActivityOnContext(Context context) {
        return getSessionActivityOnContext(context, ISessionActivity.class);
    }

    @Nullable
    public static <A extends ISessionActivity> A getSessionActivityOnContext(Context context, @NonNull Class<A> activityForClass) {
        @Nullable A activity = null;
        @Nullable Context prevC = context;
        while (activity == null && prevC != null) {
            Class<?> ctx = prevC.getClass();
            boolean assignable = activityForClass.isAssignableFrom(ctx);
            if (assignable) {
                activity = (A) prevC;
            } else if (ContextWrapper.class.isAssignableFrom(ctx)) {
                ContextWrapper wrapper = (ContextWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(ctx)) {
                ContextThemeWrapper wrapper = (ContextThemeWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else {
                prevC = null;
            }
        }
        return activity;
    }


    @Nullable
    public static <A extends Activity> A getActivityOnContext(Context context, @NonNull Class<A> activityForClass) {
        @Nullable A activity = null;
        @Nullable Context prevC = context;
        while (activity == null && prevC != null) {
            Class<?> ctx = prevC.getClass();
            boolean assignable = activityForClass.isAssignableFrom(ctx);
            if (assignable) {
                activity = (A) prevC;
            } else if (ContextWrapper.class.isAssignableFrom(ctx)) {
                ContextWrapper wrapper = (ContextWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(ctx)) {
                ContextThemeWrapper wrapper = (ContextThemeWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else {
                prevC = null;
            }
        }
        return activity;
    }


    @NonNull
    public static <T extends Activity> Class<T> classAs(@Nullable Class<?> resolvedClass, Class<T> classFor) {
        return UtilsClassesBase.classAs(resolvedClass, classFor);
    }


    /**
     * A null activity counts as not alive; Activity.isDestroyed needs API 17, so on older devices
     * this call fails.
     */
    public static boolean isAliveNotFinishing(android.app.Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    //get decor View
    @Keep
    @Nullable
    public static <C extends Context> View getDecor(@NonNull C context) {
        return getDecorAs(context, View.class);
    }

    @Keep
    @Nullable
    public static <V extends View, C extends Context> V getDecorAs(@NonNull C context, Class<V> forClass) {
        // A null activity flows on to getActivityWindow, which returns a null window, so no
        // exception is thrown for non-activity contexts.
        android.app.Activity activity = getActivityOnContext(context);
        return getDecorAs(activity, forClass);
    }


    @Keep
    @Nullable
    public static <A extends android.app.Activity> View getDecor(@NonNull A activity) {
        return getDecorAs(activity, View.class);
    }

    @Keep
    @Nullable
    public static <V extends View, A extends Activity> V getDecorAs(@NonNull A activity, Class<V> forClass) {
        // Goes through getWindowDecor, so the decor view is created here if the window has none
        // yet; the peek variants below never create it.
        return UtilsViewsBase.as(getWindowDecor(getActivityWindow(activity)), forClass);
    }

    //peek decor View
    @Keep
    @Nullable
    public static <A extends Activity> View peekDecor(@NonNull A activity) {
        return peekDecorAs(activity, View.class);
    }

    @Keep
    @Nullable
    public static <V extends View, A extends Activity> V peekDecorAs(@NonNull A activity, Class<V> forClass) {
        // Uses peekDecorView, which returns null until the window's decor has been created, so
        // this is safe to call before setContentView without forcing decor installation.
        return UtilsViewsBase.as(peekWindowDecor(getActivityWindow(activity)), forClass);
    }

    @Keep
    @Nullable
    public static <V extends View, W extends Window> View peekWindowDecor(@NonNull W window) {
        View decor = null;
        if (window != null) {
            decor = window.peekDecorView();
        }
        return decor;
    }


    /**
     * Window.getDecorView installs the decor on first use; the annotation records that this needs
     * a looper on the calling thread.
     */
    @Keep
    @Nullable
    @Requires(actions = {"inits decor, need get looper in calling thread as methods calls through new Handler()"})
    public static <W extends Window> View getWindowDecor(@NonNull W window) {
        View decor = null;
        if (window != null) {
            decor = window.getDecorView();
        }
        return decor;
    }

    @Keep
    @Nullable
    public static <A extends Activity> Window getActivityWindow(A activity) {
        Window window = null;
        if (activity != null) {
            window = activity.getWindow();
        }
        return window;
    }

    //logger
    @Keep
    public static <A extends Activity> String logActivity(A activity) {
        // Null-tolerant string for log lines, so logging a missing activity never throws.
        return activity != null ? activity.toString() : "null activity";
    }

    public static Intent getIntent(Activity activity) {
        Intent intent = null;
        if (activity != null) {
            intent = activity.getIntent();
        }
        return intent;
    }

    /**
     * The return value tells whether onBackPressed was actually invoked, which is false only for a
     * null activity.
     */
    public static boolean callOnBackPressed(Activity activity) {
        if (activity != null) activity.onBackPressed();
        return activity != null;
    }

    //find views by id
    public static <V extends View> V findViewById(Context context, int viewId, Class<V> forClass) {
        // The context is unwrapped to its activity before the view search; for a context with no
        // activity in its chain the search receives null.
        Activity activity = UtilsActivitiesBase.getActivityOnContext(context);
        return UtilsViewsBase.findViewById(activity, viewId, forClass);
    }

    @Nullable
    public static Uri getReferrer(@Nullable Activity target) {
        int sdkInt = Build.VERSION.SDK_INT;
        Uri uri = null;
        if (target != null && sdkInt >= Build.VERSION_CODES.M) {
            uri = target.onProvideReferrer();
        }
        return uri;
    }

    /**
     * Only attempted on API 23 and above; below that, or for a null target, the result is null.
     */
    @Nullable
    public static String getEmmbeddedID(@Nullable Activity target) {
        String value = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (target != null) {
                value = getReflectEmbeddedID(target);
            }
        }
        return value;
    }

    private static String getReflectEmbeddedID(Activity target) {
        // Reads the activity's private mEmbeddedID field by reflection, checked against String.
        return ReflectionsBase.getFromClassObjectCheckedFor(target, "mEmbeddedID", String.class, true);
    }

    /**
     * Inline copy of the getActivityOnContext unwrapping loop, followed by reading the found
     * activity's ComponentName; null when the chain holds no activity.
     */
    private ComponentName getAssociatedActivity(Context context) {
        ComponentName activityCmp = null;
        Activity activity = null;
        @Nullable Context prevC = context;
        while (activity == null && prevC != null) {
            Class<?> ctx = prevC.getClass();
            boolean assignable = android.app.Activity.class.isAssignableFrom(ctx);
            if (assignable) {
                activity = (android.app.Activity) prevC;
            } else if (ContextWrapper.class.isAssignableFrom(ctx)) {
                ContextWrapper wrapper = (ContextWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else if (ContextThemeWrapper.class.isAssignableFrom(ctx)) {
                ContextThemeWrapper wrapper = (ContextThemeWrapper) prevC;
                prevC = wrapper.getBaseContext();
            } else {
                prevC = null;
            }
        }
        if (activity != null) {
            activityCmp = activity.getComponentName();
        }
        return activityCmp;

    }

    // GRABBING ACTIVITY STATES VIA REFLECTION

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Activity getStoppedActivity() {
        return getCurrentActivityThreadActivityByState(ACTIVITY_STATE_STOPPED);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Activity getPausedActivity() {
        return getCurrentActivityThreadActivityByState(ACTIVITY_STATE_PAUSED);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Activity getRunningActivity() {
        return getCurrentActivityThreadActivityByState(ACTIVITY_STATE_RUNNING);
    }

    /**
     * Reflectively reads ActivityThread.mActivities and returns the activity of the first record
     * whose boolean field named by state is true. Map iteration order decides which record wins
     * when several qualify.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Activity getCurrentActivityThreadActivityByState(String state) {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver to get the
            // process's ActivityThread instance.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            UtilsAccessible.setAccessible(activitiesField, true);
            // The mActivities map holds one record per activity of this process; only its values
            // are examined.
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                // The field is looked up afresh on each record's class; if the name in state is
                // absent, NoSuchFieldException escapes to the catch below.
                Field pausedField = activityRecordClass.getDeclaredField(state);
                UtilsAccessible.setAccessible(pausedField, true);
                if (pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    UtilsAccessible.setAccessible(activityField, true);
                    // Returns the first qualifying record's activity field, which may itself be
                    // null.
                    return (Activity) activityField.get(activityRecord);
                }
            }

        } catch (Exception e) {
            // Every reflective failure, including a missing field, a denied access or a null map,
            // is rethrown unchecked, so callers never see a checked exception from this method.
            throw new RuntimeException(e);
        }
        // Reached when no record had the field true, for example an empty activity map.
        throw new RuntimeException("Didn't find the " + state + " activity");
    }


    // REQUEST PERMISSION FOR LOCATION / STORAGE / CUSTOM

    /**
     * request uses sending intent and starting resolve intent activity
     *
     * @param activity   activity issuing permission request
     * @return - was controller available to reuqest permissions
     */
    @SuppressWarnings("UnusedReturnValue")
    public static <A extends android.app.Activity> boolean requestExternalStoragePermissions(
            @NonNull A activity
    ) {
        // Routes to the callback-free path, which uses startActivityForResult with
        // REQUEST_PERMISSIONS_CODE.
        return requestExternalStoragePermissions(activity, null);
    }

    /**
     * request permissions issues intent resolve and starts activity where users are responsible for
     * accepting permissions
     *
     * @param activity          activity issuing permission request
     * @param onRequestCallback callback on result of activity started
     * @return was controller available to request permission when false feature should be off
     */
    @SuppressWarnings("UnusedReturnValue")
    public static <A extends android.app.Activity> boolean requestExternalStoragePermissions(
            @NonNull A activity,
            @Nullable IResultCallback onRequestCallback
    ) {
        // Both storage permissions go into one intent, so the user sees them in a single request.
        final String[] permissions =
                {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        // With a callback the request needs an activity that exposes a request-result callback;
        // without one it falls back to startActivityForResult.
        return onRequestCallback != null ?
                requestPermissionWithCallback(activity, permissions, onRequestCallback) :
                requestPermissionNoCallback(activity, permissions);
    }


    /**
     * @param activity        activity starting intent
     * @param requestedPerms  permissions to request
     * @param <A>             activity requesting
     * @return true when the permission intent was built and its activity was started
     */
    @SuppressWarnings("WeakerAccess")
    public static <A extends android.app.Activity> boolean requestPermissionNoCallback(
            @NonNull A activity,
            @NonNull String[] requestedPerms
    ) {
        boolean result = false;
        // The intent may be null when the permission controller package cannot be read
        // reflectively; then nothing is started and false is returned.
        android.content.Intent in = getPermissionIntent(activity, requestedPerms);
        if (in != null && activity != null) try {
            // ActivityNotFoundException is thrown here when no activity in the target package
            // handles the request action; it is swallowed and result stays false.
            activity.startActivityForResult(in, REQUEST_PERMISSIONS_CODE);
            result = true;
        } catch (ActivityNotFoundException ignored) {

        }
        return result;
    }


    public static <A extends android.app.Activity> boolean requestPermissionWithCallback(
            @NonNull A activity,
            @NonNull String[] requestedPerms,
            @Nullable IResultCallback onRequestResult
    ) {
        // Returns true when the activity exposes a request-result callback and the intent could
        // be built. The intent is handed over exactly as built.
        IOnRequestResultCallback callback =
                ResultCallbackActivity.asOnResultCallback(activity);
        Intent in = getPermissionIntent(activity, requestedPerms);
        boolean result = false;
        if (callback != null && in != null) {
            // onRequestResult is passed on as given, even when null.
            callback.requestResultWithCallback(onRequestResult, in);
            result = true;
        }
        return result;
    }

    public static <A extends Activity> boolean requestLocationPermissions(@NonNull A activity) {
        final String[] permissions =
                {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };

        // mlp is true when no location permission is reported missing; the || then returns true
        // without building or starting any intent. For example, with both permissions granted the
        // missing list is empty, mlp is true, and no screen is shown.
        boolean mlp = UtilsArrays.nullOrEmpty(
                UtilsLocation.getMissingPermissions(activity, false)
        );

        return mlp || requestPermissionNoCallback(activity, permissions);
    }

    @SuppressWarnings("WeakerAccess")
    public static Intent getPermissionIntent(
            @Nullable Context context,
            @NonNull String[] permissions
    ) {
        Intent result;
        try {
            // The action and extra name are given as literal strings; setPackage then limits
            // resolution to the permission controller's package. A null context yields a null
            // package name, and setPackage(null) leaves the intent unrestricted.
            result = new Intent("android.content.pm.action.REQUEST_PERMISSIONS");
            result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions);
            result.setPackage(getPermissionControllerPackageName(context));
        } catch (Exception e) {
            // Any reflective failure while finding the controller package turns into a null
            // intent, which both request methods treat as "could not request".
            result = null;
        }
        return result;
    }


    @SuppressWarnings("WeakerAccess")
    public static String getPermissionControllerPackageName(@Nullable Context context) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        PackageManager packageManager = UtilsPackages.getContextPackageManagerOrNull(context);

        // The method is looked up before the null check on packageManager, so a missing method
        // throws even when the context is null.
        Method getPermissionControllerPackageName = PackageManager.class.getDeclaredMethod("getPermissionControllerPackageName");

        UtilsAccessible.setAccessible(getPermissionControllerPackageName, true);

        // The hidden method is invoked on the context's PackageManager; a null manager gives a
        // null package name and no invocation.
        return packageManager != null ? (String) getPermissionControllerPackageName.invoke(packageManager) : null;
    }


    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @Nullable
    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(@Nullable Context context, int max) {
        ActivityManager activity = null;
        List<ActivityManager.RunningTaskInfo> tasks = null;
        if (context != null)
            activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activity != null) tasks = activity.getRunningTasks(max);
        return tasks;
    }


    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @Nullable
    public static synchronized ActivityManager.RunningTaskInfo getTaskInfoAt(
            @Nullable Context context,
            int index
    ) {
        // Asks for index + 1 tasks, the fewest that can reach position index; for example index 0
        // asks for one task, the top one. getAtSafe then reads that position from a list that may
        // be shorter or null.
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context, index + 1);
        ActivityManager.RunningTaskInfo taskInfo = UtilsArrays.getAtSafe(tasks, index);
        return taskInfo;
    }


    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @Nullable
    public static synchronized ComponentName getTopTaskComponentName(@Nullable Context context) {
        // Index 0 is the top task; its topActivity is returned, or null when no task info was
        // obtained.
        ActivityManager.RunningTaskInfo top = getTaskInfoAt(context, 0);
        ComponentName topTaskComponentName = getTaskComponentName(top);
        BaseLogger.get().debugStrict("A", ":getTopTaskComponentName: {}", UtilsComponentName.getComponentClassName(topTaskComponentName));
        return topTaskComponentName;
    }

    @Nullable
    private static ComponentName getTaskComponentName(@Nullable ActivityManager.RunningTaskInfo top) {
        return top != null ? top.topActivity : null;
    }

    // GRABBING FOREGROUND APP PROCESS


    @Nullable
    public static synchronized ActivityManager.RunningAppProcessInfo getForegroundAppProcInfo(@Nullable Context context) {
        // Scans processes in the order ActivityManager returns them and returns the first whose
        // importance is foreground or visible; null when there is no list or no such process.
        List<ActivityManager.RunningAppProcessInfo> infos = getAppProcessInfos(context);
        Iterator<ActivityManager.RunningAppProcessInfo> it = null;
        if (infos != null) {
            it = infos.iterator();
        }
        if (it != null) {
            boolean isForeground;
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = it.next();
                isForeground = isImportanceVisible(info);
                if (isForeground) {
                    return info;
                }
            }
        }
        return null;
    }


    public static synchronized List<ActivityManager.RunningAppProcessInfo> getAppProcessInfos(@Nullable Context context) {
        List<ActivityManager.RunningAppProcessInfo> infos = null;
        @SuppressWarnings("ConstantConditions")
        ActivityManager activity = null;
        if (context != null) {
            activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (activity != null) {
            infos = activity.getRunningAppProcesses();
        }
        return infos;
    }

    private static boolean isImportanceVisible(ActivityManager.RunningAppProcessInfo info) {
        // A null info maps to -1, which matches neither importance constant, so it counts as not
        // visible.
        int importance = info != null ? info.importance : -1;
        BaseLogger.get().debugStrict("A", "isImportanceVisible: {} {}", importance, info != null ? ArraysManipulation.arrayAsCommaSeparatedString(info.pkgList) : null);
        return (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) || (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    // GRABBING  APP PROCESS at register


    @SuppressWarnings("unused")
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void doOnBringToForegroundLeavingPackage(@Nullable final Context context, @Nullable Runnable runnable) {
        // Runs the runnable when the top task's activity class cannot be loaded here, or when the
        // top task's package differs from this context's package. The nested if has no braces, so
        // the null check of runnable belongs to that condition.
        ComponentName current = getTopTaskComponentName(context);
        String compClass = UtilsComponentName.getComponentClassName(current);
        Class<?> cl = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(compClass);
        ComponentName pkgCmp = UtilsComponentName.getContextNoClassComponentNameOrNull(context);
        if (cl == null || (!isSamePackage(current, pkgCmp)))
            if (UtilsObjects.nonNull(runnable)) {
                runnable.run();
            }
    }

    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void postDelayedCheckLeavingPackage(@Nullable final Context context, @Nullable final Runnable runnable, long delay) {
        // The check is posted to the main looper, so it runs on the main thread after delay
        // milliseconds; context and runnable stay referenced until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                doOnBringToForegroundLeavingPackage(context, runnable);
            }
        }, delay);
    }


    @SuppressWarnings("unused")
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void doOnBringToForeground(@Nullable final Context context, @Nullable Class<A> activityClass, @Nullable Runnable runnable) {
        // Runs the runnable when any of four things holds: the top activity class cannot be
        // loaded; this package is not in the foreground process's package list; the top task
        // belongs to another package; or activityClass is given and the top activity is not a
        // subtype of it.
        ComponentName current = getTopTaskComponentName(context);
        Class<?> cl = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(UtilsComponentName.getComponentClassName(current), false);
        ComponentName pkgCmp = UtilsComponentName.getContextNoClassComponentNameOrNull(context);
        if (cl == null || (!isPkgInForeground(context, pkgCmp) || (!isSamePackage(current, pkgCmp)) || (activityClass != null && !activityClass.isAssignableFrom(cl))))
            if (UtilsObjects.nonNull(runnable)) {
                runnable.run();
            }
    }

    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void postOnForegroundChangeForComponent(
            @Nullable final Context context,
            @NonNull final ComponentName[] skipCmp,
            final boolean invert,
            @Nullable final Runnable runnable,
            long delay
    ) {
        // Component-level variant: entries in skipCmp are compared as whole components rather than
        // by package.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                doOnForegroundChange(context,
                        skipCmp,
                        runnable,
                        true,//match on null
                        false,//match on pkg
                        false,//match class name
                        true,//match cmp
                        true,//check in foreground
                        invert//on skipCmp match one other way
                );
            }
        }, delay);
    }

    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void postOnForegroundChange(
            @Nullable final Context context,
            ComponentName[] skipCmp,
            final boolean invert,
            @Nullable final Runnable runnable,
            long delay
    ) {
        // Package-level variant: the top task matches skipCmp when its package equals an entry's
        // package.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                doOnForegroundChange(context,
                        skipCmp,
                        runnable,
                        true,//match on null
                        true,//match on pkg
                        false,//match class name
                        false,//match cmp
                        true,//check in foreground
                        invert//on skipCmp match one other way
                );
            }
        }, delay);
    }

    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void doOnForegroundChange(@Nullable Context context,
                                                                 ComponentName[] skimCmp,
                                                                 @Nullable Runnable runnable,
                                                                 boolean matchOnNull,
                                                                 boolean matchOnPkg,
                                                                 boolean matchOnClass,
                                                                 boolean matchOnCmp,
                                                                 boolean checkIsForeground,
                                                                 boolean invert
    ) {
        // current is the top task's component; it is matched against skimCmp with the selected
        // criteria and separately checked against the foreground process's package list.
        ComponentName current = getTopTaskComponentName(context);
        boolean foreGroundMatch = UtilsComponentCompare.isAnyComponentMatch(current, skimCmp, matchOnNull, matchOnPkg, matchOnClass, matchOnCmp);
        boolean isPkgForeground = isPkgInForeground(context, current);
        // When checkIsForeground is false the foreground test is skipped and only the component
        // match counts.
        boolean foreGroundMatchFinal = (!checkIsForeground || isPkgForeground) && foreGroundMatch;
        BaseLogger.get().debugStrict(U_AB_TAG, "doOnForegroundChange() match[{}] foreground[check {} |is {}] invert[{}]", foreGroundMatch,
                checkIsForeground, isPkgForeground, invert);
        // The runnable runs when invert equals the final match. With invert false it runs when the
        // top is not a matching foreground component, for example after the user leaves the listed
        // screens. With invert true it runs when the top does match.
        if ((invert == foreGroundMatchFinal)) {
            if (UtilsObjects.nonNull(runnable)) {
                runnable.run();
            }
        }
    }

    @SuppressWarnings({"unused"})
    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void postDelayedCheckLeaving(@Nullable final Context context, @Nullable final Class<A> activityClass, @Nullable final Runnable runnable, long delay) {
        // Delegates to doOnBringToForeground, with the same four-way condition, after delay on the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                doOnBringToForeground(context, activityClass, runnable);
            }
        }, delay);
    }

    @SuppressWarnings("unused")
    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void postDelayedCheckLeavingClass(@Nullable final Context context, @Nullable final Class<A> activityClass, @Nullable final Runnable runnable, long delay) {
        // Same scheduling and delegate as postDelayedCheckLeaving, so both behave identically.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                doOnBringToForeground(context, activityClass, runnable);
            }
        }, delay);
    }

    @SuppressWarnings("unused")
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    public static <A extends Activity> void doOnBringToForegroundLeavingClass(@Nullable Context context, @Nullable Class<A> activityClass, @Nullable Runnable runnable) {
        // Uses the same four-way condition as doOnBringToForeground, run synchronously on the
        // caller's thread.
        ComponentName current = getTopTaskComponentName(context);
        Class<?> cl = UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(UtilsComponentName.getComponentClassName(current), false);
        ComponentName pkgCmp = UtilsComponentName.getContextNoClassComponentNameOrNull(context);
        if (cl == null || (!isPkgInForeground(context, pkgCmp) || (!isSamePackage(current, pkgCmp)) || (activityClass != null && !activityClass.isAssignableFrom(cl))))
            if (UtilsObjects.nonNull(runnable)) {
                runnable.run();
            }
    }

    // GRABBING ANY FOREGROUND COMPONENT


    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @Async
    public static <A extends Activity> void postDelayedCheckForegroundComponent(
            @NonNull final Context context,
            @NonNull final IOnReturnVoid<ComponentName> iOn,
            long delay
    ) {
        // Defaults to the main looper, so the check and the callback run on the main thread.
        postDelayedCheckForegroundComponent(
                context,
                Looper.getMainLooper(),
                iOn,
                delay
        );
    }

    @Keep
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @Async
    public static <A extends Activity> void postDelayedCheckForegroundComponent(
            @NonNull final Context context,
            @NonNull Looper looper,
            @NonNull final IOnReturnVoid<ComponentName> iOn,
            long delay
    ) {
        // The looper decides which thread performs the task query and receives iOn.on.
        new Handler(looper).postDelayed(new Runnable() {
            @Keep
            @Override
            public void run() {
                onForegroundComponent(context, iOn);
            }
        }, delay);
    }

    @Synchronous
    @RequiresPermission(android.Manifest.permission.GET_TASKS)
    @VaryThread
    public static void onForegroundComponent(
            @Nullable Context context,
            @NonNull final IOnReturnVoid<ComponentName> iOn
    ) {
        // current may be null, for example without a context or with no task info; iOn still
        // receives it.
        ComponentName current = getTopTaskComponentName(context);
        if (UtilsObjects.nonNull(iOn)) {
            iOn.on(current);
        }
    }

    // GRABBING ANY FOREGROUND COMPONENT


    @Nullable
    public static ComponentName getForegroundNoImportance(@Nullable final Context context) {
        ComponentName component = null;
        ActivityManager am = null;
        if (context != null) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        if (am != null) {
            // On Lollipop and above it reads the first running process's
            // importanceReasonComponent, which can be null; older versions read the top task's top
            // activity. Both paths index element 0 of the returned list directly.
            component = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? am.getRunningAppProcesses().
                    get(0).
                    importanceReasonComponent
                    : am.getRunningTasks(1).get(0).
                    topActivity;
        }
        return component;
    }

    @Nullable
    public static String getForegroundPackageName(@Nullable final Context context) {
        ComponentName pkgComponent = getForegroundNoImportance(context);
        // Reduces the component to its package name.
        String importantPkg = UtilsComponentNameBase.getComponentPackageName(pkgComponent);
        return importantPkg;
    }


    /**
     * True only when the given component's package appears in the package list of the first
     * foreground or visible process; a null component or no such process gives false.
     */
    public static boolean isPkgInForeground(@Nullable final Context context, ComponentName pkgComponent) {
        ActivityManager.RunningAppProcessInfo info = getForegroundAppProcInfo(context);
        String[] list = info != null ? info.pkgList : null;
        String pkg = UtilsComponentNameBase.getComponentPackageName(pkgComponent);
        return containsPackageName(list, pkg);
    }

    /**
     * Linear scan that stops at the first equal entry; a null list or null package yields false
     * without scanning.
     */
    protected static boolean containsPackageName(String[] list, String pkg) {
        boolean pkgContainsFlag = false;
        if (UtilsArrays.nonNull(list) && UtilsObjects.nonNull(pkg)) {
            for (String string : list) {
                boolean matched = UtilsObjects.equalsOrNulls(string, pkg);
                if (matched) {
                    pkgContainsFlag = true;
                    break;
                }
            }
        }
        return pkgContainsFlag;
    }


    /**
     * Compares only package names; the class parts of both components are ignored.
     */
    public static boolean isSamePackage(ComponentName componentName, ComponentName componentCompareName) {
        String cn = UtilsComponentName.getComponentPackageName(componentName);
        return isSamePackage(cn, componentCompareName);
    }


    public static boolean isSamePackage(String packageName, ComponentName componentCompareName) {
        String ccn = UtilsComponentName.getComponentPackageName(componentCompareName);
        boolean same = UtilsObjects.equalsOrNulls(packageName, ccn);
        BaseLogger.get().debugStrict("CC", "isSamePackage: ({}) - {} | {}", same, packageName, ccn);
        return same;
    }

    public static boolean isSameClassName(Class<?> componentClass, ComponentName componentCompareName) {
        String className = UtilsClassesBase.getName(componentClass);
        return isSameClassName(className, componentCompareName);
    }


    /**
     * Compares the full class name against the component's class name, logging both under tag
     * "CC".
     */
    public static boolean isSameClassName(String className, ComponentName componentCompareName) {
        String ccn = UtilsComponentName.getComponentClassName(componentCompareName);
        boolean sameClass = UtilsObjects.equalsOrNulls(className, ccn);
        BaseLogger.get().debugStrict("CC", "isSameClassName: ({}) - {} | {}", sameClass, className, ccn);
        return sameClass;
    }


    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetwork(@Nullable Context context) {
        // A null context or missing ConnectivityManager counts as no network, as does an active
        // network that is not connected.
        ConnectivityManager cm = (ConnectivityManager) (UtilsObjects.nonNull(context) ? context.getSystemService(Context.CONNECTIVITY_SERVICE) : null);
        NetworkInfo activeNetwork = (UtilsObjects.nonNull(cm)) ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }


    /**
     * The dialog is shown from the catch block, so it appears both when the first certificate's
     * issuer CN equals the literal name (via the deliberately thrown IllegalStateException) and on
     * any other failure. A non-matching issuer shows nothing.
     */
    public static void doCheckSigned(@Nullable Context context) {
        try {
            String CnName = "Android Debug";
            boolean signed = doCheckSignedInter(context, CnName);

            if (signed) throw new IllegalStateException("APP IS SIGNED WITH CN -> " + CnName);

        } catch (Exception e) {
            ExtendedDialog.createThemedDialog(context,"APP SIGNED CHECK")
                    .setMessage(e.getMessage())
                    .setCancelableAll(true)
                    .show();
            e.printStackTrace();
        }
    }

    /**
     * Only the first certificate's issuer is examined; its distinguished name is parsed, and its
     * CN is compared with CnName. No certificates give false.
     */
    public static boolean doCheckSignedInter(@Nullable Context context,String CnName){
        Signature[] signatureArr = getSignatures(context);
        X509Certificate[] certs = getCertificates(signatureArr);
        boolean signed = false;
        if (UtilsArrays.nonNullOrEmpty(certs)) {
            X509Certificate x509Certificate = certs[0];
            Principal x500Principal = x509Certificate.getIssuerDN();
            String name = x500Principal.getName();
            String cn = PrincipalParser.parsePrincipal(name).getValue("CN");

            if (UtilsObjects.equalsNonNulls(cn, CnName)) {
                signed = true;
            }
        }
        return signed;
    }

    /**
     * Each signature's bytes are parsed as an X.509 certificate; signatures that fail to parse are
     * skipped, so the result can be shorter than the input and is empty, never null, for a null
     * array.
     */
    public static X509Certificate[] getCertificates(@Nullable Signature[] signatureArr) {
        List<X509Certificate> certs = new ArrayList<>();
        if (UtilsArrays.nonNull(signatureArr)) {
            for (Signature sig : signatureArr) {
                byte[] sigBytes = sig.toByteArray();
                InputStream certificateStream = new ByteArrayInputStream(sigBytes);
                try {
                    X509Certificate x509c = X509Certificate.getInstance(certificateStream);
                    certs.add(x509c);
                    certificateStream.close();
                } catch (Exception e) {
                }
            }
        }
        return certs.toArray(new X509Certificate[]{});
    }

    @Nullable
    public static Signature[] getSignatures(@Nullable Context context) {
        // GET_SIGNATURES asks PackageManager to fill PackageInfo.signatures for this app's own
        // package.
        final int FLAGS_SIGNED = PackageManager.GET_SIGNATURES;
        Signature[] signatureArr = null;
        try {
            PackageInfo appInfo;
            PackageManager pack = UtilsPackages.getContextPackageManagerOrNull(context);
            String pName = UtilsContext.getContextPackageName(context);
            appInfo = (UtilsObjects.nonNull(pack)) ? pack.getPackageInfo(pName, FLAGS_SIGNED) : null;
            signatureArr = (UtilsObjects.nonNull(appInfo)) ? appInfo.signatures : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return signatureArr;
    }


    public static boolean foregrounded(boolean withVisible) {
        // getMyMemoryState fills the passed object with the calling process's state, so no
        // ActivityManager or context is needed.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        boolean foreGrounded = false;
        // withVisible widens the accepted importances from foreground alone to foreground or
        // visible.
        if (withVisible) {
            if ((appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) || (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                foreGrounded = true;
            }
        } else {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foreGrounded = true;
            }
        }
        return foreGrounded;
    }

    public static List<ResolveInfo> queryActivitiesLauncher(@Nullable Context context) {
        return queryActivities(context, Intent.CATEGORY_LAUNCHER);
    }

    public static List<ResolveInfo> queryActivitiesHome(@Nullable Context context) {
        return queryActivities(context, Intent.CATEGORY_HOME);
    }

    public static List<ResolveInfo> queryActivities(@Nullable Context context, String category) {
        // Builds an ACTION_MAIN intent and adds the category, matching the launcher or home
        // entries that activities declare.
        Intent intent = UtilsIntentsBase.newIntent(Intent.ACTION_MAIN);
        UtilsIntentsBase.tryAddCategory(intent, category);
        List<ResolveInfo> results = queryActivities(context, intent, 0);
        return results;
    }

    @Nullable
    public static Intent getSettingsSystemActivity(@Nullable Context context) {
        // Takes the first settings activity matched with MATCH_DEFAULT_ONLY and turns its package
        // and class into an explicit intent; an empty or null query result leads to no component.
        ResolveInfo settingsResolveInfo = UtilsArrays.getAtSafe(queryActivitiesSettingsDefault(context), 0);
        Intent settingsIntent = getResolvedInfoIntent(settingsResolveInfo);
        return settingsIntent;
    }

    @Nullable
    public static Intent getResolvedInfoIntent(ResolveInfo resolvedInfo) {
        ComponentName component = getResolvedInfoComponentOrNull(resolvedInfo);
        return UtilsIntent.newIntentNullOnNullComponent(component);
    }

    @Nullable
    public static ComponentName getResolvedInfoComponentOrNull(@Nullable ResolveInfo resolvedInfo) {
        // Each step tolerates null, so a missing ResolveInfo or activityInfo yields null package
        // and class names.
        ActivityInfo activityInfo = (resolvedInfo != null) ? resolvedInfo.activityInfo : null;
        String pkgName = (activityInfo != null) ? activityInfo.packageName : null;
        String clsName = (activityInfo != null) ? activityInfo.name : null;
        return UtilsComponentName.getComponentNameLengthUnchecked(pkgName, clsName);
    }


    @Nullable
    public static List<ResolveInfo> queryActivitiesSettingsAll(@Nullable Context context) {
        Intent intent = UtilsIntentsBase.newIntent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> results = queryActivities(context, intent, 0);
        return results;
    }

    @Nullable
    public static List<ResolveInfo> queryActivitiesSettingsDefault(@Nullable Context context) {
        Intent intent = UtilsIntentsBase.newIntent(Settings.ACTION_SETTINGS);
        // MATCH_DEFAULT_ONLY keeps only activities that also declare CATEGORY_DEFAULT, the ones
        // startActivity would resolve to implicitly; queryActivitiesSettingsAll passes 0 and so
        // may return more.
        List<ResolveInfo> results = queryActivities(context, intent, PackageManager.MATCH_DEFAULT_ONLY);
        return results;
    }

    @Nullable
    public static List<ResolveInfo> queryActivities(@Nullable Context context, Intent intent, int flags) {
        PackageManager packageManager = getPackageManagerOrNull(context);
        // A null context gives no PackageManager and therefore null instead of an empty list.
        List<ResolveInfo> results = UtilsObjects.nonNull(packageManager) ? packageManager.queryIntentActivities(intent, flags) : null;
        return results;
    }

    @Nullable
    public static PackageManager getPackageManagerOrNull(@Nullable Context context) {
        return UtilsPackages.getContextPackageManagerOrNull(context);
    }


    /**
     * starts a chooser over the home activities.
     *
     * @param context        the context starting the chooser
     * @param title          the title
     * @param senderReceiver the intent sender after choose
     * @return whether the chooser was started
     */
    public static boolean startHomeChooser(@Nullable Context context, @Nullable String title, @Nullable IntentSender senderReceiver) {
        // The home intent is wrapped in a chooser so the user picks among home apps;
        // senderReceiver is given to the chooser for the result of that choice, and the return
        // value reports whether the start succeeded.
        Intent intent = UtilsIntent.newIntent(Intent.ACTION_MAIN);
        UtilsIntent.tryAddCategory(intent, Intent.CATEGORY_HOME);
        intent = UtilsIntent.createChooser(intent, title, senderReceiver);
        boolean started = UtilsIntent.tryStartActivityIntent(context, intent);
        return started;
    }
}
