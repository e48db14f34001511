package pl.torvavik.base.android.applications;

import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.io.File;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.ISuperContextInstrumentation;
import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * Application base that sets up the root logger (file and LogCat appenders under the app's files
 * dir) before any other post create step runs, and gives the whole chain its logger.
 */
@Keep
public abstract class LoggableApp extends BaseInstrumentedApp<ISuperContextInstrumentation> {

    private static final String TAG_LAPP = "APP.LOG";

    /**
     * Root logger shared by the application chain.
     *
     * @return root logger
     */
    @Keep
    public static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Whether the root logger works in strict debug mode.
     */
    @Keep
    public static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    /**
     * Override to switch strict debug logging on for this application.
     *
     * @return true to enable strict debug logging
     */
    @Keep
    protected boolean enableStrictDebug() {
        return false;
    }

    /**
     * Base dir under which the logger keeps its logs dir.
     *
     * @return the app's private files dir path
     */
    @Keep
    protected String getLoggerRootDir() {
        File filesDir = getFilesDir();
        return filesDir != null ? filesDir.getAbsolutePath() : null;
    }

    /**
     * Configures the root logger once per process, then lets the chain go on.
     */
    @Override
    @Keep
    public boolean onPostCreate(boolean instrumented) {
        initializeLogging();
        boolean is = super.onPostCreate(instrumented);
        getLogger().debug("{}:onPostCreate() logger initialized[{}] strict[{}]", TAG_LAPP,
                DLogger.get().isInitialized(), isStrictDebugEnabled());
        return is;
    }

    /**
     * A logger that can't be configured (e.g. no files dir) leaves the root logger as it is; the
     * app goes on without log files.
     */
    private void initializeLogging() {
        DLogger dLogger = DLogger.get();
        dLogger.setStrictDebugEnabled(enableStrictDebug());
        try {
            DLogger.initializeLoggerOnce(dLogger, getLoggerRootDir());
        } catch (RuntimeException e) {
            getLogger().error("{}:initializeLogging() logger not configured: {}", TAG_LAPP, e.getMessage());
        }
    }
}
