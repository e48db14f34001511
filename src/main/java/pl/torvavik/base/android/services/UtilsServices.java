package pl.torvavik.base.android.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import pl.torvavik.base.android.instrumentations.UtilsContextImpl;
import pl.torvavik.base.android.services.binders.RunningServiceBaseBinderProxy;
import pl.torvavik.base.android.services.binders.IRunningServiceBinder;
import pl.torvavik.base.android.services.runningstate.IOnServiceState;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.common.annotations.threads.MainThread;
import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivitiesBase;
import pl.torvavik.os.android.activities.UtilsComponentName;
import pl.torvavik.os.android.activities.UtilsComponentNameBase;
import pl.torvavik.projects.android.common.services.ServicesState;
import pl.torvavik.projects.android.common.services.notifications.NotificationsService;
import pl.torvavik.projects.android.datezone.uncleaned.utils.Components;

/**
 * class handy when checking running state for the service or changing states
 */
@Keep
public class UtilsServices {
    /**
     * tag prefix used for IPC service state changes
     */
    private static final String IPCS_TAG = "AIT/CS ";

    protected static BaseLogger getLogger() {
        return BaseLogger.get();
    }

    protected static boolean isStrictDebugEnabled() {
        return BaseLogger.get().isStrictDebugEnabled();
    }

    /**
     * tag used in UtilsServices
     */
    private static final String US_TAG = "UtilsServices";

    /**
     * tag used in running state thread
     */
    private static final String US_RUNNING_TAG = "US/RunningState";

    /**
     * Throws even when reached through reflection, so this holder of static helpers is never
     * instantiated.
     */
    private UtilsServices() {
        throw new UnsupportedOperationException("private!");
    }

    /**
     * starts a service with a context specific and full component name for service class
     *
     * @param context      Context to use for start service
     * @param serviceClass Specific service class to create intent for
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, Class<?> serviceClass) {
        // Defaults: no bundle and no core start flags.
        return startService(context, serviceClass, null, false);
    }

    /**
     * starts a service with a context specific and full component name for service class
     *
     * @param context             Context to use for start service
     * @param serviceClass        Specific service class to create intent for
     * @param addBasicStartStrFlag add basic start flag to service
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, Class<?> serviceClass, boolean addBasicStartStrFlag) {
        return startService(context, serviceClass, null, addBasicStartStrFlag);
    }

    /**
     * starts a service with a context specific and full component name for service class
     *
     * @param context      Context to use for start service
     * @param serviceClass Specific service class to create intent for
     * @param bundle       bundle to use for intent creation
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, Class<?> serviceClass, Bundle bundle) {
        return startService(context, serviceClass, bundle, false);
    }

    /**
     * starts a service with a context specific and full component name for service class
     *
     * @param context             Context to use for start service
     * @param serviceClass        Specific service class to create intent for
     * @param bundle              bundle to use for intent creation
     * @param addBasicStartStrFlag add basic start flag to service
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, Class<?> serviceClass,
                                             Bundle bundle, boolean addBasicStartStrFlag) {
        // get a full component name for the service class
        ComponentName componentName = UtilsComponentName.getContextComponentNameFullOrNull(context,
                serviceClass);
        // The resolved name is passed on as is. If it is null, the intent is built from a null
        // component.
        return startService(context, componentName, bundle, addBasicStartStrFlag);
    }

    /**
     * starts a service with a component name for service and full component name for service class
     *
     * @param context             Context to use for start service
     * @param componentName       Specific service name to create intent for
     * @param bundle              bundle to use for intent creation
     * @param addBasicStartStrFlag add basic start flag to service
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, ComponentName componentName,
                                             Bundle bundle, boolean addBasicStartStrFlag) {
       // Defaults to a plain, non-foreground start.
       return startService(context, componentName, bundle, addBasicStartStrFlag, false);
    }

    /**
     * starts a service with a component name for service and full component name for service class
     *
     * @param context             Context to use for start service
     * @param componentName       Specific service name to create intent for
     * @param bundle              bundle to use for intent creation
     * @param addBasicStartStrFlag add basic start flag to service
     * @param startAsForeground start as foreground (API>=26 required)
     * @return the name of the service that will be started
     */
    public static ComponentName startService(Context context, ComponentName componentName,
                                             Bundle bundle, boolean addBasicStartStrFlag,
                                             boolean startAsForeground) {
        // flag for debug mode
        boolean debug = isStrictDebugEnabled();
        // dump the trace
        final String trace = StackTraceInfo.getLogTrace(debug);
        // create intent for service name
        Intent intent = UtilsIntentsBase.newIntent(componentName, bundle);
        // check if basic start flag should be applied
        if (addBasicStartStrFlag) {
            // add core start flags
            CoreService.addStartFlags(intent);
        }
        // try to use context
        boolean alive = UtilsContextImpl.isContextAlive(context);
        // check if is alive
        if (!alive) {
            // log warn about
            getLogger().warnTagArg0("{}:startService() {} foreground[{}] with core start flag[{}] using dead context? from {}",
                    US_TAG,
                    UtilsComponentNameBase.componentNameToShortOrNull(componentName),
                    startAsForeground,
                    addBasicStartStrFlag,
                    trace);
        } else {
            getLogger().infoTagArg0("{}:startService() {} foreground[{}] with core start flag[{}] from {}",
                    US_TAG,
                    UtilsComponentNameBase.componentNameToShortOrNull(componentName),
                    startAsForeground,
                    addBasicStartStrFlag,
                    trace);
        }
        // A null context returns null without throwing, while a dead but non-null context is still
        // used after the warning. startForegroundService exists only from API 26 (O). On older
        // versions a foreground request falls back to a plain start. A service started in the
        // foreground must call startForeground shortly after, or the platform stops the app.
        if (context != null) {
            // check if a foreground start was requested
            if (startAsForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // start foreground service
                return context.startForegroundService(intent);
            } else {
                // start normal service
                return context.startService(intent);
            }
        } else {
            // Callers cannot tell this null apart from the platform's null, which means the
            // service could not be found.
            return null;
        }
    }

