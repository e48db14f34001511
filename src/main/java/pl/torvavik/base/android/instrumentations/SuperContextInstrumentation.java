/*
 * Customises how the app is created, how activities are created and how they are started, all from
 * one Instrumentation subclass. After the framework builds the Application, the app's base context
 * is wrapped in a SuperContext, loaded by reflection, but only if the app implements the named
 * IInstrumentedApp interface. Intents that pass through activity creation, new-intent delivery and
 * launches from bundle arguments get a boolean extra, which isFromInstrumentation reads later.
 * While the two exception flags are set, new activities are refused unless their class is on an
 * allow list. Activity starts go through an optional in-app web view redirect and then to the
 * framework or ActivityManagerDefault, and negative result codes are turned into exceptions.
 */
package pl.torvavik.base.android.instrumentations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.util.AndroidRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.annotations.IsOverride;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.uris.UtilsUris;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.classes.UtilsClassLoading;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.activities.UtilsComponentName;
import pl.torvavik.os.android.web.activities.QueWebViewActivity;

/**
 * Holds per-instance state: the allow list, the two exception-handling flags and the
 * start-exception forwarder, which is shared through a class-wide lock.
 */
@Keep
public class SuperContextInstrumentation
        extends TracingInstrumentation
        implements ISuperContextInstrumentation {

    /**
     * Returned by allowInternalWebview(); while it is false, filterStartActivityInter redirects
     * nothing unless a subclass overrides that method.
     */
    private static final boolean ALLOW_INTERNAL_WEBVIEW = false;
    /**
     * Activity that receives redirected http/https VIEW intents; it is returned by
     * getWebViewActivityClass() and can be replaced by a subclass.
     */
    private static final Class<? extends Activity> WEBVIEW_ACTIVITY_CLASS = QueWebViewActivity.class;

    /**
     * Loaded through the application's own class loader in tryAttachSuperContext; only an
     * application assignable to this type gets the SuperContext attached.
     */
    public static final String INTERFACE_android_applications_specialized_IInstrumentedApp =
            "pl.torvavik.base.android.applications.specialized.IInstrumentedApp";
    public static final String ACTIVITY_ACTION = "activity_action_key";
    public static final String ACTIVITY_BUNDLE = "activity_bundle_key";
    public static final String BROADCAST_KEY = "broadcast_key";
    /**
     * Read by checkStartBundle and only logged; it has no effect on whether a launch happens.
     */
    public static final String WAKED_UP_BY_BOOT_COMPLETE_KEY = "from_boot_complete_key";
    /**
     * Like the boot-complete key, this is read and logged in checkStartBundle but does not change
     * its result.
     */
    public static final String RESTART_ENFORCE_KEY = "enforce_key";
    /**
     * Bundle key under which the launch Intent is stored as a Parcelable; getIntent reads it and
     * casts the value to Intent.
     */
    public static final String INTENT_KEY = "intent_key";
    /**
     * The Constant ADDITIONAL_OBJ.
     */
    public static final String ADDITIONAL_OBJ = "additional_obj_key";
    /**
     * The Constant LAUNCH_ACTIVITY_KEY.
     */
    public static final String LAUNCH_ACTIVITY_KEY = "launch_activity_key";
    /**
     * The Constant LAUNCH_SERVICE_KEY.
     */
    public static final String LAUNCH_SERVICE_KEY = "launch_service_key";
    /**
     * The Constant LAUNCH_ACTIVITY_DEFERRED_KEY.
     */
    public static final String LAUNCH_ACTIVITY_DEFERRED_KEY = "launch_activity_deferred_key";
    /**
     * The Constant LAUNCH_SERVICE_DEFERRED_KEY.
     */
    public static final String LAUNCH_SERVICE_DEFERRED_KEY = "launch_service_deferred_key";
    public static final String USE_NETWORK_CLASS_LOADER_KEY = "use_network_class_loader_key";
    /**
     * The Constant CLASS_android_instrumentations_SuperContext.
     */
    public static final String CLASS_android_instrumentations_SuperContext =
            "pl.torvavik.base.android.instrumentations.SuperContext";
    /**
     * The Constant CONTEXT_METHOF_attachBaseContext.
     */
    public static final String CONTEXT_METHOF_attachBaseContext = "attachBaseContext";

    /**
     * Log tag used by every log call here; it also prefixes the messages of thrown exceptions and
     * getFailureStr.
     */
    private static final String INST = "iInst.SC";

    /**
     * Extra written as a boolean by addFromInstrumentationKey and read by isFromInstrumentation,
     * where an absent key counts as false.
     */
    private static final String DRIVEN_BY_INSTRUMENTATION_KEY = "fri_key";

    // results of an activity start request
    public static final int START_SUCCESS = 0;
    public static final int START_RETURN_INTENT_TO_CALLER = 1;
    public static final int START_TASK_TO_FRONT = 2;
    public static final int START_DELIVERED_TO_TOP = 3;
    public static final int START_SWITCHES_CANCELED = 4;
    public static final int START_RETURN_LOCK_TASK_MODE_VIOLATION = 5;
    /**
     * checkStartActivityResult turns the negative codes into exceptions; non-negative codes count
     * as successes and pass unchanged.
     */
    public static final int START_INTENT_NOT_RESOLVED = -1;
    public static final int START_CLASS_NOT_FOUND = -2;
    public static final int START_FORWARD_AND_REQUEST_CONFLICT = -3;
    public static final int START_PERMISSION_DENIED = -4;
    public static final int START_NOT_ACTIVITY = -5;
    public static final int START_CANCELED = -6;
    public static final int START_NOT_VOICE_COMPATIBLE = -7;
    public static final int START_NOT_CURRENT_USER_ACTIVITY = -8;
    public static final int START_VOICE_NOT_ACTIVE_SESSION = -9;
    public static final int START_VOICE_HIDDEN_SESSION = -10;

    // flags of an activity start request
    public static final int START_FLAG_ONLY_IF_NEEDED = 1;
    public static final int START_FLAG_DEBUG = 2;
    public static final int START_FLAG_TRACK_ALLOCATION = 4;
    public static final int START_FLAG_NATIVE_DEBUGGING = 8;

    /**
     * Exact class names that may still be created while an exception is being handled or a restart
     * was requested; null means no class is exempt.
     */
    private String[] _allowedActivitiesClassName;
    /**
     * Read and written only under the class-object lock; execStartActivityBoth reads it once per
     * start, so every callback for one start goes to the same forwarder.
     */
    private IStartActivityExceptionForwarder _startActivityExceptionForwarder;
    /**
     * This flag and the one below are unsynchronised plain fields, read together by
     * isActivityCreationAllowed, onException and checkAppWasNotRequestedRestart.
     */
    private boolean _appIsHandlingException = false;
    private boolean _restartFromHandledExceptionRequested = false;

    @Keep
    public SuperContextInstrumentation() {
    }

    @Keep
    public IStartActivityExceptionForwarder getActivityExceptionForwarder() {
        // Locks on the Class object rather than this instance, so all instances in the process
        // share one monitor for the forwarder.
        synchronized (SuperContextInstrumentation.class) {
            return _startActivityExceptionForwarder;
        }
    }

    @Keep
    public void setActivityExceptionForwarder(IStartActivityExceptionForwarder forwarder) {
        synchronized (SuperContextInstrumentation.class) {
            this._startActivityExceptionForwarder = forwarder;
        }
    }

    @Keep
    public void setAppIsHandlingException(boolean handling) {
        this._appIsHandlingException = handling;
    }

    @Keep
    public boolean isAppHandlingException() {
        return _appIsHandlingException;
    }

    @Keep
    public void setRestartFromHandledException(boolean restart) {
        this._restartFromHandledExceptionRequested = restart;
    }

    @Keep
    public boolean wasRestartFromHandledExceptionRequested() {
        return _restartFromHandledExceptionRequested;
    }

    /**
     * @see pl.torvavik.base.android.instrumentations.TracingInstrumentation#getInstTag()
     */
    @Keep
    @Override
    protected String getInstTag() {
        return INST;
    }

    /**
     * A set deferred flag wins over the immediate flag: with an intent,
     * LAUNCH_ACTIVITY_DEFERRED_KEY true and LAUNCH_ACTIVITY_KEY true, nothing is started and false
     * is returned. Only the immediate flag alone leads to startIntent.
     */
    @Keep
    protected boolean checkAndStartIntent(Bundle arguments, Object addArgs, boolean service) {
        boolean started = false;
        logAndCheckWaitForDebugger(INST);
        id(INST, "checkAndStartIntent() checking on ["
                + (service ? "service" : "activity") + "] start intent...");
        // Null when the bundle has no value under INTENT_KEY; in that case neither flag is checked
        // and false is returned.
        Intent intent = getIntent(arguments);
        if (intent != null) {
            id(INST, "checkAndStartIntent() checking on ["
                    + (service ? "service" : "activity") + "] start intent with deferred flag...");
            // Checked before the immediate flag so that a deferred request never launches here,
            // whatever the immediate key holds.
            boolean checkStartDeferred = checkStartBundle(arguments, true, service);
            if (checkStartDeferred) {
                id(INST, "checkAndStartIntent() detected deferred ["
                        + (service ? "service" : "activity") + "] start on flag with intent - storing!");
            } else {
                boolean checkHasStart = checkStartBundle(arguments, false, service);
                if (checkHasStart) {
                    id(INST, "checkAndStartIntent() has no deferred ["
                            + (service ? "service" : "activity") + "] start flag with intent...");
                    // True only if startIntent reached startActivity or startService without one
                    // of its caught exceptions.
                    started = startIntent(intent, addArgs, service);
                    id(INST, "checkAndStartIntent() start on flag with ["
                            + (service ? "service" : "activity") + "] intent done!");
                } else {
                    w(INST, "checkAndStartIntent() no ["
                            + (service ? "service" : "activity") + "] start flag with intent - dropping!");
                }
            }
        } else {
            w(INST, "checkAndStartIntent() no ["
                    + (service ? "service" : "activity") + "] intent - dropping!");
        }
        return started;
    }

    @Keep
    protected Intent getIntent(Bundle arguments) {
        // A Parcelable of another type stored under INTENT_KEY makes this cast throw
        // ClassCastException.
        return (Intent) UtilsBundle.getParcelable(arguments, INTENT_KEY);
    }

    /**
     * Needs both a non-null intent and a target context. The intent is mutated in place, with the
     * instrumentation flag and additional data, before the launch.
     */
    @Keep
    protected <T> boolean startIntent(Intent intent, T addArgs, boolean service) {
        boolean started = false;
        logAndCheckWaitForDebugger(INST);
        String inst = INST;
        id(inst, "startIntent: preparing launch intent");
        // The instrumented application's context; when it is null, the same "intent null" error
        // path runs as for a null intent.
        Context targetContext = getTargetContext();
        if (intent != null && targetContext != null) {
            id(inst, "startIntent: instrumenting launch intent");
            //insert flag that allows creating other activities from driven launch
            insertInstrumentationFlag(intent);
            // append additional data
            id(inst, "startIntent: adding additional data to launch intent");
            // addArgs reaches the intent only through this hook; the base version attaches
            // nothing.
            addAdditionalData(intent, addArgs);
            try {
                id(inst, "startIntent: starting launch intent");
                //start or resume activity
                UtilsIntentsBase.addNewTask(intent);
                if (!service) {

                    // The service branch below uses the same prepared intent; the service flag
                    // only picks which context method is called.
                    targetContext.startActivity(intent);
                } else {
                    targetContext.startService(intent);
                }
                id(inst, "startIntent: start of launch intent done!");
                started = true;
            } catch (ActivityNotFoundException nf) {
                e(inst, "startIntent: start of launch intent failed as: " + nf.getMessage());
            } catch (IllegalStateException ise) {
                e(inst, "startIntent: start of launch intent failed as: " + ise.getMessage());
            } catch (SecurityException se) {
                e(inst, "startIntent: start of launch intent failed as: " + se.getMessage());
            }
        } else {
            e(inst, "startIntent: start of launch intent failed as intent null!!");
        }
        return started;
    }

    /**
     * check if start activity bundle is set.
     *
     * @param arguments arguments
     * @return true - if set, false - if not set
     */
    @Keep
    protected boolean checkStartBundle(Bundle arguments, boolean deferred, boolean service) {
        // Picks one of four keys from the deferred and service flags, for example service=true,
        // deferred=false reads LAUNCH_SERVICE_KEY. An absent key yields false.
        logAndCheckWaitForDebugger(INST);
        boolean launch = false;
        String inst = INST;
        id(inst, "checkStartBundle: processing passed to instrumentation arguments...");
        // Only logged; neither this value nor the enforce flag below takes part in the returned
        // result.
        boolean isRestartAfterBootComplete = getBundleSafe(arguments, WAKED_UP_BY_BOOT_COMPLETE_KEY, false);
        id(inst, "checkStartBundle: restart after boot complete: " + isRestartAfterBootComplete);

        boolean isRestartEnforced = getBundleSafe(arguments, RESTART_ENFORCE_KEY, false);
        id(inst, "checkStartBundle: restart enforced: " + isRestartEnforced);

        if (service) {
            launch = getBundleSafe(arguments,
                    deferred ? LAUNCH_SERVICE_DEFERRED_KEY : LAUNCH_SERVICE_KEY, false);
        } else {
            launch = getBundleSafe(arguments,
                    deferred ? LAUNCH_ACTIVITY_DEFERRED_KEY : LAUNCH_ACTIVITY_KEY, false);
        }
        id(inst, "checkStartBundle: launch: " + launch + (" deferred: " + deferred));
        // A null bundle passes a null set, which getSetContent turns into a null array before
        // joining.
        id(inst, "checkStartBundle: printing all keys passed: " + getSetContent(arguments != null ? arguments.keySet() : null));
        id(inst, "checkStartBundle: processing passed to instrumentation arguments done!");
        return launch;
    }

    private String getSetContent(Set<String> stringSet) {
        // toArray(new String[0]) lets the set allocate a correctly sized array.
        String[] ss = stringSet != null ? stringSet.toArray(new String[0]) : null;
        return UtilsManipulation.join(AsciiStrings.STRING_COMMA, ss);
    }

    /**
     * Returns defBoolean when the key is absent; every caller here passes false.
     */
    private boolean getBundleSafe(Bundle arguments, String key, boolean defBoolean) {
        return UtilsBundle.getBoolean(arguments, key, defBoolean);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className,
                                      Context contextForApp)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Hands off to newApplicationInternal, which attaches the SuperContext after the
        // Application has been built.
        logAndCheckWaitForDebugger(INST);
        return newApplicationInternal(cl, className, contextForApp);
    }

    private Application newApplicationInternal(ClassLoader cl, String className,
                                               Context contextForApp)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        logAndCheckWaitForDebugger();
        // The framework creates the Application here; the wrapper is attached after this returns
        // and before the framework calls callApplicationOnCreate.
        Application application = super.newApplication(cl, className,
                contextForApp);
        // attach my super context to application context
        tryAttachSuperContext(application, contextForApp);
        return application;
    }

    private void tryAttachSuperContext(Application application, Context contextForApp)
            throws IllegalAccessException {
        logAndCheckWaitForDebugger();
        // Loading the interface through the application's own loader makes the assignability test
        // use the app's class definitions, not this class's loader.
        ClassLoader classLoader = UtilsClassLoading.getClassLoaderOfObjectOrNull(application);
        Class<?> appLoaderInstClass =
                UtilsReflections.loadClassOrNull(classLoader,
                        INTERFACE_android_applications_specialized_IInstrumentedApp,
                        false);
        boolean isAppTypeIInstrumentedApp =
                UtilsObjects.isAssignableFrom(application,
                        appLoaderInstClass);
        // Applications not implementing the interface keep their original context and only cause
        // an error log.
        if (isAppTypeIInstrumentedApp) {
            Class<?> superContextClass =
                    UtilsReflections.loadClassOrNull(classLoader,
                            CLASS_android_instrumentations_SuperContext,
                            false);
            // Looks up a two-argument constructor taking the original context and this
            // instrumentation and passes both in.
            Object superContextObject =
                    UtilsReflections.instantiateOrNull(superContextClass,
                            new Class<?>[]{Context.class,
                                    ISuperContextInstrumentation.class},
                            new Object[]{contextForApp, this},
                            false);
            if (superContextObject != null) {
                try {
                    // attachBaseContext is protected on ContextWrapper, so it is called by
                    // reflection with the new wrapper as its only argument.
                    UtilsReflections.invokeMethod(true,
                            CONTEXT_METHOF_attachBaseContext,
                            application,
                            new Class<?>[]{Context.class},
                            new Object[]{superContextObject});

                    // After the call, a null base context counts as failure; it is caught just
                    // below and rethrown like the other errors.
                    Context baseContext = application.getBaseContext();
                    if (baseContext == null) {
                        throw new IllegalStateException("base context null post tryAttachSuperContext!");
                    }
                } catch (Exception e) {
                    // Only in strict debug mode is the full cause chain printed; the
                    // RuntimeException below carries only the message text and the cause's string.
                    if (isStrictDebugEnabled()) {
                        UtilsExceptions.printCauses(e);
                    }
                    // Any failure here, including the null check above, aborts application
                    // creation with an unchecked exception.
                    throw new RuntimeException(e.getMessage() + " cause: " + e.getCause());
                }
            } else {
                // An app that implements the interface but has no usable SuperContext constructor
                // fails hard, unlike an app that does not implement the interface.
                throw new IllegalStateException("failed to instantiate SuperContext!");
            }
        } else {
            e(INST, "Cant attach super context as application class unassignable! to IInstrumentedApp");
        }
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        logAndCheckWaitForDebugger(INST);
        // Calls onCreate directly instead of super.callApplicationOnCreate, so no base-class logic
        // runs here.
        app.onCreate();
    }

    @Override
    public Activity newActivity(Class<?> clazz, Context context,
                                IBinder token, Application application, Intent intent,
                                ActivityInfo info, CharSequence title, Activity parent,
                                String id, Object lastNonConfigurationInstance)
            throws InstantiationException, IllegalAccessException {
        // The flag is added before the activity is built, so it is already in the intent the
        // framework hands to the activity.
        logAndCheckWaitForDebugger(INST);
        // insert flag that informs that came from instrumentation
        insertInstrumentationFlag(intent);
        return super.newActivity(clazz, context, token, application, intent, info,
                title, parent, id, lastNonConfigurationInstance);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)

            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // The activity is built before the permission check, so onNewActivityFailed gets a real
        // instance even when creation is refused; the flag is added afterwards to the same Intent
        // object.
        Activity activity = super.newActivity(cl, className, intent);
        // insert flag that informs that came from instrumentation
        insertInstrumentationFlag(intent);
        // A refusal throws IllegalStateException, so the launch fails instead of returning a
        // partly allowed activity.
        if (!isActivityCreationAllowed(cl, className, intent)) {
            logAndCheckWaitForDebugger(INST);
            // call on new activity failed
            onNewActivityFailed(activity);
            throw
                    new IllegalStateException(INST
                            + ":isActivityCreationAllowed() return false! " +
                            "Activity creation was not allowed!");
        }
        // check wait for debugger
        logAndCheckWaitForDebugger(INST);
        // call on new activity
        onNewActivity(activity);

        return activity;
    }

    /**
     * Called if new activity failed creation. If {@link #isActivityCreationAllowed(ClassLoader, String, Intent)} returns false;
     *
     * @param activity activity instance
     */
    @Keep
    protected void onNewActivityFailed(Activity activity) {

    }

    /**
     * Called on new activity.
     *
     * @param activity activity instance
     */
    @Keep
    protected void onNewActivity(Activity activity) {
    }

    /**
     * Creation is allowed when neither exception flag is set; otherwise only classes on the allow
     * list are. For example, handling=true, restart=false and "a.B" not listed gives false and
     * newActivity throws.
     */
    private boolean isActivityCreationAllowed(ClassLoader cl, String className,
                                              Intent intent) {
        return (!isAppHandlingException() && !wasRestartFromHandledExceptionRequested())
                || isActivityCreationInListOfAllowed(className);
    }

    /**
     * Stops at the first equal entry; with no list or no match, found is still false.
     */
    private boolean isActivityCreationInListOfAllowed(String className) {
        boolean found = false;
        if (_allowedActivitiesClassName != null) {
            for (String allowed : _allowedActivitiesClassName) {
                if (UtilsObjects.equalsNonNulls(allowed, className)) {
                    return true;
                }
            }
        }
        return found;
    }

    @SuppressLint("WrongConstant")
    protected void insertInstrumentationFlag(Intent intent) {
        logAndCheckWaitForDebugger(INST);
        addFromInstrumentationKey(intent, true);

    }

    /**
     * Adds the from instrumentation key.
     *
     * @param intent the intent
     * @param from   the from
     */
    @Keep
    public Intent addFromInstrumentationKey(Intent intent, boolean from) {
        // Takes the current extras, adds the key and puts the result back on the intent. An intent
        // with no extras ends up with a bundle holding only this key.
        Bundle extras = UtilsIntent.getExtrasFieldOrNull(intent);
        Bundle postAddBundle = addFromInstrumentationKey(extras, from);
        return UtilsIntentsBase.replaceExtras(intent, postAddBundle);
    }

    /**
     * Adds the from instrumentation key.
     *
     * @param bundle the bundle
     * @param from   the from
     */
    @Keep
    public Bundle addFromInstrumentationKey(Bundle bundle, boolean from) {
        // A non-null bundle gets the key written into it; a null bundle is replaced by a new
        // one-pair bundle.
        return UtilsObjects.nonNull(bundle) ?
                UtilsBundle.putBoolean(bundle, DRIVEN_BY_INSTRUMENTATION_KEY, from)
                : UtilsBundle.forPair(DRIVEN_BY_INSTRUMENTATION_KEY, from);
    }

    /**
     * Checks if intent was could have come from started activity via instrumentation.
     *
     * @param intent intent
     * @return true, if was from instrumentation (or created from instrumentation)
     */
    @Keep
    public static boolean isFromInstrumentation(Intent intent) {
        // Static, so activities and helpers can check an intent without holding an instrumentation
        // instance.
        Bundle extras = UtilsIntent.getExtrasCopyOrNull(intent);
        boolean byInstrumentation =
                isFromInstrumentation(extras);
        return byInstrumentation;
    }

    /**
     * Checks if intent was could have come from started activity via instrumentation.
     *
     * @param extras extras
     * @return true, if was from instrumentation (or created from instrumentation)
     */
    @Keep
    public static boolean isFromInstrumentation(Bundle extras) {
        boolean byInstrumentation =
                UtilsBundle.getBoolean(extras,
                        DRIVEN_BY_INSTRUMENTATION_KEY, false);
        // Each failed check logs a warning with a short stack trace, so foreign intents leave a
        // trace of their caller.
        if (!byInstrumentation) {
            String logTrace = StackTraceInfo.getLogTrace6();
            w(INST, "isIInstrumentation() failed from: " + logTrace);
        }
        return byInstrumentation;
    }

    /**
     * Adds the additional data.
     *
     * @param intent  the intent
     * @param addData the additional data
     */
    @SuppressLint("WrongConstant")
    protected <T> void addAdditionalData(Intent intent, T addData) {
        // Hook for subclasses; the base version ignores addData and only runs the debugger check.
        logAndCheckWaitForDebugger(INST);
    }

    /**
     * Replace context to super.
     *
     * @param activity the activity
     */
    @Keep
    protected void replaceContext(Activity activity) {
        // Replaces the activity's mBase field, the ContextWrapper's base, with a SuperContext
        // wrapping it. An existing SuperContext is left as is, so wrappers never nest. Any
        // Throwable is caught and logged, leaving the original context in place.
        try {
            sd(INST, "replaceContext: start");
            if (activity != null) {
                Object mBase =
                        ReflectionsBase.getFromClassObjectRecursiveUnchecked(activity,
                                "mBase");
                if (mBase != null) {
                    // A base that is already an ISuperContext is not wrapped a second time.
                    if (!ISuperContext.class.isAssignableFrom(mBase.getClass())) {
                        if (Context.class.isAssignableFrom(mBase.getClass())) {
                            sd(INST, "replaceContext: in " + activity.hashCode());
                            SuperContext superContext = new SuperContext((Context) mBase);
                            // setRecursive searches the class hierarchy for the field, because
                            // mBase is declared on a superclass of the activity.
                            boolean set = ReflectionsBase.setRecursive(activity, "mBase", superContext);
                            if (set) {
                                sd(INST, "replaceContext: mBase " + activity.hashCode() + " replaced!");
                            } else {
                                e(INST, "replaceContext: mBase " + activity.hashCode() + " replace failed!");
                            }
                        } else {
                            e(INST, "replaceContext: mBase " + activity.hashCode() + " is not a Context class");
                        }
                    } else {
                        sd(INST, "replaceContext: mBase " + activity.hashCode() + " already super :) ");
                    }
                } else {
                    e(INST, "replaceContext: mBase " + activity.hashCode() + " null ");
                }
            } else {
                e(INST, "replaceContext: unable as activity null");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            e(INST, t.getMessage());
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        // Intents delivered to an already running activity are marked the same way as intents that
        // create one.
        logAndCheckWaitForDebugger(INST);
        insertInstrumentationFlag(intent);
        super.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        logAndCheckWaitForDebugger(INST);
        e.printStackTrace();
        // log
        e(INST, "INSTRUMENTATION EXCEPTION:" + e.getMessage());
        // do unhandled exception stuff
        checkAppWasNotRequestedRestart();
        return isAppHandlingException();
    }

    private void checkAppWasNotRequestedRestart() {
        // A restart is requested only when one was asked for and the app is no longer handling the
        // exception. restart=true with handling=true does nothing, and onException then returns
        // true.
        if (wasRestartFromHandledExceptionRequested() &&
                !isAppHandlingException()) {
            // restart app
            ActivityManagerDefault.restartAppViaUInstrumentationNoLaunch(getTargetContext());
        }
    }

    @Keep
    public static boolean isIntentInstrumented(Context context, @Nullable Intent intent, boolean restartIfNot, boolean preserve) {
        if (UtilsObjects.isNull(intent)) {
            e(INST, "isIntentInstrumented() failed to check is instrumented while null intent!");
        }
        boolean drivenByInstrumentation = isFromInstrumentation(intent);
        if (!drivenByInstrumentation && restartIfNot) {
            //foreign intent
            e(INST, "isIntentInstrumented() restarting as instrumented[" + drivenByInstrumentation + "] while null intent!");
            boolean restarted = ActivityManagerDefault.restartAppViaUInstrumentationAdLaunch(context, intent);
            if (!restarted) {
                e(INST, "isIntentInstrumented() failed restart with instrumentation while do a check on intent!");
            }
        }
        return drivenByInstrumentation;
    }

    @Keep
    public static void checkStartActivityResult(int res, Object intent) {
        // non negative results are successes
        if (res < 0) {
            // Each negative code has its own exception type and message.
            // START_NOT_CURRENT_USER_ACTIVITY and any unlisted code fall to the default
            // AndroidRuntimeException.
            switch (res) {
                case START_INTENT_NOT_RESOLVED:
                case START_CLASS_NOT_FOUND:
                    // For -1 or -2, an intent with an explicit component gets the manifest hint;
                    // an implicit intent gets the generic "No Activity found" message.
                    if (UtilsIntentsBase.isIntentHasComponent(intent))
                        throw new ActivityNotFoundException(
                                "Unable to find explicit activity class "
                                        + UtilsIntentsBase.toShortString(intent)
                                        + "; have you declared this activity in your AndroidManifest.xml?");
                    throw new ActivityNotFoundException(
                            "No Activity found to handle " + intent);
                case START_PERMISSION_DENIED:
                    throw new SecurityException("Not allowed to start activity "
                            + intent);
                case START_FORWARD_AND_REQUEST_CONFLICT:
                    throw new AndroidRuntimeException(
                            "FORWARD_RESULT_FLAG used while also requesting a result");
                case START_NOT_ACTIVITY:
                    throw new IllegalArgumentException(
                            "PendingIntent is not an activity");
                case START_NOT_VOICE_COMPATIBLE:
                    throw new SecurityException(
                            "Starting under voice control not allowed for: " + intent);
                case START_CANCELED:
                    throw new AndroidRuntimeException(
                            "Activity could not be started for "
                                    + intent);
                case START_VOICE_NOT_ACTIVE_SESSION:
                    throw new IllegalStateException(
                            "Session calling startVoiceActivity does not match active session");
                case START_VOICE_HIDDEN_SESSION:
                    throw new IllegalStateException(
                            "Cannot start voice activity on a hidden session");
                default:
                    throw new AndroidRuntimeException(
                            "Unknown error code " + res + " when starting "
                                    + intent);
            }
        }
    }

    /**
     * True for a non-null intent that is implicit, or whose component package differs from the
     * context's package. Example: component package "c.d" and context package "a.b" give true.
     */
    private boolean isLeavingProcess(Intent intent, Context who) {
        ComponentName componentName = UtilsIntentsBase.getComponentOrNull(intent);
        String contextPackageName = UtilsContext.getContextPackageName(who);
        String componentPackageName = UtilsComponentName.getComponentPackageName(componentName);
        return (intent != null) && (componentName == null || (who != null && !UtilsObjects.equalsOrNulls(componentPackageName, contextPackageName)));

    }

    /**
     * Overload for starts from an Activity: adds the target's referrer to the intent and uses the
     * target's embedded id as resultWho. It runs the request hook and prepares the intent for
     * leaving the process before the shared start path.
     */
    @Override
    @Keep
    @IsOverride
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode, Bundle options) {
        // get calling references
        Uri referrer = UtilsActivitiesBase.getReferrer(target);
        // add referer if needed
        intent = UtilsIntentsBase.addReferrer(intent, referrer);
        // get target emmbeded id
        String resultWho = UtilsActivitiesBase.getEmmbeddedID(target);
        //monitor if any
        doActivityMonitor();
        // do actions on activity start
        onStartActivityRequested(who, target, intent, requestCode, options);
        // check if leaving a process
        isLeavingProcess(intent, who);
        // prepare intent to leave the process
        UtilsIntentsBase.prepareToLeaveProcess(intent, who);
        // do main exec
        return execStartActivityBoth(who, contextThread, token, resultWho, intent, requestCode, options);
    }

    /**
     * Overload for starts with a string target: the string itself is used as resultWho. No
     * referrer, request hook or leave-process preparation is applied.
     */
    @Override
    @Keep
    @IsOverride
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            String target, Intent intent, int requestCode, Bundle options) {
        // monitor if any
        doActivityMonitor();
        // do main exec
        return execStartActivityBoth(who, contextThread, token, target, intent, requestCode, options);
    }


    @Keep
    private ActivityResult execStartActivityBoth(Context who, IBinder whoThread, IBinder token,
                                                 String resultWho, Intent intent, int requestCode,
                                                 Bundle options) {
        // Value for IActivityManager.startActivity
        IInterface whoInterface = (IInterface) whoThread;
        // Value for IActivityManager.startActivity
        int result = 0;
        // save exception thrown while running
        Exception exception = null;
        // get handy
        IStartActivityExceptionForwarder activityExceptionForwarder =
                getActivityExceptionForwarder();
        try {
            // Computed before the forwarder callback and the filter, so errors raised here happen
            // before any start is attempted.
            String basePackageName = UtilsContextImpl.getBasePackageName(who);
            String resolveTypeIfNeead =
                    UtilsIntentsBase.resolveTypeIfNeed(intent,
                            UtilsContext.getContentResolver(who));
            // forward before start if any forwarder
            if (activityExceptionForwarder != null) {
                activityExceptionForwarder
                        .onBeforeStartActivity(who, intent, requestCode, options);
            }

            ActivityManagerDefault activityManagerNative = ActivityManagerDefault.get();
            // 0 means the redirect filter started the intent itself; only -1 leads on to a system
            // start.
            result = filterStartActivityInter(who, whoThread, token, resultWho, intent,
                    requestCode, options);
            if (result == -1) {
                // Above API 28 the framework's own instrumentation does the start and checks its
                // own result, so result is set to 0 to pass the check below.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                    // ActivityManagerDefault knows the system's start forms up to 28 only; from 29
                    // on the framework's own instrumentation starts it and checks its result.
                    super.execStartActivity(who, whoThread, token, resultWho, intent, requestCode, options);
                    result = 0;
                } else if (startViaTransact()) {
                    result = activityManagerNative
                            .startActivityTransact(
                                    whoInterface,
                                    basePackageName,
                                    intent,
                                    resolveTypeIfNeead,
                                    token,
                                    resultWho,
                                    requestCode, 0, null, null, options);

                } else {
                    result = activityManagerNative
                            .startActivity(
                                    whoInterface,
                                    basePackageName,
                                    intent,
                                    resolveTypeIfNeead,
                                    token,
                                    resultWho,
                                    requestCode, 0, null, null, options);
                }
            }
            // Runtime exceptions from this check are not caught by the clauses below, so they
            // reach the caller without calling the forwarder's onException.
            checkStartActivityResult(result, intent);
        } catch (RemoteException e) {
            // A RemoteException is always rethrown, even when a forwarder is set.
            String msg = getFailureStr(e.getClass().getSimpleName());
            throw new RuntimeException(msg, e);
        } catch (NoSuchMethodException e) {
            // The reflective failures are collected here and dealt with after the try block, where
            // the forwarder decides what happens.
            exception = e;
        } catch (InstantiationException e) {
            exception = e;
        } catch (IllegalAccessException e) {
            exception = e;
        } catch (InvocationTargetException e) {
            exception = e;
        }
        if (UtilsObjects.nonNull(exception)) {
            // Without a forwarder, a collected exception becomes a RuntimeException with the
            // getFailureStr message; with one, it is handed to onException and the method returns
            // normally.
            if (activityExceptionForwarder == null) {
                String msg = getFailureStr(exception.getClass().getSimpleName());
                throw new RuntimeException(msg, exception);
            } else {
                activityExceptionForwarder.onException(who, intent, requestCode, exception);
            }
        } else {
            if (activityExceptionForwarder != null) {
                // Success reports the result, either 0 from the filter or API path or the system
                // code, which is never negative once the check has passed.
                activityExceptionForwarder.onActivityStarted(result, who, intent, requestCode, options);
            }
        }
        // Always returns null, so callers never receive an ActivityResult from this path.
        return null;
    }


    /**
     * Filter start activity.
     *
     * @return 0 if the start was handled here, -1 otherwise.
     */
    private int filterStartActivityInter(Context who, IBinder contextThread, IBinder token,
                                         String resultWho, Intent intent, int requestCode,
                                         Bundle options) {
        // Stays -1, not handled, unless the redirect below is both attempted and reported as
        // started.
        int retRes = -1;
        // Only ACTION_VIEW intents, and only while allowInternalWebview() returns true, are
        // considered for the in-app web view.
        if (UtilsObjects.equalsNonNulls(UtilsIntentsBase.getAction(intent), Intent.ACTION_VIEW)
                && allowInternalWebview()) {
            Uri data = UtilsIntentsBase.getData(intent);
            if (UtilsUris.isSchemeHttpHttps(data)) {
                Class<? extends Activity> handlingBrowserClass =
                        getWebViewActivityClass();
                Intent viewIntent =
                        UtilsIntent.newIntentNullOnContextOrClassNull(who, handlingBrowserClass);
                // An intent already aimed at the web view activity is not redirected again, which
                // keeps it from being re-wrapped endlessly.
                if (!UtilsIntent.isSameComponentName(intent, viewIntent)) {
                    // New task, new document and single top are chained onto the redirect intent;
                    // each helper returns the intent to use next.
                    viewIntent = UtilsIntent.addNewTask(viewIntent);
                    viewIntent = UtilsIntentsBase.addNewDocument(viewIntent);
                    viewIntent = UtilsIntent.addSingleTop(viewIntent);
                    // When tryOpenIntentUrl reports no start, -1 is returned and the normal system
                    // start goes ahead with the original intent.
                    boolean started = UtilsIntent.tryOpenIntentUrl(who, viewIntent, data, true);
                    if (started) {
                        retRes = 0;
                    }
                }
            }
        }
        return retRes;
    }

    @Keep
    protected boolean allowInternalWebview() {
        return ALLOW_INTERNAL_WEBVIEW;
    }

    @Keep
    protected Class<? extends Activity> getWebViewActivityClass() {
        return WEBVIEW_ACTIVITY_CLASS;
    }

    private static String getFailureStr(String msg) {
        // Joins the tag, method name, fixed failure text and exception simple name, for example
        // "iInst.SC:execStartActivityBoth()" followed by FAILURE_FROM_SYSTEM and
        // "NoSuchMethodException", each part separated by a line break.
        return INST + AsciiStrings.STRING_COLON +
                "execStartActivityBoth()" + AsciiStrings.STRING_CRLF +
                FAILURE_FROM_SYSTEM + AsciiStrings.STRING_CRLF + msg;
    }

    /**
     * Hook called only from the Activity overload of execStartActivity, after the referrer is
     * added and before the intent is prepared to leave the process.
     */
    protected void onStartActivityRequested(Context who, Activity target, Intent intent,
                                            int requestCode, Bundle options) {

    }

    private static final String FAILURE_FROM_SYSTEM = "Failure from system app instrumentation:";

    /**
     * do activity monitor.
     */
    private void doActivityMonitor() {
    }

    /**
     * Chooses the transact start path on API 28 and below; while it returns false,
     * ActivityManagerDefault.startActivity is used.
     */
    private boolean startViaTransact() {
        return false;
    }

    @Keep
    public interface IStartActivityExceptionForwarder {
        @Keep
        void onBeforeStartActivity(Context who, Intent intent, int requestCode, Bundle options);

        @Keep
        void onException(Context who, Intent intent, int requestCode, Exception exception);

        @Keep
        void onActivityStarted(int result, Context who, Intent intent, int requestCode, Bundle options);
    }
}
