package pl.torvavik.base.android.instrumentations;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Debug;
import android.support.annotation.Keep;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.projects.android.common.loaders.TorNetClassLoader;

/**
 * Instrumentation base that traces its hooks to the log, each under the tag the subclass gives in
 * {@link #getInstTag()}, and that stops to wait for a debugger when one is awaited.
 */
@Keep
public abstract class TracingInstrumentation extends Instrumentation {

    private static final String TAG_TRACE = "iInst.T";

    /**
     * Set to true by a developer session to make every traced hook wait for the debugger.
     */
    private static volatile boolean _waitForDebugger;

    private static volatile boolean _strictTimeDebugEnabled;

    @Keep
    public TracingInstrumentation() {
    }

    private static final String TOR_LOADER_PREFS = "tor_loader_state";

    private static final String TOR_LOADER_VERSION_KEY = "tor_loader_app_version";

    /**
     * Creates the instrumentation with its arguments, then runs {@link #onPostCreate(Bundle)}.
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        onPostCreate(arguments);
    }

    /**
     * Called at the end of {@link #onCreate(Bundle)} with the instrumentation's arguments.
     *
     * @param arguments the arguments, may be null
     */
    @Keep
    protected void onPostCreate(Bundle arguments) {
        sd(getInstTag(), "onPostCreate() arguments: " + (arguments != null ? arguments.keySet() : null));
    }

    /**
     * Makes the application object, then runs {@link #onPostNewApplication(ClassLoader, String,
     * Context, Application)}. Its base context is not attached here: the instrumentations above
     * attach their own (SuperContextInstrumentation attaches a SuperContext), and a base context
     * can be attached only once.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Application app;
        try {
            app = (Application) cl.loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new InstantiationException(className + ": " + e);
        }
        onPostNewApplication(cl, className, context, app);
        return app;
    }

    /**
     * Called once the application object is made, before it is created.
     */
    @Keep
    protected void onPostNewApplication(ClassLoader cl, String className, Context context, Application app) {
        sd(getInstTag(), "onPostNewApplication() " + className);
    }

    /**
     * Purges the cache of the network class loader when the app's version changed since it was
     * filled, so no class of an older version is loaded from it.
     *
     * @return true if purged
     */
    @Keep
    protected boolean invalidateTorLoaderIfNeed(ClassLoader cl, Context context, Application app) {
        TorNetClassLoader loader = TorNetClassLoader.peekLoader();
        if (loader == null || context == null) {
            return false;
        }
        long version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.getLongVersionCode();
        } catch (Exception e) {
            w(getInstTag(), "invalidateTorLoaderIfNeed() no version: " + e.getMessage());
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(TOR_LOADER_PREFS, Context.MODE_PRIVATE);
        if (prefs.getLong(TOR_LOADER_VERSION_KEY, version) == version) {
            prefs.edit().putLong(TOR_LOADER_VERSION_KEY, version).apply();
            return false;
        }
        boolean purged = loader.purgeAll();
        id(getInstTag(), "invalidateTorLoaderIfNeed() app version changed, loader purged[" + purged + "]");
        prefs.edit().putLong(TOR_LOADER_VERSION_KEY, version).apply();
        return purged;
    }

    /**
     * @return the tag of the instrumentation class in the chain
     */
    @Keep
    protected String getInstTag() {
        return TAG_TRACE;
    }

    /**
     * Whether the root logger works in strict debug mode.
     */
    @Keep
    public static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Whether timings are traced (strict debug with timing switched on).
     */
    @Keep
    public static boolean isStrictTimeDebugEnabled() {
        return _strictTimeDebugEnabled && isStrictDebugEnabled();
    }

    @Keep
    public static void setStrictTimeDebugEnabled(boolean enabled) {
        _strictTimeDebugEnabled = enabled;
    }

    @Keep
    public static void setWaitForDebugger(boolean wait) {
        _waitForDebugger = wait;
    }

    /**
     * Logs the calling method under this instrumentation's tag and waits for the debugger if
     * one is awaited.
     */
    @Keep
    protected final void logAndCheckWaitForDebugger() {
        if (isTracing()) {
            logAndCheckWaitForDebuggerInternal(getInstTag(), StackTraceInfo.getInvoking2NdMethodName());
        }
    }

    /**
     * Logs the calling method under the given tag and waits for the debugger if one is awaited.
     */
    @Keep
    protected final void logAndCheckWaitForDebugger(String tag) {
        if (isTracing()) {
            logAndCheckWaitForDebuggerInternal(tag, StackTraceInfo.getInvoking2NdMethodName());
        }
    }

    /**
     * Logs the message under this instrumentation's tag and waits for the debugger if one is
     * awaited.
     */
    @Keep
    protected final void logMsgAndCheckWaitForDebugger(String msg) {
        logAndCheckWaitForDebuggerInternal(getInstTag(), msg);
    }

    /**
     * The calling method is looked up (a stack walk) only when it is logged or a debugger is
     * awaited.
     */
    private static boolean isTracing() {
        return _waitForDebugger || isStrictDebugEnabled();
    }

    private void logAndCheckWaitForDebuggerInternal(String tag, String what) {
        if (isStrictDebugEnabled()) {
            sd(tag, what);
        }
        if (_waitForDebugger && !Debug.isDebuggerConnected()) {
            w(tag, "waiting for debugger at " + what);
            Debug.waitForDebugger();
        }
    }

    /**
     * info log
     */
    @Keep
    protected static void id(String tag, String msg) {
        BaseLogger.get().info(tag, "{}:" + msg, tag);
    }

    /**
     * error log
     */
    @Keep
    protected static void e(String tag, String msg) {
        BaseLogger.get().error(tag, "{}:" + msg, tag);
    }

    /**
     * warning log
     */
    @Keep
    protected static void w(String tag, String msg) {
        BaseLogger.get().warn(tag, "{}:" + msg, tag);
    }

    /**
     * strict debug log, written only in strict debug mode
     */
    @Keep
    protected static void sd(String tag, String msg) {
        if (isStrictDebugEnabled()) {
            BaseLogger.get().debug(tag, "{}:" + msg, tag);
        }
    }
}