    /**
     * stops a service with a context specific and full component name for service class
     *
     * @param context      Context to use for stop service
     * @param serviceClass Specific service class to create intent for
     * @return boolean if service was stopped
     */
    public static boolean stopService(Context context, Class<?> serviceClass) {
        // Defaults to no core stop flags.
        return stopService(context, serviceClass, false);
    }

    /**
     * stops a service with a context specific and full component name for service class
     *
     * @param context            Context to use for stop service
     * @param serviceClass        Specific service class to create intent for
     * @param addBasicStopStrFlag add basic stop flag to service
     * @return boolean if service was stopped
     */
    public static boolean stopService(Context context, Class<?> serviceClass,
                                      boolean addBasicStopStrFlag) {
        // get a full component name for the service class
        ComponentName componentName = UtilsComponentName.getContextComponentNameFullOrNull(context,
                serviceClass);
        // Stopping never carries extras, so the bundle is null.
        return stopService(context, componentName, null, addBasicStopStrFlag);
    }

    /**
     * stops a service with a component name for service and full component name for service class
     *
     * @param context            Context to use for stop service
     * @param componentName      Specific service name to create intent for
     * @param bundle             bundle to use for intent creation
     * @param addBasicStopStrFlag add basic stop flag to service
     * @return boolean if service was stopped
     */
    public static boolean stopService(Context context, ComponentName componentName,
                                      Bundle bundle, boolean addBasicStopStrFlag) {
        // flag for debug mode
        boolean debug = isStrictDebugEnabled();
        // dump the trace
        final String trace = StackTraceInfo.getLogTrace(debug);
        // create intent for service name
        Intent stopIntent = UtilsIntentsBase.newIntent(componentName, bundle);
        // check if basic stop flag should be applied
        if (addBasicStopStrFlag) {
            // add core stop flags
            CoreService.addStopFlags(stopIntent);
        }
        // try to use context
        boolean alive = UtilsContextImpl.isContextAlive(context);
        // check if is alive
        if (!alive) {
            getLogger().warnTagArg0("{}:stopService() {} with core stop flag[{}] using dead context? from {}",
                    US_TAG,
                    UtilsComponentNameBase.componentNameToShortOrNull(componentName),
                    addBasicStopStrFlag,
                    trace);
        } else {
            getLogger().infoTagArg0("{}:stopService() {} with core stop flag[{}] from {}",
                    US_TAG,
                    UtilsComponentNameBase.componentNameToShortOrNull(componentName),
                    addBasicStopStrFlag,
                    trace);
        }
        // stop the service or return false
        return context != null && context.stopService(stopIntent);
    }

