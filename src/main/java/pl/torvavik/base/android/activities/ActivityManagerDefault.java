/*
 * Gives access to the platform's hidden activity manager and ActivityThread internals in two ways.
 * The first makes reflective calls on a cached manager object from ActivityManager.getService(),
 * with ActivityManagerNative.getDefault() as the fallback. The second sends hand-built Binder
 * transactions to that object's binder. A lazily created singleton from get() holds the cached
 * object and its binder, and the static transaction helpers reach them through
 * getActivityManagerProxyRemote. Every transaction writes the interface token and then the
 * arguments in the order the receiver reads them, and all but enterSafeMode read the reply's
 * exception header before any result. Further static helpers read or replace ActivityThread fields
 * and restart the app by starting an instrumentation that its own package declares, and several of
 * them carry @Requires notes that hidden-API access must be unsealed first.
 */
package pl.torvavik.base.android.activities;

import android.app.ActivityController;
import android.app.ActivityControllerProxy;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.RequiresPermission;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.instrumentations.UtilsContextImpl;
import pl.torvavik.base.android.services.CoreService;
import pl.torvavik.base.android.utils.binder.UtilsBinder;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.annotations.RefCall;
import pl.torvavik.base.common.annotations.Requires;
import pl.torvavik.base.common.annotations.code.Unfinished;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.maps.MultiValueMap;
import pl.torvavik.base.common.proxy.ProxyFactory;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsAccessible;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.activities.UtilsComponentName;
import pl.torvavik.os.android.runtime.UnsealHiddenApi;
import pl.torvavik.os.android.stack.UtilsStack;

@Keep
public class ActivityManagerDefault {

    /**
     * Name of the ActivityThread field that getApksMapFromActivityThread reads. The code expects a
     * Map from package name to a WeakReference that holds the loaded APK object, which is the
     * shape getLoadedApkFromThreadMap casts to.
     */
    public static final String M_PACKAGES = "mPackages";

    /**
     * Binder of the cached manager object, filled in lazily by
     * getRemoteFromActivityManagerOrBinderProxy. It stays null while the manager object is missing
     * or is not an IInterface, and each later call then tries again.
     */
    private IBinder _remote;
    /**
     * The one observer Binder, created by getProcessObserver under the class lock and shared by
     * every later call.
     */
    private static IBinder _testProcessObserverBinder;
    public static final int NO_TASK_ID = -1;

    public static final String REORDER_TO_FRONT = "moveToTopFlagKey";

    public static final String MOVED_TO_BACK = "movedToBackFlagKey";

    public static final String TEXT_CONTENT = "content";

    /**
     * Offsets added to IBinder.FIRST_CALL_TRANSACTION, which is 1, to form the base of the
     * transaction codes. From API 28 the base is -4 + 1 = -3, and before it the base is 0 + 1 = 1.
     */
    private static final int FIRST_CALL_TRANSACTION_28 = -4;
    private static final int FIRST_CALL_TRANSACTION_P28 = 0;

