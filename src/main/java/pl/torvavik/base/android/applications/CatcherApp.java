package pl.torvavik.base.android.applications;

import android.support.annotation.Keep;

import java.io.PrintWriter;
import java.io.StringWriter;

import pl.torvavik.base.android.build.BuildConfigHelper;
import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.os.android.handlers.BootThreadHandler;
import pl.torvavik.os.android.handlers.ShutdownHookHandler;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;

/**
 * Application base catching uncaught exceptions: the exception is handed to a
 * {@link ShutdownThread}, which cleans the session up, asks the user through the crash activity
 * about sending logs, and requests a restart through the instrumentation.
 */
@Keep
public abstract class CatcherApp extends ThreadMapApp {

    private static final String TAG_CAPP = "APP.CATCH";

    private static final String SHUTDOWN_THREAD_KEY = "ShutDownThread";

    private ShutdownHookHandler _shutdownHookHandler;

    private BootThreadHandler _bootThreadHandler;

    private Thread.UncaughtExceptionHandler _previousHandler;

    private boolean _includeLogCat;

    private boolean _crashLogsPermission = true;

    /**
     * Whether LogCat output is included with the logs sent after a crash.
     */
    public final boolean isIncludeLogCat() {
        return _includeLogCat;
    }

    public final void setIncludeLogCat(Boolean include) {
        getLogger().debug("{}:setIncludeLogCat() {}", TAG_CAPP, include);
        _includeLogCat = include != null && include;
    }

    /**
     * Whether the user allows crash logs to be sent.
     */
    public final boolean isCrashLogsPermission() {
        return _crashLogsPermission;
    }

    public final void setCrashLogsPermission(boolean allow) {
        getLogger().debug("{}:setCrashLogsPermission() {}", TAG_CAPP, allow);
        _crashLogsPermission = allow;
    }

    /**
     * Marks the app as handling an exception, in its instrumentation.
     *
     * @param shutdownThread the thread handling the exception
     * @return true if the flag was set, false without a {@link SuperContextInstrumentation}
     */
    public final boolean setAppIsHandlingException(ShutdownThread shutdownThread) {
        SuperContextInstrumentation instrumentation = getIInstrumentationAs(SuperContextInstrumentation.class);
        if (shutdownThread == null || instrumentation == null) {
            return false;
        }
        instrumentation.setAppIsHandlingException(true);
        return true;
    }

    /**
     * Ends the exception handling and requests the restart the instrumentation performs on its
     * next exception check.
     *
     * @param shutdownThread the thread that handled the exception
     * @return true if the restart was requested, false without a {@link SuperContextInstrumentation}
     */
    public final boolean setRestartOnHandledException(ShutdownThread shutdownThread) {
        SuperContextInstrumentation instrumentation = getIInstrumentationAs(SuperContextInstrumentation.class);
        if (shutdownThread == null || instrumentation == null) {
            return false;
        }
        instrumentation.setAppIsHandlingException(false);
        instrumentation.setRestartFromHandledException(true);
        return true;
    }

    /**
     * Whether this start follows a restart requested after a handled exception.
     */
    protected final boolean isRestartFromHandledException() {
        SuperContextInstrumentation instrumentation = getIInstrumentationAs(SuperContextInstrumentation.class);
        return instrumentation != null && instrumentation.wasRestartFromHandledExceptionRequested();
    }

    /**
     * Override to run the boot thread (and its handler) of the session applications. The boot
     * thread starts its checks as soon as it is created.
     *
     * @return true to create the boot thread handler at post create
     */
    @Keep
    protected boolean isBootThreadEnabled() {
        return false;
    }

    public final BootThreadHandler getBootThreadHandler() {
        return _bootThreadHandler;
    }

    @Override
    @Keep
    public boolean onPostCreate(boolean instrumented) {
        boolean is = super.onPostCreate(instrumented);
        getLogger().debug("{}:onPostCreate() with super passed status: {}...", TAG_CAPP, is);
        if (is) {
            installCatcher();
            boolean debug = isInDebugMode();
            if (isRestartFromHandledException() || wasWakedUpByBootComplete()) {
                onCatcherAppReStarted(debug);
            } else {
                onCatcherAppStarted(debug);
            }
        } else {
            getLogger().warn("{}:onPostCreate() catcher skipped as super passed status not allowing further execution!", TAG_CAPP);
        }
        return is;
    }

    private void installCatcher() {
        getLogger().info("{}:installCatcher() ...", TAG_CAPP);
        _shutdownHookHandler = new ShutdownHookHandler(getApplicationContext());
        if (isBootThreadEnabled()) {
            _bootThreadHandler = new BootThreadHandler(this);
            _shutdownHookHandler.registerOnSessionManagerInitializedComponentListener(_bootThreadHandler);
        }
        _previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                onUncaughtException(t, e);
            }
        });
    }

    /**
     * Hands the exception to the shutdown thread; one such thread runs at a time. When it can't
     * be handed on, the previous handler gets it.
     */
    protected void onUncaughtException(Thread thread, Throwable e) {
        getLogger().error("{}:onUncaughtException() in thread {}: {}", new Object[]{TAG_CAPP,
                thread != null ? thread.getName() : null, e != null ? e.getMessage() : null});
        try {
            ShutdownThread shutdownThread = new ShutdownThread(getApplicationContext(), _shutdownHookHandler);
            shutdownThread.setUncaught();
            shutdownThread.setStackTrace(getStackTraceString(e));
            // the eCoins account name of the current user, null without one
            IVirtualCurrencyAccount account = ItraActivity.getVirtualCurrencyAccount();
            shutdownThread.setUserNameForReporting(account != null ? account.getUserName() : null);
            shutdownThread.setAppVersionForReporting(BuildConfigHelper.getVersionName(getApplicationContext()));
            setThreadsMap(addToMapAndStartThread(getThreadsMap(), SHUTDOWN_THREAD_KEY, shutdownThread));
        } catch (Throwable t) {
            getLogger().error("{}:onUncaughtException() failed to start shutdown thread: {}", TAG_CAPP, t.getMessage());
            if (_previousHandler != null) {
                _previousHandler.uncaughtException(thread, e);
            }
        }
    }

    private static String getStackTraceString(Throwable e) {
        if (e == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Called at post create of a fresh start, after the catcher is installed.
     *
     * @param debug whether the app runs in debug mode
     */
    @Keep
    public void onCatcherAppStarted(boolean debug) {
        getLogger().debug("{}:onCatcherAppStarted() debug[{}]", TAG_CAPP, debug);
    }

    /**
     * Called at post create of a restart (after a handled exception or boot complete), after the
     * catcher is installed.
     *
     * @param debug whether the app runs in debug mode
     */
    @Keep
    public void onCatcherAppReStarted(boolean debug) {
        getLogger().debug("{}:onCatcherAppReStarted() debug[{}]", TAG_CAPP, debug);
    }
}