    /**
     * Changes the state of a component on context for component name
     *
     * @param ctx                 Context to use for componentStateChange for component
     * @param componentClassName  component class name to change state for
     * @param isComponentNewState toggled component state
     * @return result of the component state change
     * @throws IllegalAccessException
     */
    public static boolean changeContextComponentState(Context ctx,
                                                      String componentClassName,
                                                      boolean isComponentNewState) throws IllegalAccessException {
        // Only logs the request; IllegalAccessException from the delegate reaches the caller
        // unchanged.
        getLogger().debugTagArg0("{}:changeContextComponentState() {} / STATE NEW {}  ",
                US_TAG,
                componentClassName,
                isComponentNewState);
        return Components.changeContextComponentState(ctx,
                componentClassName,
                isComponentNewState);
    }

    /**
     * Changes the state of a service over IPC
     *
     * @param ctx                    Context to use for binding
     * @param toBindPackageName      package name to bind to
     * @param toBindClassName        class name to bind to
     * @param changeServiceClassName service class to set state for
     * @param setServiceState        requested state
     * @return boolean if bind succeeded
     */
    public static boolean changeServiceStateIPC(Context ctx,
                                                String toBindPackageName,
                                                String toBindClassName,
                                                Class<? extends Service> changeServiceClassName,
                                                int setServiceState) {
        // If the component name cannot be resolved and comes out null, the target method returns
        // false without binding.
        return changeServiceStateIPC(ctx,
                UtilsComponentNameBase.getComponentNameFullOrNull(toBindPackageName, toBindClassName),
                UtilsClassesBase.getName(changeServiceClassName),
                setServiceState);
    }

    /**
     * Changes the state of a service over IPC
     *
     * @param ctx                    Context to use for binding
     * @param toBindComponentName    component name to bind
     * @param changeServiceClassName service class to set state for
     * @param setServiceState        requested state
     * @return boolean if bind succeeded
     */
    public static boolean changeServiceStateIPC(Context ctx,
                                                ComponentName toBindComponentName,
                                                Class<? extends Service> changeServiceClassName,
                                                int setServiceState) {
        // The class is reduced to its name because the remote side is addressed by a class-name
        // string.
        return changeServiceStateIPC(ctx, toBindComponentName,
                UtilsClassesBase.getName(changeServiceClassName),
                setServiceState);
    }