    // base of the IActivityManager transaction codes, shifted from API 28 on
    @Keep
    private static final int FIRST_CALL_TRANSACTION = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
            FIRST_CALL_TRANSACTION_28 : FIRST_CALL_TRANSACTION_P28) + IBinder.FIRST_CALL_TRANSACTION;

    private static final int INT_IActivityManagerSingleton = 26;

    // !! ACTIVITY MANAGER INTERFACE CLASS !!
    public static final String CLASS_android_app_IActivityManagerStub =
            "android.app.IActivityManager$Stub";

    // !! ACTIVITY MANAGER CLASSES !!
    public static final String CLASS_android_app_ActivityManager =
            "android.app.ActivityManager";

    // !! ACTIVITY MANAGER NATIVE CLASS !!
    @Deprecated
    public static final String CLASS_android_app_ActivityManagerNative =
            "android.app.ActivityManagerNative";

    // !! ACTIVITY THREAD !!
    public static final String CLASS_android_app_ActivityThread =
            "android.app.ActivityThread";

    // !! ACTIVITY THREAD LOCAL FIELDS/METHODS !!
    public static final String ACT_TH_FIELD_STATIC_sCurrentActivityThread = "sCurrentActivityThread";
    /**
     * Field and method names looked up by reflection on the ActivityThread and loaded APK objects.
     * They must match the platform's names exactly for these lookups to find anything.
     */
    public static final String M_BOUND_APPLICATION = "mBoundApplication";
    public static final String ACT_TH_FIELD_mH = "mH";
    public static final String APP_TH_FIELD_mAppThread = "mAppThread";
    public static final String ACT_TH_METHOD_currentActivityThread = "currentActivityThread";
    public static final String M_CLASS_LOADER = "mClassLoader";

    // !! ACTIVITY MANAGER FIELDS !!
    @Deprecated
    public static final String AM_NATIVE_S_FIELD_gDefault = "gDefault";
    /**
     * Static field of android.app.ActivityManager that holds the manager Singleton from API 26 on.
     * getActivityManagerNativeDefaultSingleton reads it on those levels and reads gDefault on
     * ActivityManagerNative below them.
     */
    public static final String AM_S_FIELD_IActivityManagerSingleton = "IActivityManagerSingleton";

    @Deprecated
    public static final String METHOD_GET_DEFAULT = "getDefault";

    // !! ACTIVITY MANAGER METHOD GET SERVICE !!
    public static final String METHOD_GET_SERVICE = "getService";
    /**
     * Fully qualified names that getClassOrNull resolves at call time to build reflective
     * parameter type arrays. A name that cannot be resolved leaves a null entry in the array.
     */
    public static final String CLASS_android_app_ProfilerInfo = "android.app.ProfilerInfo";
    public static final String CLASS_ANDROID_APP_IAPPLICATION_THREAD = "android.app.IApplicationThread";
    public static final String CLASS_ANDROID_APP_ACTIVITY_THREAD_NATIVE = "android.app.ApplicationThreadNative";

    // !! ACTIVITY MANAGER NATIVE DESCRIPTORS !!
    public static final String INTERFACE_android_app_IApplicationThread = "android.app.IApplicationThread";
    public static final String INTERFACE_ANDROID_APP_IINSTRUMENTATION_WATCHER = "android.app.IInstrumentationWatcher";
    public static final String INTERFACE_ANDROID_APP_IUI_AUTOMATION_CONNECTION = "android.app.IUiAutomationConnection";
    /**
     * Descriptor of the manager interface. getActivityManagerInterfaceClass also loads it as a
     * class, and getTransactionId reads transaction constants from that class first.
     */
    public static final String INTERFACE_android_app_IActivityManager = "android.app.IActivityManager";
    public static final String INTERFACE_android_view_IWindow = "android.view.IWindow";
    private static final String INTERFACE_android_app_IActivityThread = "android.app.IActivityThread";

    /**
     * Names of methods called by reflection: most on the manager object, getUserId on a Context
     * and setAllowFds on a Bundle.
     */
    public static final String METHOD_GET_CALLING_PACKAGE = "getCallingPackage";
    public static final String METHOD_GET_CALLING_ACTIVITY = "getCallingActivity";
    public static final String METHOD_GET_USER_ID = "getUserId";
    public static final String METHOD_BIND_SERVICE = "bindService";
    public static final String INTERFACE_android_app_IServiceConnection = "android.app.IServiceConnection";
    public static final String METHOD_MOVE_TASK_TO_FRONT = "moveTaskToFront";
    public static final String METHOD_SET_ALLOW_FDS = "setAllowFds";
    public static final String METHOD_START_INSTRUMENTATION = "startInstrumentation";

    /**
     * Log tag for the warnings and stack-info messages this class writes.
     */
    private static final String TAG_AM_DEF = "AMD";

    /**
     * The single instance, created on the first call to get(). It owns the per-process caches
     * _activityManagerOrBinderProxy and _remote.
     */
    private static ActivityManagerDefault getDefault;
    private static final String AT_STATIC_FIELD_HANDLER = "sMainThreadHandler";
    public static final String METHOD_START_ACTIVITY = "startActivity";
    public static final String INTERFAC_android_view_inputmethod_InputConnection =
            "android.view.inputmethod.InputConnection";
    public static final String INTERFACE_android_view_IApplicationToken = "android.view.IApplicationToken";
    public static final String INTERFACE_android_view_IWindowFocusObserver = "android.view.IWindowFocusObserver";
    public static final String INERFACE_com_android_internal_app_IAppOpsCallback =
            "com.android.internal.app.IAppOpsCallback";
    public static final String CLASS_android_view_IWindow_Stub = "android.view.IWindow$Stub";
    public static final String INTERFACE_android_app_IAppTask = "android.app.IAppTask";

    public static final String INERFACE_com_android_internal_app_IAppOpsService =
            "com.android.internal.app.IAppOpsService";
    public static final String SERVICE_CLASS_com_android_server_am_ActivityManagerService =
            " com.android.server.am.ActivityManagerService";

    public static final String SERVICE_CLASS_android_app_IppOpsManager = "android.app.AppOpsManager";

    public static final String SERVICE_CLASS_com_android_server_wm_WindowManager =
            "com.android.server.wm.WindowManager";

    public static final String
            INTERFACE_android_view_IWindowSession = "android.view.IWindowSession";

    public static final String
            INTERFACE_android_view_IWindowId = "android.view.IWindowId";

    public static final String
            INTERFACE_android_view_IWindowManager = "android.view.IWindowManager";

    public static final String
            INTERFACE_android_view_WindowManagerPolicy_WindowState =
            "android.view.WindowManagerPolicy$WindowState";

    public static final String
            INTERFACE_android_view_WindowManagerPolicy = "android.view.WindowManagerPolicy";

    public static final String
            INTERFACE_android_view_WindowManagerPolicy_WindowManagerFuncs =
            "android.view.WindowManagerPolicy$WindowManagerFuncs";


    /**
     * Cached manager object, which is whatever getService() or getDefault() returned. It is filled
     * by peekActivityManagerOrBinderProxy while the class lock is held.
     */
    private Object _activityManagerOrBinderProxy;

    /**
     * Fallback lookup for older platforms: it calls the static no-argument getDefault() on
     * ActivityManagerNative. The OrNull reflective call declares no checked exceptions, so this
     * path never throws a reflection error to
     * getActivityManagerOrBinderProxyViaGetServiceOrDefault and can hand back null instead.
     */
    @Deprecated
    private Object getActivityManagerNativeOrBinderProxyViaMethodGetDefault(boolean initClass) {
        Class<?> activityManagerNativeClass = getActivityManagerNativeClass(initClass);
        Object amViaGetDefault = UtilsReflections.invokeStaticOrNull(METHOD_GET_DEFAULT,
                activityManagerNativeClass, new Class[0], new Object[0]);
        return amViaGetDefault;
    }

    /**
     * Returns the cached manager object and looks it up only on first use. The lock is the class
     * monitor, which get() also uses, so two threads never run the lookup at the same time. A null
     * lookup result is not stored, so every later call tries the lookup again until it yields an
     * object.
     */
    public final Object peekActivityManagerOrBinderProxy() {
        synchronized (ActivityManagerDefault.class) {
            if (_activityManagerOrBinderProxy == null) {
                _activityManagerOrBinderProxy = getActivityManagerOrBinderProxyViaGetServiceOrDefault();
            }
            return _activityManagerOrBinderProxy;
        }
    }

    /**
     * Caches the binder of the manager object. If the object is null or not an IInterface, the
     * result is null and nothing is cached, so the next call tries again. Every static transaction
     * helper that takes no remote argument ends up here.
     */
    protected final IBinder getRemoteFromActivityManagerOrBinderProxy() {
        if (_remote == null) {
            IInterface iInterface = peekActivityManagerOrBinderProxyAsInterface();
            _remote = iInterface != null ? iInterface.asBinder() : null;
        }
        return _remote;
    }

    /**
     * Static entry used by the transaction helpers. Calling get() here creates the singleton if it
     * does not exist yet.
     */
    protected static IBinder getActivityManagerProxyRemote() {
        return get().getRemoteFromActivityManagerOrBinderProxy();
    }

    /**
     * Tries ActivityManager.getService() first. Any exception there, such as NoSuchMethodException
     * on a platform without that method, switches to ActivityManagerNative.getDefault(). A
     * getService() call that returns null without throwing does not trigger the fallback, so the
     * result is then null.
     */
    private Object getActivityManagerOrBinderProxyViaGetServiceOrDefault() {
        Object activityManagerOrBinderProxyViaGetServices;
        try {
            activityManagerOrBinderProxyViaGetServices = getActivityManagerOrBinderProxyViaGetServices(false);
        } catch (Exception e) {
            activityManagerOrBinderProxyViaGetServices = getActivityManagerNativeOrBinderProxyViaMethodGetDefault(false);
        }
        return activityManagerOrBinderProxyViaGetServices;
    }

    /**
     * Narrows the cached object to IInterface. Any other type, or null, gives null, and in that
     * case the transaction helpers that use the cached binder have no remote to send to.
     */
    public final IInterface peekActivityManagerOrBinderProxyAsInterface() {
        Object activityManager = peekActivityManagerOrBinderProxy();
        activityManager = activityManager != null &&
                IInterface.class.isAssignableFrom(activityManager.getClass()) ? (IInterface) activityManager : null;
        return (IInterface) activityManager;
    }

    /**
     * Reflective call of the static getService() on android.app.ActivityManager. Checked
     * reflection failures are thrown on to the caller, which reacts by falling back to
     * getDefault().
     */
    private Object getActivityManagerOrBinderProxyViaGetServices(boolean initClass)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> activityManagerClass = getActivityManagerClass(initClass);
        Object amViaGetService = UtilsReflections.invokeStatic(METHOD_GET_SERVICE,
                activityManagerClass, new Class[0], new Object[0]);
        return amViaGetService;
    }

    /**
     * Calls the named method by reflection on the cached manager object, and params and args must
     * match one to one. returningType is handed to invokeMethodForPrimitive, so callers that ask
     * for int.class or boolean.class receive a boxed Integer or Boolean and unbox it themselves.
     */
    public <T> T
    invokeActivityManagerMethod(Class<T> returningType,
                                String method,
                                Class[] params,
                                Object[] args) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        Object nativeActivityManager = peekActivityManagerOrBinderProxy();
        T t = UtilsReflections.invokeMethodForPrimitive(returningType,
                method,
                nativeActivityManager, params,
                args);
        return t;
    }

    /**
     * Computes the two values the manager's bindService needs beyond those the caller gives: the
     * MIME type resolved from the intent and the context's op package name. It then delegates to
     * the instance method on the singleton.
     */
    @Unfinished
    public static int
    bindService(Context context, IInterface applicationThread, IBinder activityToken,
                Intent service, IInterface connection,
                int flags, int userId) throws Exception {
        String resolvedType;
        // With a null context the resolver is null, so only a type set explicitly on the intent
        // can be used.
        resolvedType = resolveTypeIfNeed(service, context != null ? context.getContentResolver() : null);
        String opPackageName = UtilsContextImpl.getOpPackageName(context);
        return ActivityManagerDefault.get().
                bindService(
                        applicationThread, activityToken, service, resolvedType,
                        connection, flags,
                        opPackageName, userId);
    }

    /**
     * Builds the eight-parameter bindService signature and invokes it on the manager. The
     * parameters are application thread, activity token, intent, resolved type, connection, flags,
     * op package and user id. The two interface types are looked up by name each time the method
     * runs.
     */
    @Unfinished
    public int bindService(IInterface applicationThread, IBinder activityToken, Intent service,
                           String resolvedType, IInterface connection, int flags,
                           String opPackageName, int userId) throws Exception {
        int sdkInt = Build.VERSION.SDK_INT;
        Class[] params = new Class[]{
                getClassOrNull(INTERFACE_android_app_IApplicationThread),
                IBinder.class,
                Intent.class,
                String.class,
                getClassOrNull(INTERFACE_android_app_IServiceConnection),
                int.class,
                String.class,
                int.class
        };
        Object[] args = new Object[]{
                applicationThread, activityToken, service, resolvedType,
                connection, flags, opPackageName, userId
        };
        return invokeActivityManagerMethod(int.class, METHOD_BIND_SERVICE, params, args).intValue();
    }

    /**
     * A type already set on the intent wins, and resolveType is consulted only when it is null.
     * Example: an intent with type text/plain returns text/plain without touching the resolver.
     */
    public static String resolveTypeIfNeed(Intent intent, ContentResolver resolver) {
        String type = intent != null ? intent.getType() : null;
        type = type != null ? type : resolveType(intent, resolver);
        return type;
    }

    public static String resolveType(Intent intent, ContentResolver resolver) {
        String type = null;
        Uri data = intent != null ? intent.getData() : null;
        if (resolver != null && data != null
                && ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
            type = resolver.getType(data);
        }
        return type;
    }

    public ComponentName
    getCallingActivity(IBinder token) throws Exception {
        return invokeActivityManagerMethod(ComponentName.class,
                METHOD_GET_CALLING_ACTIVITY,
                new Class[]{IBinder.class},
                new Object[]{token});
    }

    public String getCallingPackage(IBinder token) throws Exception {
        return invokeActivityManagerMethod(String.class,
                METHOD_GET_CALLING_PACKAGE,
                new Class[]{IBinder.class},
                new Object[]{token});
    }

    private Intent registerReceiverInternal(
            BroadcastReceiver receiver, int userId, IntentFilter filter,
            String broadcastPermission, Handler scheduler, Context context, int flags) {
        return null;
    }

    /**
     * Returns the ActivityThread stored in the static sCurrentActivityThread field. It reads the
     * field directly instead of calling currentActivityThread().
     */
    @Deprecated
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = {"android.os.IBinder.class", "android.os.BinderProxy"},
            safeCast = Object.class)
    public Object getActivityThread() {
        Object activityManagerField = getStaticCurrentActivityThreadField();
        return activityManagerField;
    }

    /**
     * Reads a field named sCurrentActivityThread through the instance-field path of
     * getActivityManagerField on the object passed in. The Object.class filter keeps any non-null
     * value.
     */
    @Deprecated
    public static Object getActivityThreadCurrentViaStaticM(Object activityThread) {
        Object activityManagerField =
                getActivityManagerField(activityThread,
                        ACT_TH_FIELD_STATIC_sCurrentActivityThread, Object.class, false);
        return activityManagerField;
    }

    /**
     * Looks up the manager object again instead of using the cache, then reads an mAppThread field
     * from it through getApplicationThread(Object).
     */
    @Deprecated
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = {"android.os.IBinder.class", "android.os.BinderProxy", "android.app.ActivityManagerProxy"},
            safeCast = Object.class)
    public Object getApplicationThread() {
        Object activityManager = getActivityManagerOrBinderProxyViaGetServiceOrDefault();
        Object activityManagerField = getApplicationThread(activityManager);
        return activityManagerField;
    }

    /**
     * Reads the instance field mAppThread from the object passed in. Because resultClass is
     * Object.class, any non-null value passes the cast check.
     */
    @Deprecated
    public static Object getApplicationThread(Object activityThreadNotProxy) {
        Object activityManagerField = getActivityManagerField(activityThreadNotProxy,
                APP_TH_FIELD_mAppThread, Object.class, false);
        return activityManagerField;
    }



    public static Intent registerReceiverInternal2() {
        Object amViaGetService = ActivityManagerDefault.get().getActivityManagerOrBinderProxyViaGetServiceOrDefault();
        Object connectionProxy = ActivityManagerDefault.getIServiceConnectionProxy(false);
        Object intentReceiverProxy = ActivityManagerDefault.getIIntentReceiverProxy(false);

        Object activityThreadOld = ActivityManagerDefault.getIActivityThreadProxy(false);
        Object applicationThread = ActivityManagerDefault.get().getApplicationThread();
        Object currentActivityThread = ActivityManagerDefault.get().getActivityThread();
        Intent registerIntent = null;
        return registerIntent;
    }

    /**
     * Chooses a static or an instance field lookup according to asStatic. It keeps the value only
     * when castIfAssignable accepts it for resultClass, although the declared return type stays
     * Object.
     */
    public static <F> Object getActivityManagerField(Object activityManager, String fieldName, Class<F> resultClass, boolean asStatic) {
        F fRet = UtilsObjects.castIfAssignable(asStatic ?
                        getActivityManagerStaticField(activityManager, fieldName) :
                        getActivityManagerField(activityManager, fieldName),
                resultClass
        );
        return fRet;
    }

    public static Object getActivityManagerField(Object activityManager, String fieldName) {
        return ReflectionsBase.getFromClassObjectRecursivelyAsObject(activityManager, fieldName);
    }

    public static Object getActivityManagerStaticField(Object activityManager, String fieldName) {
        return ReflectionsBase.getFromClassObjectStaticAsObject(activityManager, fieldName);
    }

    /**
     * Installs a new ActivityController through the manager's one-argument
     * setActivityController(IActivityController), found by reflection. The manager object is
     * looked up again instead of taken from the cache. Reflection failures are printed and
     * swallowed, so the caller gets no sign that the call failed.
     */
    public static void setActivityController() {
        Object activityManager = ActivityManagerDefault.get().getActivityManagerOrBinderProxyViaGetServiceOrDefault();
        Class activityControllerClass =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull("android.app.IActivityController");
        try {
            UtilsReflections.invokeMethod(false, "setActivityController", activityManager,
                    new Class[]{activityControllerClass},
                    new Object[]{
                            new ActivityController()
                    });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a dynamic IActivityController built by ActivityControllerProxy. Only
     * NoSuchMethodException from the two-argument form leads to the one-argument retry.
     * IllegalAccessException and InvocationTargetException from it are printed and end the method.
     */
    @RequiresPermission("android.Manifest.permission.SET_ACTIVITY_WATCHER")
    public static void setActivityControllerProxy(boolean imAMonkey) {
        Object activityManager = ActivityManagerDefault.get().getActivityManagerOrBinderProxyViaGetServiceOrDefault();
        Class activityControllerClass =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull("android.app.IActivityController");
        Object activityController =
                ActivityControllerProxy.get(activityControllerClass);
        try {

            UtilsReflections.invokeMethod(false,
                    "setActivityController",
                    activityManager,
                    new Class[]{activityControllerClass, boolean.class},
                    new Object[]{
                            activityController,
                            imAMonkey
                    });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException ivae) {
            // fall back to the variant without the monkey flag
            try {
                UtilsReflections.invokeMethod(false,
                        "setActivityController",
                        activityManager,
                        new Class[]{activityControllerClass},
                        new Object[]{
                                activityController
                        });
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }

        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
    }

    /**
     * Binder-level form: the watcher goes straight to the manager's binder, so a RemoteException
     * reaches the caller instead of being printed.
     */
    @RequiresPermission("android.Manifest.permission.SET_ACTIVITY_WATCHER")
    public static void setActivityController(IInterface watcher, boolean imAMonkey) throws RemoteException {
        IBinder remote = ActivityManagerDefault.getActivityManagerProxyRemote();
        setActivityController(remote, watcher, imAMonkey);
    }


    /**
     * Builds a dynamic implementation of IIntentReceiver, loaded by name, through
     * ActivityControllerProxy.get.
     */
    public static Object getIIntentReceiverProxy(boolean initClass) {
        Class activityThreadClass =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull("android.content.IIntentReceiver");
        Object activityController =
                ActivityControllerProxy.get(activityThreadClass);
        return activityController;
    }

    /**
     * Builds a dynamic implementation of IServiceConnection, loaded by name, through
     * ActivityControllerProxy.get.
     */
    public static Object getIServiceConnectionProxy(boolean initClass) {
        Class activityThreadClass =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(INTERFACE_android_app_IServiceConnection);
        Object activityController =
                ActivityControllerProxy.get(activityThreadClass);
        return activityController;
    }

    /**
     * Builds a proxy for the interface named by INTERFACE_android_app_IActivityThread through
     * ProxyFactory instead of ActivityControllerProxy.
     */
    @Deprecated
    public static Object getIActivityThreadProxy(boolean initClass) {
        Class activityThreadClass =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(INTERFACE_android_app_IActivityThread);
        Object activityController =
                ProxyFactory.get(activityThreadClass);
        return activityController;
    }



    /**
     * Lazily creates the only instance. The method lock is the class monitor, the same one used by
     * peekActivityManagerOrBinderProxy and getProcessObserver.
     */
    public static synchronized ActivityManagerDefault get() {
        if (getDefault == null) {
            getDefault = new ActivityManagerDefault();
        }
        return getDefault;
    }


    /**
     * Keeps the result of currentActivityThread() only when it is a java.lang.Thread instance. Any
     * other object, or null, gives null.
     */
    public static Thread getCurrentActivityThreadNotThrow() {
        Object activityThread = getCurrentActivityThreadAsObjViaMethodCurrentActivityThreadNotThrow();
        activityThread = activityThread != null &&
                Thread.class.isAssignableFrom(activityThread.getClass()) ? (Thread) activityThread : null;
        return (Thread) activityThread;
    }

    /**
     * Turns the three checked reflection exceptions into a logged warning and a null result.
     * Unchecked exceptions from the call still propagate.
     */
    public static Object getCurrentActivityThreadAsObjViaMethodCurrentActivityThreadNotThrow() {
        Exception ex;
        try {
            return getCurrentActivityThreadAsObjViaMethodCurrentActivityThread();
        } catch (ClassNotFoundException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        }
        new LoggableException(ex).warn(true);
        return null;
    }

    /**
     * Reads mBoundApplication from the thread object held in the static sCurrentActivityThread
     * field. getCurrentActivityThreadField does the two-step read.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "android.app.ActivityThread$AppBindData",
            safeCast = Object.class)
    public static Object getCurrentActivityThreadBoundAppField() {
        Object activityThreadAppThreadField =
                getCurrentActivityThreadField(M_BOUND_APPLICATION, Object.class);
        return activityThreadAppThreadField;
    }

    /**
     * Returns the mH field as a plain Object. getActivityThreadHandlerFrom reads the same field,
     * but from the object returned by currentActivityThread() instead of the static field.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "android.app.ActivityThread$H",
            safeCast = Handler.class)
    public static Object getCurrentActivityThreadHField() {
        Object activityThreadAppThreadField =
                getCurrentActivityThreadField(ACT_TH_FIELD_mH, Object.class);
        return activityThreadAppThreadField;
    }


    /**
     * Reads mAppThread from the thread object held in sCurrentActivityThread.
     * finishCurrentAppThreadInstrumentation uses this value as the application thread it reports.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "android.app.ActivityThread$ApplicationThread",
            safeCast = Thread.class)
    public static Object getCurrentActivityThreadAppThreadField() {
        Object activityThreadAppThreadField =
                getCurrentActivityThreadField(APP_TH_FIELD_mAppThread, Object.class);
        return activityThreadAppThreadField;
    }

    /**
     * Same read as getCurrentActivityThreadAppThreadField, but on an ActivityThread object the
     * caller supplies.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "android.app.ActivityThread$ApplicationThread",
            safeCast = Thread.class)
    public static Object getActivityThreadAppThreadField(Object activityThread) {
        Object sCurrentActivityThread =
                getActivityThreadField(activityThread, APP_TH_FIELD_mAppThread, Object.class);
        return sCurrentActivityThread;
    }

    /**
     * Two-step read: the static sCurrentActivityThread field gives the thread object, and the
     * named field is then read from it and checked against forClass.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "android.app.ActivityThread",
            safeCast = Thread.class)
    public static <T> T getCurrentActivityThreadField(String fieldNAme, Class<T> forClass) {
        Object staticCurrentActivityThreadField = getStaticCurrentActivityThreadField();
        T activityThreadField = getActivityThreadField(staticCurrentActivityThreadField, fieldNAme, forClass);
        return activityThreadField;
    }

    /**
     * The result is checked and typed by forClass, so callers that pass Object.class accept a
     * field of any type.
     */
    @RefCall(callOn = Build.VERSION_CODES.GINGERBREAD_MR1, callType = 1,
            resultTypes = "T", safeCast = Object.class)
    public static <T> T getActivityThreadField(Object activityThread, String fieldNAme, Class<T> forClass) {
        T activityThreadField =
                ReflectionsBase.getFromClassObjectCheckedFor(activityThread, fieldNAme, forClass, false);
        return activityThreadField;
    }


    /**
     * Loads ActivityThread with class initialization requested (true) before reading its static
     * sCurrentActivityThread field.
     */
    @RefCall(callOn = 1, callType = 1,
            resultTypes = "android.app.ActivityThread",
            safeCast = Object.class)
    public static Object getStaticCurrentActivityThreadField() {
        Object sCurrentActivityThread = ReflectionsBase.getFromClassStaticAsObject(
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(
                        CLASS_android_app_ActivityThread,
                        true
                ), ACT_TH_FIELD_STATIC_sCurrentActivityThread);
        return sCurrentActivityThread;
    }

    @Requires(to = "call another method before invoke it",
            what = "pl.torvavik.os.android.runtime." +
                    "UnsealHiddenApi.unseal(Context)")
    public static Object getCurrentActivityThreadAsObjViaMethodCurrentActivityThread()
            throws ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        Object activityThread = null;
        Class activityThreadClass = UtilsReflections.
                getClassForNameViaStackClassLoaderOrClosestOrNull(CLASS_android_app_ActivityThread);
        Method currentActivityThreadMethod = UtilsReflections.
                getClassMethodForName(activityThreadClass,
                        new Class[0],
                        ACT_TH_METHOD_currentActivityThread,
                        true);
        if (currentActivityThreadMethod != null) {
            activityThread = currentActivityThreadMethod.invoke(null);
        }
        // Covers both a method that could not be found and a call that returned null. The warning
        // logs the class, the method and a short caller trace, and null is returned.
        if (activityThread == null) {
            String logTrace = StackTraceInfo.getLogTrace(2, 6, true);
            BaseLogger.get().warn(TAG_AM_DEF, ":getCurrentActivityThreadAsObjViaMethodCurrentActivityThread() failed (null invoke/{}/{}) from: {}",
                    new Object[]{activityThreadClass, currentActivityThreadMethod, logTrace});
        }
        return activityThread;
    }

    public static Map<String, ?> getApksMapFromActivityThreads() throws IllegalAccessException {
        Object activityThread = getCurrentActivityThreadAsObjViaMethodCurrentActivityThreadNotThrow();
        return getApksMapFromActivityThread(activityThread);
    }

    /**
     * Reads mPackages from the ActivityThread passed in and returns it only if it is a Map. A null
     * thread or a value of another type gives null.
     */
    public static Map<String, ?> getApksMapFromActivityThread(Object activityThread) throws IllegalAccessException {
        Object mPackages = ReflectionsBase.getFromClassObjectRecursivelyAsObject(activityThread, M_PACKAGES);
        mPackages = mPackages != null &&
                Map.class.isAssignableFrom(mPackages.getClass()) ? (Map) mPackages : null;
        return (Map<String, ?>) mPackages;
    }

    public static Object
    getLoadedApkFromActivityThreadMap(String pkgName) throws IllegalAccessException {
        Map<String, ?> mPackages = getApksMapFromActivityThreads();
        return getLoadedApkFromThreadMap(mPackages, pkgName);
    }

    /**
     * Each map value is cast to WeakReference and then dereferenced. Example: pkgName
     * com.example.app with a live entry gives the loaded APK object. A missing key, a null map, a
     * null name or a cleared reference all give null.
     */
    public static Object getLoadedApkFromThreadMap(Map<String, ?> mPackages, String pkgName) throws IllegalAccessException {
        WeakReference<?> loadedApk = mPackages != null && pkgName != null ? (
                WeakReference<?>) mPackages.get(pkgName) : null;
        return loadedApk != null ? loadedApk.get() : null;
    }

    /**
     * Chains the package-map lookup for pkgName with a read of the loaded APK's mClassLoader
     * field, so any null along the way ends as null.
     */
    @Keep
    public static ClassLoader
    getApkClassLoaderFromActivityThread(String pkgName) throws IllegalAccessException {
        Object loadedApkFromActivityThreadMap = getLoadedApkFromActivityThreadMap(pkgName);
        return getClassLoaderFromViaFieldM(loadedApkFromActivityThreadMap);
    }

    /**
     * Returns the mClassLoader field only when it holds a ClassLoader, and null otherwise.
     */
    @Keep
    public static ClassLoader getClassLoaderFromViaFieldM(Object loadedApkFromActivityThreadMap) throws IllegalAccessException {
        Object classLoader =
                ReflectionsBase.getFromClassObjectRecursivelyAsObject(loadedApkFromActivityThreadMap, M_CLASS_LOADER);
        return classLoader != null &&
                ClassLoader.class.isAssignableFrom(classLoader.getClass()) ? (ClassLoader) classLoader : null;
    }

    /**
     * IllegalAccessException is printed and becomes a null result.
     */
    public static ClassLoader getApkClassLoaderFromActivityThreadNoThrow(String pkgName) {
        ClassLoader apkClassLoaderFromActivityThread = null;
        try {
            apkClassLoaderFromActivityThread = getApkClassLoaderFromActivityThread(pkgName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return apkClassLoaderFromActivityThread;
    }

    /**
     * The current loader is read before the write because the previous value is returned on
     * success. Null comes back when the write fails, and also when it succeeds but no loader was
     * stored before, so a null result alone does not show that the write failed.
     */
    @Keep
    public static ClassLoader
    setApkClassLoaderFromActivityThread(String pkgName, ClassLoader value) throws IllegalAccessException {
        Object loadedApkFromActivityThreadMap = getLoadedApkFromActivityThreadMap(pkgName);
        ClassLoader srcloader = getClassLoaderFromViaFieldM(loadedApkFromActivityThreadMap);
        boolean setRecursive = ReflectionsBase.setRecursive(loadedApkFromActivityThreadMap, M_CLASS_LOADER, value);
        return setRecursive ? srcloader : null;
    }

    /**
     * IllegalAccessException is printed and becomes a null result.
     */
    public static Handler getActivityThreadHandlerNotThrow() {
        Handler activityThreadHandler = null;
        try {
            activityThreadHandler = getActivityThreadHandler();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
        return activityThreadHandler;
    }

    @Requires(to = "call another method before invoke it",
            what = "pl.torvavik.os.android.runtime." +
                    "UnsealHiddenApi.unseal(Context)")
    public static Handler getActivityThreadHandler() throws IllegalAccessException {
        Object currentActivityThread = getCurrentActivityThreadAsObjViaMethodCurrentActivityThreadNotThrow();
        return getActivityThreadHandlerFrom(currentActivityThread);
    }

    public static Handler getActivityThreadHandlerFrom(Object currentActivityThread) throws IllegalAccessException {
        Object mH = ReflectionsBase.getFromClassObjectRecursivelyAsObject(currentActivityThread, ACT_TH_FIELD_mH);
        mH = mH != null ? (Handler) mH : null;
        return (Handler) mH;
    }



    /**
     * Loads android.app.IActivityManager. getTransactionId reads transaction constants from this
     * class first.
     */
    @Keep
    public static Class<?> getActivityManagerInterfaceClass(boolean initClass) {
        Class<?> class_am = UtilsReflections.
                getClassForNameViaStackClassLoaderOrClosestOrNull(
                        INTERFACE_android_app_IActivityManager, initClass);
        return class_am;
    }

    /**
     * Loads android.app.ActivityManager, which owns getService() and, from API 26, the manager
     * Singleton.
     */
    @Keep
    public static Class<?> getActivityManagerClass(boolean initClass) {
        Class<?> class_am = UtilsReflections.
                getClassForNameViaStackClassLoaderOrClosestOrNull(
                        CLASS_android_app_ActivityManager, initClass);
        return class_am;
    }

    /**
     * Loads ActivityManagerNative. It is used for getDefault() and for the gDefault Singleton
     * below API 26, and as the second source of transaction constants.
     */
    @Keep
    public static Class<?> getActivityManagerNativeClass(boolean initClass) {
        Class<?> class_am_native = UtilsReflections.
                getClassForNameViaStackClassLoaderOrClosestOrNull(
                        CLASS_android_app_ActivityManagerNative, initClass);
        return class_am_native;
    }

    /**
     * Replaces mInstance inside the manager Singleton chosen by
     * getActivityManagerNativeDefaultSingleton and returns setRecursive's success flag. Example:
     * on API 28 the target is ActivityManager.IActivityManagerSingleton, and on API 25 it is
     * ActivityManagerNative.gDefault. The cached _activityManagerOrBinderProxy and _remote are not
     * cleared here, so they keep what was looked up before.
     */
    @Keep
    public static boolean setActivityManagerNativeSingletonDefault(Object gDefaultActivityManagerProxy, boolean initClass) {
        Object activityManagerNativeDefaultSingleton = getActivityManagerNativeDefaultSingleton(initClass);
        return ReflectionsBase.setRecursive(
                activityManagerNativeDefaultSingleton,
                "mInstance",
                gDefaultActivityManagerProxy
        );

    }

    /**
     * Chooses the class and the field with the same API 26 test, so the class and field names
     * always belong to the same platform generation.
     */
    @Keep
    public static Object getActivityManagerNativeDefaultSingleton(boolean initClass) {
        Class<?> activityManagerNativeClass =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        getActivityManagerClass(initClass) :
                        getActivityManagerNativeClass(initClass);
        Object nativeDefaultSingleton = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                ReflectionsBase.getFromClassStaticAsObject(activityManagerNativeClass, AM_S_FIELD_IActivityManagerSingleton) :
                ReflectionsBase.getFromClassStaticAsObject(activityManagerNativeClass, AM_NATIVE_S_FIELD_gDefault);
        return nativeDefaultSingleton;
    }


    /**
     * Filters the result of the static call by type. It is returned only when forObj is non-null
     * and the result's class is assignable to it, and otherwise null is returned even though the
     * call succeeded.
     */
    public static <T> T invokeActivityThreadClassMethodFor(Class<T> forObj, String method,
                                                           Class[] params, Object[] args, ClassLoader loader, boolean initClass)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object activityThreadResult = invokeActivityThreadClassMethod(method, params, args, loader, initClass);
        activityThreadResult = activityThreadResult != null && forObj != null &&
                forObj.isAssignableFrom(activityThreadResult.getClass()) ? activityThreadResult : null;
        return (T) activityThreadResult;
    }

    /**
     * Static call on ActivityThread, with the class resolved through the given loader. initClass
     * decides whether the class is initialized when it is loaded.
     */
    public static Object invokeActivityThreadClassMethod(String method,
                                                         Class[] params, Object[] args, ClassLoader loader, boolean initClass)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object activityThreadResult = UtilsReflections.
                invokeStatic(method, CLASS_android_app_ActivityThread, loader,
                        initClass, params, args);
        return activityThreadResult;
    }

    /**
     * Same static-call pattern, aimed at ActivityManagerNative.
     */
    public static Object invokeActivityManagerNativeClassMethod(String method,
                                                                Class[] params, Object[] args, ClassLoader loader, boolean initClass)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object activityThreadResult = UtilsReflections.
                invokeStatic(method, CLASS_android_app_ActivityManagerNative, loader,
                        initClass, params, args);
        return activityThreadResult;
    }

    /**
     * Same static-call pattern, aimed at android.app.ActivityManager.
     */
    public static Object invokeActivityManagerClassMethod(String method,
                                                          Class[] params, Object[] args, ClassLoader loader, boolean initClass)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object activityManagerClassResult = UtilsReflections.
                invokeStatic(method, CLASS_android_app_ActivityManager, loader,
                        initClass, params, args);
        return activityManagerClassResult;
    }


    /**
     * Private, so the only instance is the one get() creates.
     */
    private ActivityManagerDefault() {

    }

    /**
     * Reads mInstance of the current Singleton through the android.util.Singleton class itself, so
     * the field is found whatever subclass holds it. Unlike peekActivityManagerOrBinderProxy, it
     * reads the current value each time and caches nothing.
     */
    @Keep
    public Object getActivityManagerProxyViaSingleton() {
        Object gDefault = getActivityManagerNativeDefaultSingleton(false);
        Object rawIActivityManager = ReflectionsBase.getFromClassAsObject(
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull("android.util.Singleton"),
                gDefault,
                "mInstance"
        );
        return rawIActivityManager;
    }


    /**
     * Each transaction code is the per-API base plus a fixed offset. Example:
     * PEEK_SERVICE_TRANSACTION is -3 + 84 = 81 from API 28 and 1 + 84 = 85 below it. The codes are
     * sent exactly as computed, except FINISH_INSTRUMENTATION_TRANSACTION, which getTransactionId
     * may replace with a value read by name.
     */
    private static final int PEEK_SERVICE_TRANSACTION = FIRST_CALL_TRANSACTION + 84;
    private static final int GET_CALLING_ACTIVITY_TRANSACTION = FIRST_CALL_TRANSACTION + 21;
    private static final int GET_CALLING_PACKAGE_TRANSACTION = FIRST_CALL_TRANSACTION + 20;
    private static final int GET_RUNNING_EXTERNAL_APPLICATIONS_TRANSACTION = FIRST_CALL_TRANSACTION + 107;
    private static final int MOVE_TASK_TO_FRONT_TRANSACTION = FIRST_CALL_TRANSACTION + 23;
    private static final int MOVE_ACTIVITY_TASK_TO_BACK_TRANSACTION = FIRST_CALL_TRANSACTION + 74;
    private static final int MOVE_TASK_BACKWARDS_TRANSACTION = FIRST_CALL_TRANSACTION + 25;
    private static final int MOVE_TASK_TO_STACK_TRANSACTION = FIRST_CALL_TRANSACTION + 168;
    private static final int GET_TASK_FOR_ACTIVITY_TRANSACTION = FIRST_CALL_TRANSACTION + 26;
    private static final int GET_TASKS_TRANSACTION = FIRST_CALL_TRANSACTION + 22;
    private static final int REGISTER_TASK_STACK_LISTENER_TRANSACTION = FIRST_CALL_TRANSACTION + 242;
    private static final int GET_ALL_STACK_INFOS_TRANSACTION = FIRST_CALL_TRANSACTION + 170;
    private static final int GET_STACK_INFO_TRANSACTION = FIRST_CALL_TRANSACTION + 172;

    private static final int START_ACTIVITY_TRANSACTION = FIRST_CALL_TRANSACTION + 2;
    private static final int SET_ACTIVITY_CONTROLLER_TRANSACTION = FIRST_CALL_TRANSACTION + 56;

    private static final int REGISTER_PROCESS_OBSERVER_TRANSACTION = FIRST_CALL_TRANSACTION + 132;
    private static final int UNREGISTER_PROCESS_OBSERVER_TRANSACTION = FIRST_CALL_TRANSACTION + 133;

    private static final int START_INSTRUMENTATION_TRANSACTION = FIRST_CALL_TRANSACTION + 43;
    /**
     * This constant's name is the key getTransactionId reads from IActivityManager and
     * ActivityManagerNative, so renaming it changes the lookup.
     */
    private static final int FINISH_INSTRUMENTATION_TRANSACTION = FIRST_CALL_TRANSACTION + 44;
    private static final int UPDATE_CONFIGURATION_TRANSACTION = FIRST_CALL_TRANSACTION + 46;
    /**
     * Interface token written first into every request parcel. The receiving side checks it before
     * it reads any argument.
     */
    private static String
            DESCRIPTOR_IAM = "android.app.IActivityManager";
    /**
     * From here on the codes are non-final statics, unlike the final ones above.
     */
    private static int SET_REQUESTED_ORIENTATION_TRANSACTION = FIRST_CALL_TRANSACTION + 69;
    private static int GET_REQUESTED_ORIENTATION_TRANSACTION = FIRST_CALL_TRANSACTION + 70;
    private static int GET_MEMORY_INFO_TRANSACTION = FIRST_CALL_TRANSACTION + 75;
    private static int OPEN_CONTENT_URI_TRANSACTION = FIRST_CALL_TRANSACTION + 4;
    private static int ENTER_SAFE_MODE_TRANSACTION = FIRST_CALL_TRANSACTION + 65;
    private static int SHUTDOWN_TRANSACTION = FIRST_CALL_TRANSACTION + 86;
    private static int KILL_APPLICATION_TRANSACTION = FIRST_CALL_TRANSACTION + 95;
    private static int KILL_APPLICATION_PROCESS_TRANSACTION = FIRST_CALL_TRANSACTION + 98;
    private static int IS_TOP_OF_TASK_TRANSACTION = FIRST_CALL_TRANSACTION + 224;

    /**
     * Parcel layout: interface token, then the watcher's binder (null when there is no watcher),
     * then the monkey flag as 1 or 0.
     */
    @RequiresPermission("android.Manifest.permission.SET_ACTIVITY_WATCHER")
    public static void setActivityController(IBinder remote, IInterface watcher, boolean imAMonkey) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(watcher != null ? watcher.asBinder() : null);
        data.writeInt(imAMonkey ? 1 : 0);
        try {
            remote.transact(SET_ACTIVITY_CONTROLLER_TRANSACTION, data, _reply, 0);
            // readException rethrows an exception that the manager encoded in the reply header, so
            // a failure on the manager side, such as a missing permission, surfaces here as an
            // exception.
            _reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws. The other transaction helpers below follow the same pattern.
            data.recycle();
            _reply.recycle();
        }
    }

    /**
     * Convenience form on the singleton's cached binder, which must be available for the
     * transaction to be sent.
     */
    public static IBinder peekService(Intent service, String resolvedType,
                                      String opPkgName)
            throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        return peekService(remote, service, resolvedType,
                opPkgName);
    }

    /**
     * service must be non-null because it is written with writeToParcel directly, without a
     * presence flag. After the exception header the reply carries a single binder, which can be
     * null.
     */
    public static IBinder peekService(IBinder remote,
                                      Intent service, String resolvedType,
                                      String opPkgName)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        service.writeToParcel(data, 0);
        data.writeString(resolvedType);
        data.writeString(opPkgName);
        IBinder res;
        try {
            remote.transact(PEEK_SERVICE_TRANSACTION, data, reply, 0);
            reply.readException();
            res = reply.readStrongBinder();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return res;
    }

    /**
     * ComponentName.readFromParcel returns null when the reply holds a null marker, so a null
     * result is possible.
     */
    public static ComponentName
    getCallingActivity(IBinder remote, IBinder token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        ComponentName res;
        try {
            remote.transact(GET_CALLING_ACTIVITY_TRANSACTION, data, reply, 0);
            reply.readException();
            res = ComponentName.readFromParcel(reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return res;
    }

    /**
     * Reads one string after the exception header, and that string may be null.
     */
    public static String getCallingPackage(IBinder remote, IBinder token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        String res;
        try {
            remote.transact(GET_CALLING_PACKAGE_TRANSACTION, data, reply, 0);
            reply.readException();
            res = reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return res;
    }

    /**
     * Builds the list from a typed array in the reply using ApplicationInfo.CREATOR.
     */
    public List<ApplicationInfo>
    getRunningExternalApplications(IBinder remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        List<ApplicationInfo> list;
        try {
            remote.transact(GET_RUNNING_EXTERNAL_APPLICATIONS_TRANSACTION, data, reply, 0);
            reply.readException();
            list = reply.createTypedArrayList(ApplicationInfo.CREATOR);
        } finally {
            data.recycle();
            reply.recycle();
        }
        return list;
    }

    /**
     * options is preceded by a presence flag: 1 followed by the Bundle, or 0 alone when options is
     * null. This matches how the receiver reads an optional Parcelable.
     */
    @RequiresPermission("android.permission.REORDER_TASKS")
    public static void moveTaskToFront(IBinder remote,
                                       int task, int flags, Bundle options) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeInt(task);
        data.writeInt(flags);
        if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        try {
            remote.transact(MOVE_TASK_TO_FRONT_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Convenience form on the singleton's cached binder.
     */
    @RequiresPermission("android.permission.REORDER_TASKS")
    public
    static void moveTaskToFront(int task, int flags, Bundle options) throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        moveTaskToFront(remote, task, flags, options);
    }

    /**
     * Convenience form on the singleton's cached binder.
     */
    @RequiresPermission("android.permission.REORDER_TASKS")
    public boolean moveActivityTaskToBack(IBinder token, boolean nonRoot) throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        return moveActivityTaskToBack(remote, token, nonRoot);
    }



    /* the result of the native call is read as reply.readInt() where != 0 means true */
    @RequiresPermission("android.permission.REORDER_TASKS")
    public boolean
    moveActivityTaskToBack(IBinder remote, IBinder token, boolean nonRoot) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        // The boolean travels as an int, 1 for true and 0 for false.
        data.writeInt(nonRoot?1:0);
        try {
            remote.transact(MOVE_ACTIVITY_TASK_TO_BACK_TRANSACTION, data, reply, 0);
            reply.readException();
            // Returning from inside try still runs the finally block, so the parcels are recycled
            // after the int has been read.
            return reply.readInt() != 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Writes only the task id. Nothing is read beyond the exception header.
     */
    public void moveTaskBackwards(IBinder remote, int task) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeInt(task);
        try {
            remote.transact(MOVE_TASK_BACKWARDS_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Writes taskId, stackId and toTop (as 1 or 0) in the order the receiver reads them.
     */
    public void moveTaskToStack(IBinder remote, int taskId, int stackId, boolean toTop) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeInt(taskId);
        data.writeInt(stackId);
        data.writeInt(toTop ? 1 : 0);
        try {
            remote.transact(MOVE_TASK_TO_STACK_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Calls moveTaskToFront by reflection on the manager object instead of by transaction,
     * matching arguments to parameters by type so one call fits signatures that place the values
     * differently. Only methods declared directly on the object's runtime class are searched. It
     * returns true once invoke returns without throwing. The exceptions listed are printed and
     * give false, including NullPointerException when no manager object exists.
     */
    @RequiresPermission("android.permission.REORDER_TASKS")
    public boolean invokeMoveToFront(final int taskId, final int flags, final Bundle bundle) {
        Object nativeManager = peekActivityManagerOrBinderProxy();
        try {
            Method[] declaredMethods = nativeManager.getClass().getDeclaredMethods();
            List<Method> moveMethods = new ArrayList<>();
            for (Method m : declaredMethods) {
                if (m.getName().equals(METHOD_MOVE_TASK_TO_FRONT)) {
                    moveMethods.add(m);
                }
            }
            if (!moveMethods.isEmpty()) {
                // arguments keyed by type, taken in the order of the method's parameters
                MultiValueMap byParameters = new MultiValueMap() {
                    {
                        add(int.class, taskId);
                        add(int.class, flags);
                        add(Bundle.class, bundle);
                    }
                };

                // getDeclaredMethods returns methods in no fixed order, so when several overloads
                // share the name, which one is taken first is not fixed.
                Method method = moveMethods.get(0);
                // setAccessible allows a declaration that is not public to be invoked.
                UtilsAccessible.setAccessible(method, true);
                List<Object> params = new ArrayList<>();
                Class<?>[] parameterTypes = method.getParameterTypes();
                // Example: for parameters (int, int, Bundle), the first int takes taskId, the
                // second takes flags and the Bundle takes bundle.
                for (Class pType:parameterTypes) {
                    Object arg = byParameters.removeFI(pType);
                    params.add(arg);
                }
                method.invoke(nativeManager,params.toArray());
                return true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a proxy that implements ITaskStackListener and IInterface, using the caller's class
     * loader found from the stack, and registers it with the manager through the cached binder.
     */
    public static void registerTaskStackListenerProxy() throws RemoteException {
        Class iTaskStackListener =
                UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(
                        "android.app.ITaskStackListener",
                        true);
        ClassLoader callingClassLoaderOrNull = UtilsStack.getCallingClassLoaderOrNull(true);
        Object proxy = ProxyFactory
                .get(callingClassLoaderOrNull,iTaskStackListener, IInterface.class);
        registerTaskStackListener((IInterface) proxy);
    }

    public static void registerTaskStackListener(IInterface listener) throws RemoteException {
        IBinder mRemote = ActivityManagerDefault.get().getRemoteFromActivityManagerOrBinderProxy();
        registerTaskStackListener(mRemote, listener);
    }

    /**
     * listener must be non-null because its binder is taken with asBinder() before the request is
     * sent. Only the exception header is read.
     */
    public static void registerTaskStackListener(IBinder mRemote, IInterface listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(listener.asBinder());
        try {
            mRemote.transact(REGISTER_TASK_STACK_LISTENER_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The result is only logged and nothing is returned. The get() call just makes creation of the
     * singleton explicit, since getActivityManagerProxyRemote calls it too.
     */
    public static void getStackInfo(int stackId) throws RemoteException, SecurityException {
        ActivityManagerDefault.get();
        IBinder remote = getActivityManagerProxyRemote();
        getStackInfo(remote, stackId);
    }

    public static void getAllStackInfos() throws RemoteException, SecurityException {
        ActivityManagerDefault.get();
        IBinder remote = getActivityManagerProxyRemote();
        getAllStackInfos(remote);
    }

    /**
     * Only the exception header is read. The rest of the reply is dropped when the parcel is
     * recycled, and the end of the call is logged at error level.
     */
    public static void getAllStackInfos(IBinder remote) throws RemoteException, SecurityException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        try {
            remote.transact(GET_ALL_STACK_INFOS_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
        Log.e(TAG_AM_DEF, "getAllStackInfo: END");
    }

    /**
     * Reads just the first int after the exception header and logs it when it is non-zero. Any
     * further reply data is dropped with the parcel.
     */
    public static void getStackInfo(IBinder remote, int stackId) throws RemoteException, SecurityException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeInt(stackId);
        try {
            remote.transact(GET_STACK_INFO_TRANSACTION, data, reply, 0);
            reply.readException();
            int res = reply.readInt();
            if (res != 0) {
                Log.e(TAG_AM_DEF, "getStackInfo: " + res);
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        Log.e(TAG_AM_DEF, "getStackInfo: END");
    }

    /**
     * Calls the manager's startInstrumentation with the signature the running API uses, passing
     * null for the watcher and for the UI automation connection. Example: on API 17 the call has 6
     * parameters. On API 19, or any level below 21 other than 17, it has 7 and adds the
     * connection. From API 21 it has 8 and adds a null ABI override.
     */
    @Requires(to = "call another method before invoke it",
            what = "pl.torvavik.os.android.runtime." +
                    "UnsealHiddenApi.unseal(Context)")
    public boolean startInstrumentation(
            ComponentName className, String profileFile,
            Bundle arguments, int flags, int userId) throws Exception {
        // The Bundle is set to disallow file descriptors before it is written for the call. A null
        // Bundle is passed on unchanged.
        if (arguments != null) {
            setAllowFds(arguments, false);
        }
        Class IInstrumentationWatcherClass = getClassOrNull(INTERFACE_ANDROID_APP_IINSTRUMENTATION_WATCHER);
        Class IUiAutomationConnectionClass = getClassOrNull(INTERFACE_ANDROID_APP_IUI_AUTOMATION_CONNECTION);
        String abiOverride = null;
        int sdkInt = Build.VERSION.SDK_INT;
        Object[] argsObjects;
        if (sdkInt == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            argsObjects = new Object[]{
                    className, profileFile, flags,
                    arguments, null, userId
            };
        } else if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            argsObjects = new Object[]{
                    className, profileFile, flags,
                    arguments, null, null,
                    userId
            };
        } else {
            argsObjects = new Object[]{
                    className, profileFile, flags,
                    arguments, null, null,
                    userId, abiOverride
            };
        }

        Class[] classes;
        if (sdkInt == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            classes = new Class[]{
                    ComponentName.class, String.class, int.class,
                    Bundle.class, IInstrumentationWatcherClass,
                    int.class
            };
        } else if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
            classes = new Class[]{
                    ComponentName.class,
                    String.class,
                    int.class,
                    Bundle.class,
                    IInstrumentationWatcherClass,
                    IUiAutomationConnectionClass,
                    int.class
            };
        } else {
            classes = new Class[]{
                    ComponentName.class,
                    String.class,
                    int.class,
                    Bundle.class,
                    IInstrumentationWatcherClass,
                    IUiAutomationConnectionClass,
                    int.class,
                    String.class
            };
        }
        Boolean Start = invokeActivityManagerMethod(boolean.class,
                METHOD_START_INSTRUMENTATION,
                classes,
                argsObjects
        );
        return Start.booleanValue();
    }

    /**
     * Resolves a class by name through the stack-based loader lookup and gives null when it cannot
     * be found. Callers put the result straight into parameter type arrays.
     */
    private Class getClassOrNull(String className) {
        return UtilsReflections.getClassForNameViaStackClassLoaderOrClosestOrNull(className);
    }

    /**
     * Calls the Bundle's setAllowFds(boolean) by reflection and unboxes its boolean return value.
     */
    @Requires(to = "call another method before invoke it",
            what = "pl.torvavik.os.android.runtime." +
                    "UnsealHiddenApi.unseal(Context)")
    public static boolean
    setAllowFds(Bundle arguments, boolean allow) throws
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException {
        return UtilsReflections.invokeMethodForPrimitive(
                boolean.class,
                METHOD_SET_ALLOW_FDS,
                arguments,
                new Class[]{boolean.class},
                new Object[]{allow}
        ).booleanValue();
    }
    /**
     * Restarts with the launch intent UtilsIntent gives for this context, and with deferred UI,
     * since restartAppViaUInstrumentationAdLaunch passes true.
     */
    public static boolean restartAppViaUInstrumentationAdLaunchDefault(Context context) {
        Intent contextCachedLaunchIntent = UtilsIntent.getLaunchContextIntent(context, false);
        return  restartAppViaUInstrumentationAdLaunch(context,contextCachedLaunchIntent);
    }

    public static boolean restartAppViaUInstrumentationAdLaunch(Context context, Intent intent) {
        return restartAppViaUInstrumentationAdLaunchOrDeferred(context, intent, true);
    }

    /**
     * The arguments carry one boolean mode key plus the intent under INTENT_KEY, which
     * SuperContextInstrumentation reads. Example: deferredUi true sets
     * LAUNCH_ACTIVITY_DEFERRED_KEY, and false sets LAUNCH_ACTIVITY_KEY.
     */
    public static boolean restartAppViaUInstrumentationAdLaunchOrDeferred(Context context, Intent intent,boolean deferredUi) {
        Bundle arguments = new Bundle();
        String actKey = deferredUi?SuperContextInstrumentation.LAUNCH_ACTIVITY_DEFERRED_KEY:
                SuperContextInstrumentation.LAUNCH_ACTIVITY_KEY ;
        arguments.putBoolean(actKey,true);
        arguments.putParcelable(SuperContextInstrumentation.INTENT_KEY,intent);
        boolean restarted = ActivityManagerDefault.get().restartAppViaUInstrumentation(context, arguments);
        return restarted;
    }


    /**
     * Same pattern as the launch variant, with BROADCAST_KEY as the mode.
     */
    public static boolean restartAppViaUInstrumentationAdBroadcast(Context context,Intent intent) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SuperContextInstrumentation.BROADCAST_KEY,true);
        arguments.putParcelable(SuperContextInstrumentation.INTENT_KEY,intent);
        boolean restarted = ActivityManagerDefault.get().restartAppViaUInstrumentation(context, arguments);
        return restarted;
    }

    /**
     * Uses LAUNCH_SERVICE_KEY as the mode. With addStartFlag set, CoreService.addStartFlags is
     * applied to intent after it has been put into the Bundle.
     */
    public static boolean restartAppViaUInstrumentationAdLaunchService(Context context,Intent intent,boolean addStartFlag) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(SuperContextInstrumentation.LAUNCH_SERVICE_KEY,true);
        arguments.putParcelable(SuperContextInstrumentation.INTENT_KEY,intent);
        if (addStartFlag) {
            CoreService.addStartFlags(intent);
        }
        boolean restarted = ActivityManagerDefault.get().restartAppViaUInstrumentation(context, arguments);
        return restarted;
    }

    /**
     * Restarts with no arguments Bundle, so startInstrumentation skips setAllowFds and sends null
     * arguments.
     */
    public static boolean restartAppViaUInstrumentationNoLaunch(Context context) {
        boolean restarted = ActivityManagerDefault.get().restartAppViaUInstrumentation(context,null);
        return restarted;
    }
    public static boolean restartAppViaUInstrumentationNoLaunch(Context context, Bundle arguments) {
        boolean restarted = ActivityManagerDefault.get().restartAppViaUInstrumentation(context, arguments);
        return restarted;
    }

    public boolean restartAppViaUInstrumentation(Context context) {
        return restartAppViaUInstrumentation(context, null);
    }
    public boolean restartAppViaUInstrumentation(Context context, Bundle arguments) {
        return restartAppViaUInstrumentation(context, arguments, true);
    }
    /**
     * Logs the caller trace as a warning, unseals hidden-API access when hiddenApiBypass is set,
     * and then starts the first instrumentation the app's own package declares. It runs for the
     * context's user, with no profile file and flags 0. Any exception, including the
     * IllegalStateException for a package without instrumentation, is logged as an error and gives
     * false.
     */
    public boolean restartAppViaUInstrumentation(Context context,
                                                 Bundle arguments, boolean hiddenApiBypass) {
        boolean restarted = false;
        try {
            String logTrace = StackTraceInfo.getLogTrace(1, 6, true);
            new LoggableException().
                    warn("{}:restartAppViaUInstrumentation() called from: {}",
                            new Object[]{TAG_AM_DEF, logTrace}, true);
            // Unsealing has to come before the reflective calls below, because those calls carry
            // @Requires notes that ask for it first.
            if (hiddenApiBypass) UnsealHiddenApi.unsealIfNeed(context,false);
            Context app = UtilsContext.getApplicationFromContextThenBaseContext(context);
            ComponentName contextInstrumentation = getContextInstrumentation(app,0);
            int userId = getContextUserId(app);
            restarted = startInstrumentation(contextInstrumentation,null,arguments,0,userId);
        } catch (Exception thr) {
            new LoggableException("Failed start instrumentation",thr).error();
        }
        return restarted;
    }

    /**
     * Calls Context.getUserId() by reflection and unboxes the int it returns.
     */
    public static int getContextUserId(Context context) throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException {
        return UtilsReflections.invokeMethodForPrimitive(
                    int.class,
                    ActivityManagerDefault.METHOD_GET_USER_ID,
                    context,
                    new Class[0],
                    new Object[0]
            ).intValue();
    }

    /**
     * Queries the instrumentation declared for the context's own package and builds that entry's
     * full component name. Throws IllegalStateException when the query yields no entry at the
     * start of the list, which includes the case where no PackageManager is available.
     */
    public static ComponentName getContextInstrumentation(Context contextd,int indexAt) throws ClassNotFoundException, IllegalStateException {
        String contextPackageName = UtilsContext.getContextPackageName(contextd);
        PackageManager packageManager = UtilsPackages.getContextPackageManagerOrNull(contextd);
        List<InstrumentationInfo> instrumentationInfoList =
                packageManager != null ? packageManager.queryInstrumentation(contextPackageName,
                        0) : null;
        InstrumentationInfo instrumentationInfo = UtilsArrays.getAtSafe(instrumentationInfoList, 0);
        if (instrumentationInfo == null) {
            throw new IllegalStateException("Failed to restart app via context " +
                    "instrumentation - null InstrumentationInfo at index: "+indexAt);
        }
        ComponentName componentNameFromInstrumentationInfo =
                UtilsComponentName.getContextComponentNameFullOrNull(contextd,instrumentationInfo.name);
        return componentNameFromInstrumentationInfo;
    }


    /**
     * Reads the current ActivityThread's mAppThread and narrows it to IInterface, or null if it is
     * not one. It then reports the instrumentation finished with result code -1 and an empty
     * Bundle.
     */
    public static void finishCurrentAppThreadInstrumentation() throws RemoteException {

        Object mAppThread =
                ActivityManagerDefault.getCurrentActivityThreadAppThreadField();
        IInterface iAppThread =
                UtilsObjects.castIfAssignable(mAppThread, IInterface.class);
        ActivityManagerDefault.finishInstrumentation(iAppThread,-1,new Bundle());
    }

    /**
     * Sends on the singleton's cached binder.
     */
    public static void finishInstrumentation(IInterface appThread, int code, Bundle arguments) throws RemoteException {
        IBinder mRemote = get().getRemoteFromActivityManagerOrBinderProxy();
        finishInstrumentation(mRemote,appThread,code,arguments);
    }

    /**
     * Reflective startActivity call on the manager, whose boxed int result is unboxed.
     */
    private int
    startActivity(Class[] parameters, Object[] args)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        return invokeActivityManagerMethod(int.class,
                METHOD_START_ACTIVITY,
                parameters,
                args
        ).intValue();
    }

    /**
     * Dispatches on the exact API level to the signature that level uses. Example: SDK 19 goes to
     * startActivity4 with profileFile and profileFd, and SDK 23 goes to startActivity5. SDK 16 or
     * 29 reach the default branch and throw RuntimeException.
     */
    public int startActivity(Object whoThread, String callingPackage,
                             Intent intent, String resolvedType, IBinder resultTo,
                             String resultWho, int requestCode, int flags,
                             String profileFile, ParcelFileDescriptor profileFd,
                             Bundle options) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        int startActivity;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
            case Build.VERSION_CODES.KITKAT:
            case Build.VERSION_CODES.KITKAT_WATCH:
                startActivity = startActivity4(whoThread, callingPackage,
                        intent, resolvedType, resultTo,
                        resultWho, requestCode, flags,
                        profileFile, profileFd, options);
                break;
            case Build.VERSION_CODES.P:
            case Build.VERSION_CODES.O_MR1:
            case Build.VERSION_CODES.O:
            case Build.VERSION_CODES.N_MR1:
            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.M:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
            case Build.VERSION_CODES.LOLLIPOP:
                // whoThread is cast to IInterface here, so on these levels it has to be one.
                startActivity = startActivity5((IInterface) whoThread, callingPackage,
                        intent, resolvedType, resultTo,
                        resultWho, requestCode, flags,
                        profileFd, options);
                break;
            default:
                throw new RuntimeException("Can't start activity not implemented " +
                        "instrumentation method for sdk int: " + Build.VERSION.SDK_INT);
        }

        return startActivity;
    }

    /**
     * Ten-parameter form with a ProfilerInfo slot in ninth position, whose class is looked up by
     * name.
     */
    protected int
    startActivity5(IInterface appThread, String callingPackage,
                   Intent intent, String resolvedType, IBinder resultTo,
                   String resultWho, int requestCode, int flags,
                   Object profilerInfo, Bundle options) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        Class[] Classes = new Class[]{
                getClassOrNull(CLASS_ANDROID_APP_IAPPLICATION_THREAD),
                String.class,
                Intent.class,
                String.class,
                IBinder.class,
                String.class,
                int.class,
                int.class,
                getClassOrNull(CLASS_android_app_ProfilerInfo),
                Bundle.class
        };

        Object[] args = new Object[]{
                appThread, callingPackage, intent,
                resolvedType, resultTo, resultWho, requestCode,
                flags, profilerInfo, options
        };
        return startActivity(Classes, args);
    }

    /**
     * Eleven-parameter form with separate slots for the profile file and the profile descriptor.
     */
    protected int
    startActivity4(Object whoThread, String callingPackage,
                   Intent intent, String resolvedType, IBinder resultTo,
                   String resultWho, int requestCode, int flags,
                   String profileFile, ParcelFileDescriptor profileFd,
                   Bundle options) throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        Class[] Classes = new Class[]{
                getClassOrNull(CLASS_ANDROID_APP_IAPPLICATION_THREAD),
                String.class,
                Intent.class,
                String.class,
                IBinder.class,
                String.class,
                int.class,
                int.class,
                String.class,
                ParcelFileDescriptor.class,
                Bundle.class
        };

        Object[] args = new Object[]{
                whoThread, callingPackage, intent, resolvedType, resultTo, resultWho, requestCode,
                flags, profileFile, profileFd, options
        };

        return startActivity(Classes, args);
    }



    /**
     * Hand-built request whose writes must follow the receiver's read order. After the token it
     * writes the caller's binder (null allowed), intent, resolved type and granted URIs. Then come
     * mode, result token, result who, request code and the two boolean ints. Last are the profile
     * file, the optional descriptor with its presence flag, and the auto-stop flag. intent must be
     * non-null because it is written with writeToParcel. The int result follows the exception
     * header.
     */
    public int startActivity(IBinder remote,
                             IInterface caller, Intent intent,
                             String resolvedType, Uri[] grantedUriPermissions,
                             int grantedMode, IBinder resultTo,
                             String resultWho, int requestCode, boolean onlyIfNeeded, boolean debug,
                             String profileFile, ParcelFileDescriptor profileFd,
                             boolean autoStopProfiler) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(caller != null ? caller.asBinder() : null);
        intent.writeToParcel(data, 0);
        data.writeString(resolvedType);
        data.writeTypedArray(grantedUriPermissions, 0);
        data.writeInt(grantedMode);
        data.writeStrongBinder(resultTo);
        data.writeString(resultWho);
        data.writeInt(requestCode);
        data.writeInt(onlyIfNeeded ? 1 : 0);
        data.writeInt(debug ? 1 : 0);
        data.writeString(profileFile);
        if (profileFd != null) {
            data.writeInt(1);
            // With this flag, ParcelFileDescriptor closes its own descriptor after writing it, so
            // profileFd should not be used after the call.
            profileFd.writeToParcel(data, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            data.writeInt(0);
        }
        data.writeInt(autoStopProfiler ? 1 : 0);
        int result;
        try {
            remote.transact(START_ACTIVITY_TRANSACTION, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return result;
    }

    /**
     * Lazily creates one shared Binder under the class lock. Its onTransact unregisters this
     * observer on every incoming call and then hands the call to Binder.onTransact. A
     * RemoteException from unregistering is printed and does not stop that hand-off.
     */
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    protected static IBinder getProcessObserver() {
        synchronized (ActivityManagerDefault.class) {
            if (_testProcessObserverBinder == null) {
                Binder testProcessObserverBinder = new Binder() {
                    @Keep
                    @Override
                    protected boolean
                    onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        try {
                            unregisterProcessObserver(this);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return super.onTransact(code, data, reply, flags);
                    }
                };

                _testProcessObserverBinder = testProcessObserverBinder;
            }
            return _testProcessObserverBinder;
        }
    }


    /**
     * Registers the shared observer. A RemoteException is only printed.
     */
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    public static void testRegisterProcessObserver() {
        try {
            registerProcessObserver(getProcessObserver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the singleton's cached binder.
     */
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    public static void registerProcessObserver(IBinder observer) throws RemoteException {
        IBinder remote = ActivityManagerDefault.get().getRemoteFromActivityManagerOrBinderProxy();
        registerProcessObserver(remote, observer);
    }
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    public static void unregisterProcessObserver(IBinder observer) throws RemoteException {
        IBinder remote = ActivityManagerDefault.get().getRemoteFromActivityManagerOrBinderProxy();
        unregisterProcessObserverr(remote, observer);
    }



    /**
     * Writes the observer's binder. Nothing is read beyond the exception header.
     */
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    public static void registerProcessObserver(IBinder remote, IBinder observer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(observer);
        try {
            remote.transact(REGISTER_PROCESS_OBSERVER_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Same layout as registration. Only the transaction code differs.
     */
    @RequiresPermission("android.permission.SET_ACTIVITY_WATCHER")
    public static void unregisterProcessObserverr(IBinder remote, IBinder observer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(observer);
        try {
            remote.transact(UNREGISTER_PROCESS_OBSERVER_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }


    /**
     * appThread is turned into a binder with UtilsBinder.asBinder, and the arguments are written
     * with writeBundle, which also accepts null. The transaction code is resolved at call time by
     * getTransactionId and falls back to FINISH_INSTRUMENTATION_TRANSACTION.
     */
    public static void finishInstrumentation(IBinder remote,IInterface appThread, int code, Bundle arguments) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(UtilsBinder.asBinder(appThread));
        data.writeInt(code);
        data.writeBundle(arguments);
        try {
            int transactionId = getTransactionId(FINISH_INSTRUMENTATION_TRANSACTION);
            remote.transact(transactionId, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    // resolves the transaction code by the name of the constant holding the default value
    @Keep
    private static int getTransactionId(int defaultTid) {
        // Example: FINISH_INSTRUMENTATION_TRANSACTION is 41 from API 28 (-3 + 44) and 45 below it.
        // getName maps that value back to a constant name in this class, and the name is then read
        // on the platform classes. If another static int field of this class held the same value,
        // the name found would depend on getStaticFieldName.
        String staicField = getName(defaultTid);
        return getTransactionId(staicField, defaultTid);
    }

    /**
     * Reads the named static Integer on IActivityManager first, using -1 as the not-found marker.
     * Only after that does it load ActivityManagerNative with initialization and read the field
     * there, falling back to defaultTid. A real value of -1 on the interface also leads to the
     * second lookup.
     */
    @Keep
    private static int getTransactionId(String staicField, int defaultTid) {
        int value;
        Class<?> activityManagerInterface = ActivityManagerDefault.
                getActivityManagerInterfaceClass(false);
        value = getTransactionIdFrom(activityManagerInterface, staicField, -1);
        if (value != -1) {
            return value;
        }
        Class<?> activityManagerNativeClass = ActivityManagerDefault.
                getActivityManagerNativeClass(true);
        return getTransactionIdFrom(activityManagerNativeClass, staicField, defaultTid);
    }

    /**
     * Returns the field's value when it is a non-null Integer, and the default otherwise.
     */
    @Keep
    private static int getTransactionIdFrom(Class<?> aClass, String staicField, int defaultTid) {
        Integer fieldValue =
                ReflectionsBase.getFromClassStaticFor(Integer.class, aClass, staicField);
        return UtilsObjects.nonNull(fieldValue) ? fieldValue : defaultTid;
    }

    /**
     * Searches this class's static fields for one holding defaultTid as an Integer. The third
     * argument is passed as null.
     */
    @Keep
    private static String getName(int defaultTid) {
        return UtilsReflections.getStaticFieldName(Integer.valueOf(defaultTid),
                ActivityManagerDefault.class,
                null);
    }

    /**
     * Writes the activity token and then the orientation int. Only the exception header is read.
     */
    public static void setRequestedOrientation(IBinder remote, IBinder token, int requestedOrientation) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        data.writeInt(requestedOrientation);
        try {
            remote.transact(SET_REQUESTED_ORIENTATION_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
    public static void setRequestedOrientation(IBinder token, int requestedOrientation) throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        setRequestedOrientation(remote,token, requestedOrientation);
    }

    /**
     * Reads the orientation int that follows the exception header.
     */
    public static int getRequestedOrientation(IBinder remote,IBinder token) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        int res;
        try {
            remote.transact(GET_REQUESTED_ORIENTATION_TRANSACTION, data, reply, 0);
            reply.readException();
            res = reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return res;
    }

    public static int getRequestedOrientation(IBinder token) throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        return getRequestedOrientation(remote,token);
    }

    /**
     * Fills the caller's MemoryInfo from the reply instead of returning a new object, so outInfo
     * must be non-null.
     */
    public void getMemoryInfo(IBinder remote,ActivityManager.MemoryInfo outInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        try {
            remote.transact(GET_MEMORY_INFO_TRANSACTION, data, reply, 0);
            reply.readException();
            outInfo.readFromParcel(reply);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * The URI travels as its string form. The reply holds a presence int and then a
     * ParcelFileDescriptor only when that int is non-zero, so null means no descriptor came back.
     */
    public static ParcelFileDescriptor openContentUri(IBinder remote,Uri uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeString(uri.toString());

        ParcelFileDescriptor pfd;
        try {
            remote.transact(OPEN_CONTENT_URI_TRANSACTION, data, reply, 0);
            reply.readException();
            pfd = null;
            if (reply.readInt() != 0) {
                pfd = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
            }
        } finally {
            data.recycle();
            reply.recycle();
        }
        return pfd;
    }

    /**
     * Sent with a null reply parcel, so no exception header is read and a failure on the remote
     * side is not reported here. Only the data parcel needs recycling.
     */
    public static void enterSafeMode(IBinder remote) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        try {
            remote.transact(ENTER_SAFE_MODE_TRANSACTION, data, null, 0);
        } finally {
            data.recycle();
        }
    }

    public static void enterSafeMode() throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        enterSafeMode(remote);
    }

    /**
     * timeout is written as given. The reply int is converted after recycling, with non-zero
     * meaning true. Example: a reply of 1 gives true and 0 gives false.
     */
    public static boolean shutdown(IBinder remote,int timeout) throws RemoteException {
        boolean res = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeInt(timeout);
        int readInt;
        try {
            remote.transact(SHUTDOWN_TRANSACTION, data, reply, 0);
            reply.readException();
            readInt = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        if (readInt != 0){
            res=true;
        }
        return res;
    }

    /**
     * Sends timeout 0 and discards the boolean result.
     */
    public static void shutdown() throws RemoteException {
        shutdown(getActivityManagerProxyRemote(), 0);
    }

    /**
     * Writes pkg, appId, userId and reason in that order. Only the exception header is read.
     */
    public static void killApplication(IBinder remote, String pkg, int appId, int userId, String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeString(pkg);
        data.writeInt(appId);
        data.writeInt(userId);
        data.writeString(reason);
        try {
            remote.transact(KILL_APPLICATION_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Writes processName and then uid. Only the exception header is read.
     */
    public static void killApplicationProcess(IBinder remote,String processName, int uid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeString(processName);
        data.writeInt(uid);
        try {
            remote.transact(KILL_APPLICATION_PROCESS_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Renames the current process to test through Process.setArgV0, found by reflection. Failures
     * there are only printed. It then sends the kill-process request for the name test and uid 0
     * on the cached binder.
     */
    public static void killApp() throws RemoteException {
        try {
            UtilsReflections.invokeStatic("setArgV0",
                    android.os.Process.class,
                    new Class[]{String.class},
                    new Object[]{"test"}
            );
        }  catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        killApplicationProcess(
                 getActivityManagerProxyRemote(),
                "test",
                0
        );
    }

    /**
     * Only a reply int of exactly 1 gives true. A reply of 0, 2 or any other value gives false.
     */
    public static boolean isTopOfTask(IBinder remote, IBinder token) throws RemoteException {
        boolean topOfTask=true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR_IAM);
        data.writeStrongBinder(token);
        try {
            remote.transact(IS_TOP_OF_TASK_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readInt() == 1 ? topOfTask: false;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
    public static boolean isTopOfTask(IBinder token) throws RemoteException {
        IBinder remote = getActivityManagerProxyRemote();
        return isTopOfTask(remote,token);
    }

    /**
     * Sends the binder startActivity with intent, resolvedType, token as resultTo, resultWho and
     * requestCode. The other fields are fixed: URI grants are null, grant mode is 0, both boolean
     * flags are false and there is no profiling data.
     */
    public int startActivityTransact(IInterface whoThread,
                                     String callingPackage, Intent intent,
                                     String resolvedType, IBinder token, String resultWho,
                                     int requestCode, int flags,
                                     Object profilerInfo,
                                     Object profileFd,
                                     Bundle options) throws RemoteException {
        IBinder remote = ActivityManagerDefault.getActivityManagerProxyRemote();
        return  startActivity(remote,whoThread,intent,resolvedType,null,0,
                token,resultWho,requestCode,false,false,
                null,null,false);
    }
}
