package pl.torvavik.base.android.applications.specialized;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import java.lang.reflect.Field;
import java.util.List;

import pl.torvavik.base.android.activities.crash.CrashActivity;
import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.android.instrumentations.CycleInstrumentation;
import pl.torvavik.base.android.instrumentations.CycleInstrumentation.IStateWatcher;
import pl.torvavik.base.android.instrumentations.ISuperContextInstrumentation;
import pl.torvavik.base.android.instrumentations.SuperContext;
import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.instrumentations.UtilsContextImpl;
import pl.torvavik.base.android.receivers.BootCompleteReceiver;
import pl.torvavik.base.android.services.UtilsServices;
import pl.torvavik.base.android.utils.threads.UtilsThread;
import pl.torvavik.base.android.vm.UtilsVM;
import pl.torvavik.base.common.annotations.KeepInSync;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.classes.UtilsClasses;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.base.common.utils.reflections.UtilsFields;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.services.ServicesState;
import pl.torvavik.projects.android.common.services.app.ServiceAppStart;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;
import pl.torvavik.projects.common.transport.iface.IWhat;
import pl.torvavik.projects.common.transport.iface.IWho;

import static pl.torvavik.base.common.utils.UtilsObjects.nonNull;

public abstract class BaseInstrumentedApp<I extends ISuperContextInstrumentation>
        extends Application implements IInstrumentedApp<I> {

    // tag to current instrumentation property field name
    private static final String INSTRUMENTATIONFILED_NAME__instrumentation = "_instrumentation";

    public static final int REG_CODE = 1112223333;

    // additional variable to store current instrumentation
    @Keep
    @KeepInSync(of = "_instrumentation", what = "fieldName", with = "fieldValue")
    private I _instrumentation;

    // flag to store whether application has been resurrected on boot complete
    private boolean _wasWakedUpByBootComplete = false;

    private boolean _onBootCompleteRestartAllowed = true;

    @Keep
    public BaseInstrumentedApp() {
        // The constructor runs before attachBaseContext, so no instrumentation has been assigned
        // yet at this point.
        logi("{}:<init>BaseInstrumentedApp() TID:" + android.os.Process.myTid() + " PID:" + android.os.Process.myPid() + " | " + StackTraceInfo.getInvokingMethodName(), TAG_IAPP);
    }

    @Keep
    public static boolean isTest(Context context) {
        Application application = UtilsContext.lookupApplication(context);
        Class<?> bcclass = getAppBuildConfigClass(application);
        return BuildConfigHelper.isTest(bcclass);
    }

    @Keep
    public static boolean isVariant(Context applicationContext, @ISettings.BuildVariants String variant) {
        final BaseInstrumentedApp baseApp = getAs(applicationContext); // unwrap context
        // The context is unwrapped through getAs. A context that does not resolve to this class
        // gives false rather than throwing.
        return nonNull(baseApp) && baseApp.isVariant(variant);
    }

    /**
     * Get instrumentation.
     *
     * @return the base app instrumentation
     */
    @Override
    @Keep
    public final I getIInstrumentation() {
        // This stays null until attachBaseContext assigns it, and remains null when no assignable
        // instrumentation was found.
        return _instrumentation;
    }

    /**
     * get instrumentation as {@code forClass} ;
     * attempts to cast to {@code forClass},
     * if cast fails returns null
     *
     * @param forClass the base app instrumentation class
     * @param <F>      F class type
     * @return instrumentation cast to T (f not null)
     */
    @Keep
    protected final <F> F getIInstrumentationAs(Class<F> forClass) {
        // Null is returned both when there is no instrumentation and when it is not an instance of
        // forClass.
        return UtilsObjects.aS(getIInstrumentation(), forClass);
    }

    /**
     * Setup instance instrumentation field.
     *
     * @param instrumentation the base app instrumentation
     */
    @Override
    @Keep
    public final void setFromInstrumentation(I instrumentation) {
        // This overwrites whatever attachBaseContext assigned, without any type or null check.
        this._instrumentation = instrumentation;
    }

    /**
     * Checks if instrumentation exists and is assignable to {@code forClass}.
     *
     * @param forClass the base app instrumentation class
     * @param <F>      F class type
     * @return true if instrumentation was provided at {@link #attachBaseContext(Context)} and is an instance of {@code forClass} class
     */
    @Keep
    public final <F> boolean isIInstrumentation(Class<F> forClass) {
        return getIInstrumentationAs(forClass) != null;
    }

    /**
     * Checks if instrumentation exists ignoring its type.
     *
     * @return true if instrumentation was provided at  {@link #attachBaseContext(Context)}
     */
    @Override
    @Keep
    public final boolean isIInstrumentation() {
        return getIInstrumentation() != null;
    }

    public static <I> I getInstrumentation(Context applicationContext, Class<I> forClass) {
        // Precondition: applicationContext must resolve to a BaseInstrumentedApp through getAs,
        // since the result is dereferenced directly.
        BaseInstrumentedApp baseApp = getAs(applicationContext);
        Object instr = baseApp.getIInstrumentationAs(forClass);
        return UtilsObjects.aS(instr, forClass);
    }


    /**
     * Checks if {@code context}'s application is a {@link BaseInstrumentedApp} and if its instrumentation is available
     * can be assigned to the given instrumentation type.
     *
     * @param applicationContext the application's context.
     * @param forClassOrNull     the type of the instrumentation or null if any
     * @return true if {@code context}'s application has valid instrumentation instance
     */
    @Keep
    public static final <F> boolean isIInstrumentation(Context applicationContext, Class<F> forClassOrNull) {
        BaseInstrumentedApp baseApp = getAs(applicationContext);
        // A null class means any instrumentation counts. Otherwise the instrumentation must be an
        // instance of forClassOrNull.
        return nonNull(baseApp) &&
                (!nonNull(forClassOrNull) ? baseApp.isIInstrumentation() :
                        baseApp.isIInstrumentation(forClassOrNull));
    }


    /**
     * Add base application state watcher to its instrumentation.
     *
     * @param applicationContext the application's context.
     * @param listener           the state watcher
     */
    @Keep
    public static void addStateWatcher(Context applicationContext, IStateWatcher listener) {
        setStateWatcher(applicationContext, listener, false);
    }

    /**
     * Remove state watcher from application's instrumentation.
     *
     * @param applicationContext the base app context.
     * @param listener           the state watcher
     */
    @Keep
    public static void removeStateWatcher(Context applicationContext, IStateWatcher listener) {
        setStateWatcher(applicationContext, listener, true);
    }


    @Keep
    protected static void setStateWatcher(Context applicationContext, IStateWatcher listener, boolean remove) {
        // The class lock serializes every add and remove across all callers and contexts.
        synchronized (BaseInstrumentedApp.class) {
            logi("{}:setStateWatcher() " + (remove ? "removing" : "adding") + " :" +
                    UtilsObjects.toStringOrNull(listener), TAG_IAPP);
            BaseInstrumentedApp baseApp = getAs(applicationContext);
            // Watchers are applied only when the instrumentation is a CycleInstrumentation. For
            // any other instrumentation, or when there is none, the call is a no-op apart from the
            // log line.
            CycleInstrumentation supportInstrumentation = nonNull(baseApp) ?
                    (CycleInstrumentation) baseApp.getIInstrumentationAs(CycleInstrumentation.class) : null;
            if (nonNull(supportInstrumentation)) {
                if (remove)
                    supportInstrumentation.removeStateWatcher(listener);
                else
                    supportInstrumentation.addStateWatcher(listener);
            }
        }
    }


    @Keep
    public static BaseInstrumentedApp getAs(Context applicationContext) {
        return getAs(applicationContext, BaseInstrumentedApp.class);
    }

    /**
     * Get application context as Base instrumented app.
     * <p>
     * <b>Note:</b> if simple casting fails it attempts to unwrap given context
     * as application may be redirected to another class context.
     *
     * @param applicationContext any context i.e. application
     * @param forCLass           the requested application class
     * @return {@link BaseInstrumentedApp}
     */
    @Keep
    public static <I extends BaseInstrumentedApp> I getAs(Context applicationContext, Class<I> forCLass) {
        // A plain cast is tried first. Only if it yields null is the context unwrapped to its
        // application context and cast again. The result is null if neither matches.
        I result = getApplicationContextAs(applicationContext, forCLass);
        if (nonNull(result)) {
            return result;
        } else {
            return getApplicationContextAsUnwrap(applicationContext, forCLass);
        }
    }

    @Keep
    protected static <I extends BaseInstrumentedApp> I getApplicationContextAsUnwrap(Context applicationContext, Class<I> forCLass) {
        return getApplicationContextAs(
                UtilsContext
                .getApplicationContextFromContext(applicationContext), forCLass); // unwrap context
    }

    @Keep
    public static <I extends BaseInstrumentedApp> I getApplicationContextAs(Context applicationContext, Class<I> forCLass) {
        return UtilsObjects.aS(applicationContext, forCLass);
    }

    @Keep
    public static <I extends BaseInstrumentedApp> I getApplicationAs(Application application, Class<I> forCLass) {
        return UtilsObjects.aS(application, forCLass);
    }

    @Keep
    public static BaseInstrumentedApp getApplicationAs(Application application) {
        return getApplicationAs(application, BaseInstrumentedApp.class);
    }

    @Keep
    public static Class<?> getAppBuildConfigClass(Application application) {
        BaseInstrumentedApp apat = getApplicationAs(application);
        return apat != null ? apat.getAppBuildConfigClass() : null;
    }

    @Keep
    public static <BIA extends BaseInstrumentedApp> Class<?> getAppBuildConfigClass(BIA baseApp) {
        return baseApp != null ? baseApp.getAppBuildConfigClass() : null;
    }

    /**
     * Override to provide special behavior while attaching application's base context.
     *
     * @param base application base context which is here in {@link Application#attachBaseContext(Context)}.
     * @param with provided instrumentation instance or null.
     */
    @Override
    @Keep
    public void onContextAttachWithInstrumentation(Context base, I with) {
        logi("{}:onContextAttachWithInstrumentation()", TAG_IAPP);

    }

    /**
     * Override to provide special behavior while attaching application's base context.
     *
     * @param base application base context which is here {@link Application#attachBaseContext(Context)}
     */
    @Override
    @Keep
    protected final void attachBaseContext(Context base) {
        // The base context must be attached first, because the instrumentation lookup and the
        // later hooks read from it.
        super.attachBaseContext(base);
        // try to get instrumentation from the base context
        ISuperContextInstrumentation instance = SuperContext.tryGetISuperInstrumentationFrom(base);
        // try to cast to correct type
        I instrumentation = doAssignInstrumentation(instance);
        boolean hasInstrumentation = instrumentation != null;
        // do multidex install if none has been yet applied
        if (!(hasInstrumentation || UtilsVM.isIsVmMultidexCapable()))
            MultiDex.install(base);
        logi("{}:attachBaseContext() " + (hasInstrumentation ? "post" : "skipped") + " install MULTIDEX PID:" + android.os.Process.myPid(), TAG_IAPP);
        UtilsThread.logProcessAndExec(null);
        // check debugging session
        checkDebuggingSession();
        // perform instrumentation assignment here and then call either with or without instrumentation
        onContextAttachInternal(base, instrumentation);
    }

    /**
     * Define method that can be used to trace call flow while inheritance.
     *
     * @param iObj passed object.
     * @return the cast to valid type I of iObj if possible, otherwise null.
     */
    @Keep
    private I doAssignInstrumentation(Object iObj) {
        logi("{}:doAssignInstrumentation()", TAG_IAPP);

        Class<?> fieldClass1 = getInstrumentationFieldClass();
        Class<?> fieldClass2 = getInstrumentationFieldClass2();
        Class<?> fieldClass3 = getInstrumentationFieldClass3NoThrow();

        Class<?> objClass = iObj != null ? iObj.getClass() : null;

        I result;

        if (objClass != null && fieldClass1 != null && fieldClass1.isAssignableFrom(objClass))
            result = (I) iObj;
        else if (objClass != null && fieldClass2 != null && fieldClass2.isAssignableFrom(objClass))
            result = (I) iObj;
        else if (objClass != null && fieldClass3 != null && fieldClass3.isAssignableFrom(objClass))
            result = (I) iObj;
        else
            result = null;

        // The error is logged only when none of the three field classes could be resolved. If an
        // instrumentation object is present but not assignable to a resolved class, the method
        // returns null without logging anything.
        if (result == null && fieldClass1 == null && fieldClass2 == null && fieldClass3 == null) {
            loge("iApp:doAssignInstrumentation() failed to find field class for: {}", iObj != null ? iObj.toString() : null);
        }
        return result;
    }

    /**
     * Perform internal action to assign up to date instrumentation if has one.
     *
     * @param base   application base context which is here {@link Application#attachBaseContext(Context)}
     * @param iInstr provided instrumentation instance or null.
     */
    @Keep
    private void onContextAttachInternal(Context base, I iInstr) {
        logi("{}:onContextAttachInternal() ", TAG_IAPP);
        // assign instrumentation
        this._instrumentation = iInstr;
        registerBootWatcher(base);
        // spoof providers
        spoofProvidersInter(base);
        // spoof classes
        spoofClassesInter(base);
        // enable all required components
        enableComponentsInter(base);
        // if has instrumentation
        if (nonNull(iInstr))
            // proceed with instrumentation
            onContextAttachWithInstrumentation(base, iInstr);
        else
            // proceed with out any instrumentation
            onContextAttachWithoutInstrumentation(base);
    }

    @Keep
    private void enableComponentsInter(Context base) {
        logi("{}:enableComponentsInter() ", TAG_IAPP);

        // enable services state if required
        setupServicesStateIPC(base);
        // disable app start service if required
        setupAppStartServiceState(base);
        enableComponents(base);
    }

    /**
     * Override to enable components before call to onAttachContext.
     *
     * @param base the application's base context
     */
    @Keep
    protected void enableComponents(Context base) {

    }

    @Keep
    private void spoofClassesInter(Context base) {
        logi("{}:spoofClassesInter() ", TAG_IAPP);

        spoofClasses(base);
    }

    /**
     * Override to spoof classes before call to onAttachContext.
     *
     * @param base the application's base context
     */
    @Keep
    protected void spoofClasses(Context base) {
        // default does nothing
    }

    @Keep
    private void spoofProvidersInter(Context base) {
        logi("{}:spoofProvidersInter() ", TAG_IAPP);

        spoofProviders(base);
    }

    /**
     * Override this to register your spoof providers.
     *
     * @param base the application's base context
     */
    @Keep
    protected void spoofProviders(Context base) {
        // default does nothing
    }

    /**
     * Override to provide special behavior while attaching application's base context.
     *
     * @param base application base context which is here {@link Application#attachBaseContext(Context)}
     */
    @Override
    @Keep
    public void onContextAttachWithoutInstrumentation(Context base) {
        logi("{}:onContextAttachWithoutInstrumentation()", TAG_IAPP);
    }

    /**
     * Perform internal application's create. Check debugging session and calls onCreate
     * providing instrumentation instance.
     * Call either {@link #onCreateWithInstrumentation(ISuperContextInstrumentation)} with provided instrumentation if any
     * or  {@link #onCreateWithoutInstrumentation()} without instrumentation
     * followed by a call to {@link #onPostCreate(boolean)}
     */
    @Override
    @Keep
    public final void onCreate() {
        // The debugger check runs both before and after super.onCreate, so a debug session can
        // attach at either point.
        checkDebuggingSession();
        logi("{}:onCreate() calling super", TAG_IAPP);
        super.onCreate();
        logi("{}:onCreate() in base", TAG_IAPP);
        checkDebuggingSession();
        onCreateInternal(getIInstrumentation());
    }

    @Keep
    private void onCreateInternal(I iInstr) {
        // Exactly one of the two create callbacks runs. onPostCreate always follows, with true
        // only when an instrumentation was assigned at attach.
        if (nonNull(iInstr)) onCreateWithInstrumentation(iInstr);
        else onCreateWithoutInstrumentation();
        onPostCreate(nonNull(iInstr));
    }

    /**
     * Called after application's onCreate with or without instrumentation.
     *
     * @param instrumented whether the application has an instrumentation
     */
    @Override
    @Keep
    public boolean onPostCreate(boolean instrumented) {
        logi("{}:onPostCreate() instrumentation[" + instrumented + "]", TAG_IAPP);
        checkDebuggingSession();
        return instrumented;
    }

    /**
     * Override this method if you need application's base context and in the same time
     * you extend instrumentation that wraps base context with its own context instr.
     *
     * @param iInstr instrumentation has value, do whatever you want ;)
     */
    @Override
    @Keep
    public void onCreateWithInstrumentation(I iInstr) {
        logi("{}:onCreateWithInstrumentation()", TAG_IAPP);
    }

    /**
     * Override this method to perform application standard application creation process.
     */
    @Override
    @Keep
    public void onCreateWithoutInstrumentation() {
        logi("{}:onCreateWithoutInstrumentation()", TAG_IAPP);
    }

    /**
     * Unwrap base context from Class-loader spoofing containers.
     *
     * @return the unwrapped base context or null
     */
    @Override
    @Keep
    public Context getBaseContext() {
        // The calling method is logged only in debug mode. The returned context is the unwrapped
        // base, not necessarily the one passed to attachBaseContext.
        if (isInDebugMode())
            logi("Application.getBaseContext() called from: {} ", StackTraceInfo.getInvokingMethodNameFqn());
        Context base = super.getBaseContext();
        return UtilsContextImpl.unwrapAsAppBaseContext(base);
    }

    @Keep
    protected boolean isEnabledServiceStateIPC() {
        return false;
    }

    private void setupServicesStateIPC(Context context) {
        // Disabled by default. Subclasses enable the ServicesState component by overriding
        // isEnabledServiceStateIPC.
        boolean bEnabled = isEnabledServiceStateIPC();
        logi("{}:setupServicesStateIPC() enabled[" + bEnabled + "]", TAG_IAPP);
        // The component is switched on or off on every attach, depending on the override. The
        // service is started only when enabled, and a non-null component name means it was started
        // or was already running.
        Components.changeContextComponentState(context, ServicesState.class.getName(), bEnabled);
        if (bEnabled) {
            ComponentName res = UtilsServices.startService(context, ServicesState.class);
            logi("{}:setupServicesStateIPC() start/exist[" + nonNull(res) + "]", TAG_IAPP);
        }
    }

    /**
     * Decides whether the app start service component is enabled.
     *
     * @param context the base context on which current application runs.
     * @return whether to enable the app start service
     */
    protected boolean isAppStartServiceEnabled(Context context) {
        return true;
    }

    /**
     * Enables or disables service launching at application's start.
     *
     * @param context attached context.
     */
    protected final void setupAppStartServiceState(Context context) {
        // Enabled by default. Returning false disables the ServiceAppStart component on every
        // attach.
        boolean bEnabled = isAppStartServiceEnabled(context);
        logi("{}:setupAppStartServiceState() enabled[" + bEnabled + "]", TAG_IAPP);
        // Both Error and Exception are caught, so a failed component state change only logs its
        // message and does not abort attachBaseContext.
        try {
            UtilsServices.changeContextComponentState(context, ServiceAppStart.class.getName(), bEnabled);
        } catch (Error er) {
            loge(er.getMessage());
        } catch (Exception e) {
            loge(e.getMessage());
        }

    }

    /**
     * Called when the boot complete broadcast was received.
     * Base implementation does nothing.
     *
     * @param context       the receiving context.
     * @param intent        the received boot complete broadcast intent.
     * @param instrumented  whether application was instrumented.
     */
    @Override
    @Keep
    @Synchronous()
    public void onBootCompleteReceived(Context context, Intent intent, boolean instrumented) {
        //..do nothing ;
    }

    /**
     * Called from {@link AppBootCompleteReceiver} after application will be resurrected to be able operate.
     *
     * @param context the receiving context.
     * @param intent  the received boot complete broadcast intent.
     */
    @Keep
    @Synchronous()
    public final void onBootCompleteReceivedInter(Context context, Intent intent) {
        // check if we have been instrumented
        boolean instrumented = SuperContextInstrumentation.isFromInstrumentation(intent);
        logi("{}:onBootCompleteReceivedInter() instrumented[" + instrumented + "]", TAG_IAPP);
        // The flag is set before the subclass hook, so onBootCompleteReceived can already observe
        // wasWakedUpByBootComplete() as true.
        setWasWakedUpOnBootComplete(true);
        onBootCompleteReceived(context, intent, instrumented);
    }

    @Override
    @Keep
    public String[] getAllowedActivityCreationClassesDuringErrorHandling() {
        // During error handling only CrashActivity may be created, unless a subclass overrides
        // this.
        return new String[]{CrashActivity.class.getName()};
    }

    /**
     * Call this method providing true if this application has been just woken by BootComplete.
     *
     * @param woke true if woken by boot complete
     */
    @Keep
    private final void setWasWakedUpOnBootComplete(boolean woke) {
        logd("SETTING BOOT COMPLETE " + woke + " FLAG FROM {}", StackTraceInfo.getInvoking2NdMethodName());
        _wasWakedUpByBootComplete = woke;
    }

    /**
     * Check if this application has been just woken by BootComplete.
     *
     * @return true if just woken.
     */
    @Keep
    protected boolean wasWakedUpByBootComplete() {
        return _wasWakedUpByBootComplete;
    }

    @Keep
    public boolean isOnBootCompleteRestartAllowed() {
        logi("CHECKING IF WE ARE ALLOWED TO RESTART IN CASE WE ARE ON BOOT COMPLETE CALL...");
        return _onBootCompleteRestartAllowed;
    }

    @Keep
    @Synchronous()
    @VaryThread()
    public final void transport(IWho who, IWhat what) {
        logi("{}:transport()", TAG_IAPP);
        // All data passed to transport is handed to onDataReceived on the caller's thread, and the
        // base implementation ignores it.
        onDataReceived(who, what);
    }

    @Keep
    @Synchronous()
    @VaryThread()
    protected void onDataReceived(IWho who, IWhat what) {

    }

    @Keep
    protected boolean isBootReceiverEnabled(Context context) {
        return false;
    }

    @Keep
    private void registerBootWatcher(Context context) {
        // As with the app start service, any failure here is logged and attach continues. Disabled
        // is the default because isBootReceiverEnabled returns false unless overridden.
        try {
            boolean bEnabled = isBootReceiverEnabled(context);
            logi("{}:registerBootWatcher() enabled[" + bEnabled + "]", TAG_IAPP);

            Components.changeContextComponentState(context, AppBootCompleteReceiver.class.getName(), bEnabled);
        } catch (Error er) {
            loge(er.getMessage());
        } catch (Exception e) {
            loge(e.getMessage());
        }

    }

    private boolean _inDebugMode;

    private boolean _debugModeStored;

    /**
     * The debugger state is captured only on the first call. Later calls leave _inDebugMode
     * unchanged even if a debugger attaches or detaches afterwards.
     */
    private void storeDebugMode() {
        if (!_debugModeStored) {
            boolean isDbg = Debug.isDebuggerConnected();
            setInDebugMode(isDbg);
            _debugModeStored = true;
        }
    }

    protected final boolean isInDebugMode() {
        return _inDebugMode;
    }

    protected final void setInDebugMode(boolean _inDebugMode) {
        for (int i = 0; i < 5; i++) {
            loge("SET DEBUG MODE!!!! FROM " + StackTraceInfo.getInvokingMethodName() + "  CONTEXT PID" + android.os.Process.myPid());
        }
        this._inDebugMode = _inDebugMode;
    }

    public static boolean isInDebugMode(Context context) {
        // Unlike getAs, this does no unwrapping. A null context, or any context that is not itself
        // a BaseInstrumentedApp instance, gives false.
        return context != null &&
                BaseInstrumentedApp.class.isAssignableFrom(
                        context.getClass()) &&
                ((BaseInstrumentedApp) context).isInDebugMode();
    }

    public static void checkDebugSession(Activity forActivity) {
        Application app = forActivity.getApplication();
        // Only applications extending this class are checked. Index 3 makes the log show the third
        // invoker frame.
        if (BaseInstrumentedApp.class.isAssignableFrom(app.getClass())) {
            ((BaseInstrumentedApp) app).checkDebuggingSession(3);
        }
    }


    protected final void checkDebuggingSession() {
        checkDebuggingSession(0);
    }

    /**
     * The index selects which caller frame is logged: 0 and 2 log the second invoker, 3 logs the
     * third, and any other value logs the direct invoker.
     */
    protected final void checkDebuggingSession(int index) {
        switch (index) {
            case 0:
            case 2:
                logd(StackTraceInfo.getInvoking2NdMethodName());
                break;
            case 3:
                logd(StackTraceInfo.getInvoking3NdMethodName());
                break;
            default:
                logd(StackTraceInfo.getInvokingMethodName());
                break;
        }
        logd("CHECKING IS IN DEBUG SESSION MODE");
        // When the stored debug flag is set but no debugger is attached, this call blocks the
        // current thread until a debugger connects. During attach and create that thread is the
        // main thread.
        if (isInDebugMode() && !Debug.isDebuggerConnected()) {
            logd("IN DEBUG MODE BUT DEBUGGER NOT ATTACHED ");
            Debug.waitForDebugger();
            logd("DEBUGGER ATTACHED ");
        } else {
            logd("NOT IN DEBUG MODE OR WE ARE ATTACHED");
        }
        Debug.isDebuggerConnected();
    }


    /////////////////////////////////////ANDROID HACKING////////////////////////////////////////////////////
    @Keep
    private String M_ACTIVITY_LIFECYCLE_CALLBACKS_FIELD_NAME = "mActivityLifecycleCallbacks";

    @Keep
    protected Object[] getActivityLifecycleCallbacks() {
        // The field is read by name through reflection, searching up from this object's class. The
        // result is treated as a List and snapshotted under its own lock.
        Object from = ReflectionsBase.getFromClassObjectRecursiveUnchecked(this, M_ACTIVITY_LIFECYCLE_CALLBACKS_FIELD_NAME);
        List<?> list;
        Object[] array = null;
        if (nonNull(from)) {
            list = (List<?>) from;
            synchronized (list) {
                // A missing or empty list gives null, not an empty array, so callers must check
                // for null.
                array = list.size() > 0 ? list.toArray() : null;
            }
        }
        return array;
    }

    @Keep
    public void dispatchActivityResumed(Activity activity, boolean failSilently) {
        // The loop works on a snapshot, so callbacks that register or unregister during dispatch
        // do not change this iteration.
        Object[] callbacks = getActivityLifecycleCallbacks();
        if (nonNull(callbacks)) {
            for (int i = 0; i < callbacks.length; i++) {
                try {
                    ((ActivityLifecycleCallbacks) callbacks[i]).onActivityResumed(activity);
                } catch (Throwable t) {
                    // With failSilently false, the first throwable propagates unchanged and the
                    // remaining callbacks are not invoked. With true, it is printed and logged,
                    // and dispatch continues.
                    if (!failSilently) throw t;
                    t.printStackTrace();
                    logw(t.getMessage());
                }
            }
        }
    }

    @Keep
    public static class AppBootCompleteReceiver extends BootCompleteReceiver {

        @Keep
        public AppBootCompleteReceiver() {
        }

        @Override
        @Keep
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            logd("{}:AppBootCompleteReceiver->onReceive()", TAG_IAPP);
            // A manifest receiver: it reaches the application through the receiving context.
            BaseInstrumentedApp app = context != null ? getAs(context.getApplicationContext()) : null;
            if (app != null) app.onBootCompleteReceivedInter(context, intent);
        }
    }

    ////////////////////////////INSTRUMENTATIONS UTILS/////////////////////////////////
    @Keep
    private Class<?> getInstrumentationFieldClass2() {
        // The declaring class is searched from this instance's runtime class, and null is returned
        // when the field type cannot be found.
        Class<?> dcl =
                UtilsReflections.getDeclaringFieldClass(INSTRUMENTATIONFILED_NAME__instrumentation, this, false);
        return UtilsClasses.getClassFieldTypeOrNull(dcl, INSTRUMENTATIONFILED_NAME__instrumentation);
    }

    @Keep
    private Class<?> getInstrumentationFieldClass3() throws NoSuchFieldException {
        // The field is looked up on BaseInstrumentedApp itself, not on the runtime subclass, so it
        // resolves as long as the field keeps its name.
        Field field = BaseInstrumentedApp.class.getDeclaredField(INSTRUMENTATIONFILED_NAME__instrumentation);
        return UtilsClassesBase.getObjectClassAs(field, Field.class);
    }

    @Keep
    private Class<?> getInstrumentationFieldClass3NoThrow() {
        Class<?> result = null;
        try {
            // A missing field is printed and turned into null, so doAssignInstrumentation can fall
            // back to the other two lookups.
            result = getInstrumentationFieldClass3();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Keep
    private Class<?> getInstrumentationFieldClass() {
        // anonymous instance used to resolve the field class through its enclosing method
        Object x = new Object() {
        };
        return UtilsFields.getEnclosingMethodClassFieldClass(x, INSTRUMENTATIONFILED_NAME__instrumentation);
    }

    /////////////////////////////////ABSTRACTS///////////////////////////////////////////////////////////////
    @Keep
    protected abstract Class<?> getAppBuildConfigClass();

    @Keep
    protected abstract boolean isVariant(@ISettings.BuildVariants String variant);

    ////////////////////////////LOGGING//////////////////////////////////////////
    private static final String TAG_IAPP = "iApp";

    protected static void logi(final String message) {
        // The single-argument logging overloads pass an empty context tag.
        logi(message, AsciiStrings.STRING_EMPTY);
    }

    protected static void logi(final String message, final String context_TAG) {
        BaseLogger.get().info(TAG_IAPP, message, context_TAG);
    }

    protected static void loge(final String message) {
        loge(message, AsciiStrings.STRING_EMPTY);
    }

    protected static void loge(final String message, final String context_TAG) {
        BaseLogger.get().error(TAG_IAPP, message, context_TAG);
    }

    protected static void logd(final String message) {
        logd(message, AsciiStrings.STRING_EMPTY);
    }

    protected static void logd(final String message, final String context_TAG) {
        BaseLogger.get().debug(TAG_IAPP, message, context_TAG);
    }

    protected static void logw(final String message) {
        logw(message, AsciiStrings.STRING_EMPTY);
    }

    protected static void logw(final String message, final String context_TAG) {
        BaseLogger.get().warn(TAG_IAPP, message, context_TAG);
    }
}