    /**
     * Changes the state of a service over IPC
     *
     * @param ctx                         Context to use for binding
     * @param tgService                   component name to bind
     * @param serviceClassNameToChange    service class to set state for
     * @param setServiceState             requested state
     * @return boolean if bind succeeded
     * @throws SecurityException
     * @throws IllegalStateException
     */
    public static boolean changeServiceStateIPC(final Context ctx,
                                                final ComponentName tgService,
                                                final String serviceClassNameToChange,
                                                final int setServiceState) throws SecurityException,
            IllegalStateException {
        final String nTag = IPCS_TAG + "|"
                + UtilsComponentName.getComponentClassName(tgService);
        // The tag is built before the null check on tgService and is used only in this log line.
        getLogger().warnTagArg0("{}:changeServiceStateIPC TB {}", US_TAG, nTag);
        boolean bs;
        // The boolean result only reports whether the bind request was accepted. The state change
        // itself happens later, asynchronously, in onServiceConnected, and its outcome is only
        // logged. A null tgService short-circuits here: no bind is attempted and false is
        // returned.
        if(tgService != null && bindAutoCreate(ctx, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    getLogger().warnTagArg0("{}:changeServiceStateIPC C", US_TAG);
                    // get compatible interface with client
                    ServicesState.IServiceState iStub = ServicesState.Stub.asInterface(service);
                    // query for service state
                    getLogger().warnTagArg0("{}:changeServiceStateIPC QCS", US_TAG);
                    // The current state is read first so that setServiceState is only sent when it
                    // would actually change something.
                    int oldState = iStub.getServiceState(serviceClassNameToChange);
                    // log state
                    getLogger().warnTagArg0("{}:changeServiceStateIPC OLD ", US_TAG, oldState);
                    // check if state != as previous one
                    if (oldState != setServiceState) {
                        // set service to the requested state
                        boolean set = iStub.setServiceState(serviceClassNameToChange, setServiceState);
                        // Logs the requested state only when the remote side reported success;
                        // otherwise it logs the old state, which is assumed to still hold.
                        getLogger().warnTagArg0("{}:changeServiceStateIPC NEW {}",
                                US_TAG, (set ? setServiceState : oldState));
                    } else {
                        getLogger().warnTagArg0("{}:changeServiceStateIPC N=O", US_TAG);
                    }
                } catch (Exception e) {
                    // Remote failures are swallowed here and only logged, so the caller of
                    // changeServiceStateIPC never learns of them.
                    getLogger().warnTagArg0("{}:changeServiceStateIPC E {}", US_TAG, e.getMessage());
                } finally {
                    // Runs in finally so this one-shot connection is released whether the remote
                    // calls succeed or throw. "this" is the anonymous connection, so it unbinds
                    // itself.
                    unbind(ctx, this);
                    getLogger().warnTagArg0("{}:changeServiceStateIPC UB", US_TAG);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // A disconnect is only logged; no rebind is attempted here.
                getLogger().warnTagArg0("{}:changeServiceStateIPC D", US_TAG);

            }
        }, tgService))
        {
            bs = true;
        }
        else {
            bs = false;
        }
        getLogger().warnTagArg0("{}:changeServiceStateIPC BF {}", US_TAG,
                (!bs?"FAILED":"SUCCESS"));
        // true only means bindService accepted the request.
        return bs;
    }

    /**
     * get simple running state by searching for class in active Activity manager services
     *
     * @return boolean if service class is running
     * @deprecated not reliable
     */
    @Deprecated
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

        // getRunningServices is deprecated from API 26 and there returns only the caller's own
        // services. Integer.MAX_VALUE removes the limit on the number of entries. A null context
        // or manager yields false.
        ActivityManager manager = UtilsObjects.nonNull(context) ? ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)) : null;
        Iterable<? extends ActivityManager.RunningServiceInfo> services = UtilsObjects.nonNull(manager) ?
                (manager)
                        .getRunningServices(Integer.MAX_VALUE) : null;
        if (UtilsObjects.nonNull(services)) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Null entries become a null component and are simply passed to the class-name
                // comparison.
                ComponentName sourceService = UtilsObjects.nonNull(service) ?
                        service.service : null;
                if (UtilsActivitiesBase.isSameClassName(serviceClass, sourceService)) {
                    // Returns on the first matching entry; duplicates do not matter.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * bind to service with the auto create flag
     *
     * @param ctx             context to use for binding
     * @param connection      ServiceConnection to use for the binding
     * @param componentToBind ComponentName to bind as a service
     * @return boolean value if binding succeeded
     */

    public static boolean bindAutoCreate(Context ctx, ServiceConnection connection,
                                         ComponentName componentToBind) {
        // BIND_AUTO_CREATE creates the service if it is not already running, so success does not
        // mean it was already alive.
        return bind(ctx, connection, componentToBind, Context.BIND_AUTO_CREATE);
    }

    /**
     * bind to service with the given flags
     *
     * @param ctx             context to use for binding
     * @param connection      ServiceConnection to use for the binding
     * @param componentToBind ComponentName to bind as a service
     * @param flags           flags integer for flags (check Context.BIND_ABOVE_CLIENT)
     * @return boolean value if binding succeeded
     */
    public static boolean bind(Context ctx,
                               ServiceConnection connection,
                               ComponentName componentToBind,
                               int flags) {
        // A dead context is only logged; the bind is still attempted below.
        boolean alvi = UtilsContextImpl.isContextAlive(ctx);
        if (!alvi) {
            String trace = StackTraceInfo.getLogTrace(isStrictDebugEnabled());
            getLogger().warnTagArg0("{}:bind() trying to use a dead context {} trace: {}",
                    US_TAG,
                    UtilsObjects.toStringOrNull(ctx),
                    trace);
        }
        Intent intent = UtilsIntentsBase.newIntent(componentToBind);
        // A null ctx yields false without calling bindService. A dead but non-null context is
        // still used.
        boolean wasSuccessBind = UtilsObjects.nonNull(ctx) && (ctx.bindService(intent,
                connection,
                flags));
        // The trace is only built on failure, so successful binds stay cheap.
        if (!wasSuccessBind) {
            String trace = StackTraceInfo.getLogTrace(isStrictDebugEnabled());
            getLogger().warnTagArg0("{}:bind() failed for component {} trace: {}",
                    US_TAG,
                    UtilsObjects.toStringOrNull(componentToBind),
                    trace);
        }
        return wasSuccessBind;
    }

    /**
     * bind to service without automatic creation; success does not mean the service is started
     *
     * @param ctx           Context to use with binding to service
     * @param sc            ServiceConnection to use for connection service instances
     * @param serviceClass  Service class to use
     * @return boolean if service was bound
     */
    public static boolean bindIfStarted(Context ctx, ServiceConnection sc, Class<?> serviceClass) {
        // Debug output is gated on strict debug so normal runs skip it.
        if (isStrictDebugEnabled()) {
            getLogger().debugTagArg0("{}:bindIfStarted() binding to service without auto create... ", US_TAG);
        }
        Intent intent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(ctx, serviceClass);
        // With flags 0 the service is not created by this bind. onServiceConnected fires only once
        // the service has been started by other means. ctx must be non-null because it is
        // dereferenced directly, unlike in bind().
        boolean wasSuccessBind = ctx.bindService(intent, sc, 0);
        if (isStrictDebugEnabled()) {
            if (wasSuccessBind) {
                getLogger().debugTagArg0("{}:bindIfStarted( Found a pre-existing service - bound created?", US_TAG);
            } else {
                getLogger().debugTagArg0("{}:bindIfStarted( No pre-existing service - bound creation skipped", US_TAG);
            }
        }
        return wasSuccessBind;
    }

    /**
     * check if service is currently running, the check binds in a separate thread
     *
     * @param ctx               Context to use for bound service checking
     * @param serviceClassExend use service extending from class guarantee
     * @param onServiceState    IOnServiceState callback to call
     */
    @Keep
    @NonCallerThread
    public static void isContextServiceRunning(final Context ctx,
                                               final Class<? extends BaseRunningStateBinderService> serviceClassExend,
                                               final IOnServiceState onServiceState
                          ) {
        // get full component name
        final ComponentName componentName =
                UtilsComponentName.getContextComponentNameFullOrNull(ctx, serviceClassExend);
        // check running state
        isServiceRunning(ctx, componentName, onServiceState);
    }

    /**
     * check if service is currently running, the check binds in a separate thread
     *
     * @param ctx            Context to use for bound service checking
     * @param componentName  the component name for service class
     * @param onServiceState IOnServiceState callback to call
     */
    @Keep
    @NonCallerThread
    public static void isServiceRunning(final Context ctx,
                                        final ComponentName componentName,
                                        final IOnServiceState onServiceState) {
        // try to use context
        boolean alive = UtilsContextImpl.isContextAlive(ctx);
        // check if is alive
        if (!alive) {
            // - trying to use dead context
            getLogger().warnTagArg0("{}:isServiceRunning() trying to use a dead context {}",
                    US_TAG,
                    UtilsObjects.toStringOrNull(ctx));
        }
        // separate thread for async bind
        Thread serviceThread =
                new Thread(new Runnable() {
                    // The bind runs on a separate thread so the caller never waits for
                    // bindService. A null componentName counts as a failed bind and is reported as
                    // onBind(false).
                    @Override
                    public void run() {
                        // bind to service
                        boolean bindSuccess = componentName != null && bindAutoCreate(ctx, new ServiceConnection() {
                                    // The connection is released before the state is queried, so
                                    // the query uses the binder that was already handed in. Any
                                    // failure of that query ends in the catch below and in
                                    // onException.
                                    @Override
                                    @VaryThread
                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                        // only the state is needed so unbind right away
                                        unbind(ctx, this);
                                        // callback for that
                                        if (onServiceState != null) {
                                            // onConnected is delivered before the state query, so
                                            // the callback sees the connection before it receives
                                            // the state.
                                            onServiceState.onConnected(componentName, service);
                                        }
                                        // log appropriate
                                        if (onServiceState == null || onServiceState.doLogOperations()) {
                                            // Logging rule used throughout: log when there is no
                                            // callback, or when the callback opts in through
                                            // doLogOperations.
                                            getLogger().debugTagArg0("{}:isServiceRunning() onServiceConnected checking state",
                                                    US_TAG
                                            );
                                        }
                                        // check for state of service
                                        try {
                                            // get compatible interface with client
                                            IRunningServiceBinder serviceIRunningServiceBinder = RunningServiceBaseBinderProxy.asInterface(service);
                                            // query for my state through IRunningServiceBinder
                                            int serviceRunning = serviceIRunningServiceBinder.getRunningState();
                                            // get state name if needed
                                            String plainStateName = RunningServiceBaseBinderProxy.getStateAsName(serviceRunning);
                                            // callback for that
                                            if (onServiceState != null) {
                                                // The raw int state is passed to the callback;
                                                // plainStateName is only used for the log line.
                                                onServiceState.onServiceState(componentName, serviceRunning);
                                            }
                                            // log appropriate
                                            if (onServiceState == null || onServiceState.doLogOperations()) {
                                                getLogger().debugTagArg0("{}:isServiceRunning() onServiceConnected running state: {} / {} ",
                                                        US_TAG,
                                                        serviceRunning,
                                                        plainStateName);
                                            }
                                        } catch (Exception ex) {
                                            // Query failures are reported through onException and
                                            // never rethrown, so the main thread's dispatch keeps
                                            // running.
                                            if (onServiceState != null) {
                                                onServiceState.onException(componentName, ex);
                                            }
                                            // log appropriate
                                            if (onServiceState == null || onServiceState.doLogOperations()) {
                                                getLogger().errorTagArg0("{}:isServiceRunning() onServiceConnected running state exception: {}",
                                                        US_TAG,
                                                        ex.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {
                                        if (onServiceState != null) {
                                            onServiceState.onDisconnected(componentName);
                                        } // log appropriate
                                        if (onServiceState == null
                                                || onServiceState.doLogOperations()) {
                                            getLogger().debugTagArg0("{}:isServiceRunning() onServiceDisconnected",
                                                    US_TAG
                                            );
                                        }
                                    }
                                }
                                ,
                                componentName
                        );
                        // onBind runs on the worker thread right after bindAutoCreate returns.
                        // onServiceConnected is delivered separately, on the main thread, so no
                        // order between the two callbacks is enforced here.
                        try {
                            // callback for notification of bind success
                            if (onServiceState != null) {
                                onServiceState.onBind(componentName, bindSuccess);
                            }
                            // log appropriate
                            if (onServiceState == null || onServiceState.doLogOperations()) {
                                getLogger().debugTagArg0("{}:isServiceRunning() running state bind: {}",
                                        US_TAG,
                                        bindSuccess);
                            }
                        } catch (Exception ex) {
                            if (onServiceState != null) {
                                onServiceState.onException(componentName, ex);
                            }
                            // log appropriate
                            if (onServiceState == null || onServiceState.doLogOperations()) {
                                getLogger().errorTagArg0("{}:isServiceRunning() onBind running state exception: {} ",
                                        US_TAG,
                                        ex.getMessage());
                            }
                        }
                    }
                }
                        , US_RUNNING_TAG
                );
        // start running state thread
        serviceThread.start();
    }

    /**
     * Check if service is running or not with specific class with calling {@code bindIfStarted}
     *
     * @param context      context to use
     * @param serviceClass service class to check for
     * @return boolean if service is running or not
     */
    public static boolean isRunning(Context context, Class<NotificationsService> serviceClass) {
        // The connection only serves as a probe and is released right after the bind request.
        // The result also requires the service to be listed as running.
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // released by isRunning right after the bind request
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // A bind without auto create succeeds for any existing service, so it is not enough alone.
        boolean bound = bindIfStarted(context, serviceConnection, serviceClass);
        if (bound) {
            unbind(context, serviceConnection);
        }
        return bound && isMyServiceRunning(context, serviceClass);
    }

    /**
     * Unbinds a service object from context object safely context && service null safe
     *
     * @param context           specific context to use
     * @param serviceConnection specific connection object to use
     */
    public static void unbind(Context context, ServiceConnection serviceConnection) {
        // Context.unbindService throws IllegalArgumentException for a connection that is not
        // currently bound, so each connection must be passed here at most once. Null arguments are
        // ignored silently.
        if (context != null && serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Binds to the service with the auto create flag in a separate thread. The connection is
     * unbound when the callback's onConnected returns false or fails, and the service is
     * connected again when the callback's onDisconnected returns true
     *
     * @param ctx              context to use
     * @param componentName    component name to use
     * @param onServiceIFace   callback whose is notified by bind to service
     * @see #bindAutoCreate(Context, ServiceConnection, ComponentName)
     */
    @Keep
    @NonCallerThread
    public static void connectService(final Context ctx,
                                      final ComponentName componentName,
                                      final IOnService onServiceIFace) {
        // try to use context
        boolean alive = UtilsContextImpl.isContextAlive(ctx);
        // check if is alive
        if (!alive) {
            // The stack trace is only gathered for the dead-context case. The bind thread is still
            // started after this error.
            String trace = StackTraceInfo.getLogTrace(isStrictDebugEnabled());
            // - trying to use dead context
            getLogger().errorTagArg0("{}:connectService() {} failed to start bind thread while dead context {} from: {}",
                    US_TAG,
                    componentName,
                    UtilsObjects.toStringOrNull(ctx),
                    trace);
        } // log if enabled
        else if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
            // The start is logged only for a live context, and only when logging is allowed.
            getLogger().debugTagArg0("{}:connectService() {} starting bind thread with context {}",
                    US_TAG,
                    componentName,
                    UtilsObjects.toStringOrNull(ctx)
            );
        }
        // separate thread for async bind
        Thread serviceThread =
                new Thread(new Runnable() {
                    @Override
                    @Keep
                    public void run() {
                        // log if enabled
                        if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                            getLogger().debugTagArg0("{}:connectService() {} try to crate a bond",
                                    US_TAG,
                                    componentName
                            );
                        }
                        // bind to service
                        boolean bindSuccess = false;
                        // The try also covers bindAutoCreate, so a SecurityException from
                        // bindService reaches onException. In that case the logged bindSuccess
                        // stays false.
                        try {
                            bindSuccess = bindAutoCreate(ctx,
                                    new ServiceConnection() {
                                        // on service connected
                                        @Override
                                        @Keep
                                        @MainThread
                                        public void onServiceConnected(ComponentName name, IBinder service) {
                                            // should be unbound?
                                            boolean unbind = true;
                                            // unbind starts as true so that an exception from
                                            // onConnected still releases the connection in
                                            // finally. With a null callback it becomes false, so
                                            // the binding is kept open.
                                            try {
                                                // unbind when the callback does not accept the connection
                                                unbind = onServiceIFace != null
                                                        && !onServiceIFace.onConnected(componentName, service);
                                                // log appropriate
                                                if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                                    // The logged unbind value reflects the callback's
                                                    // answer, or false when there is no callback.
                                                    getLogger().debugTagArg0("{}:connectService()->onServiceConnected() unbind[{}]/{} done",
                                                            US_TAG,
                                                            unbind,
                                                            componentName
                                                    );
                                                }
                                            } catch (Exception ex) {
                                                // Callback exceptions are reported back to the same
                                                // callback and do not propagate into the main-thread
                                                // dispatch.
                                                if (onServiceIFace != null) {
                                                    onServiceIFace.onException(componentName, ex);
                                                }
                                                // log appropriate
                                                if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                                    getLogger().errorTagArg0("{}:connectService()->onServiceConnected() unbind[{}]/{} failed: {}",
                                                            US_TAG,
                                                            unbind,
                                                            componentName,
                                                            ex.getMessage());
                                                }
                                            } finally {
                                                // The connection is unbound at most once, and only
                                                // when the callback declined the connection or
                                                // threw.
                                                if (unbind) {
                                                    // unbind this connection
                                                    unbind(ctx, this);
                                                }
                                            }
                                        }

                                        @Override
                                        @Keep
                                        @MainThread
                                        public void onServiceDisconnected(ComponentName name) {
                                            // should be connected again?
                                            boolean reConnect = false;
                                            // reConnect starts as false, so an exception from
                                            // onDisconnected never triggers a new connection.
                                            try {
                                                // ask the callback whether to connect again
                                                reConnect = onServiceIFace != null
                                                        && onServiceIFace.onDisconnected(componentName);
                                                // log appropriate
                                                if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                                    getLogger().debugTagArg0("{}:connectService()->onServiceDisconnected() rebind[{}]/{} done",
                                                            US_TAG,
                                                            reConnect,
                                                            componentName
                                                    );
                                                }
                                            } catch (Exception ex) {
                                                // Reported the same way as in onServiceConnected;
                                                // reConnect stays false.
                                                if (onServiceIFace != null) {
                                                    onServiceIFace.onException(componentName, ex);
                                                }
                                                // log appropriate
                                                if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                                    getLogger().errorTagArg0("{}:connectService()->onServiceDisconnected() rebind[{}]/{} failed: {}",
                                                            US_TAG,
                                                            reConnect,
                                                            componentName,
                                                            ex.getMessage());
                                                }
                                            } finally {
                                                // Each reconnect starts a fresh worker thread and a
                                                // fresh ServiceConnection through connectService.
                                                // This connection is unbound first, and every
                                                // later disconnect that returns true repeats the
                                                // cycle.
                                                if (reConnect) {
                                                    unbind(ctx, this);
                                                    // bind again as automatic service
                                                    connectService(ctx, componentName, onServiceIFace);
                                                }
                                            }
                                        }
                                    }
                                    ,
                                    componentName
                            );
                            // callback for notification of bind success
                            if (onServiceIFace != null) {
                                // onBind is called on the worker thread after the bind request
                                // returns, independently of the main-thread connection callbacks.
                                onServiceIFace.onBind(componentName, bindSuccess);
                            }
                            // log if enabled
                            if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                getLogger().debugTagArg0("{}:connectService() {} bind result {}",
                                        US_TAG,
                                        componentName,
                                        bindSuccess
                                );
                            }
                        } catch (Exception ex) {
                            // Catches failures of the bind itself and of the onBind callback
                            // alike.
                            if (onServiceIFace != null) {
                                onServiceIFace.onException(componentName, ex);
                            }
                            // log if enabled
                            if (onServiceIFace == null || onServiceIFace.doLogOperations()) {
                                getLogger().errorTagArg0("{}:connectService() {} bind result {} failed: {}",
                                        US_TAG,
                                        componentName,
                                        bindSuccess,
                                        ex.getMessage()
                                );
                            }
                        }
                    }
                }
                        , US_RUNNING_TAG
                );
        // start running state thread
        serviceThread.start();
    }

    /**
     * bind flag that binds only to an existing service without creating it
     */
    public static final int FLAG_ONLY_BIND_DONT_CREATE = 0;

}
