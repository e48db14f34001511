package pl.torvavik.base.common.logging.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.encoder.Encoder;
import ch.qos.logback.core.filter.Filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 * Root logger singleton
 */
@SuppressWarnings({"WeakerAccess"})
public final class DLogger {
    @NonNull
    private static final String APP_ROOT_LOGGER_TAG = "ARL";
    @NonNull
    private static final String LOGGER_FILE_DIR_DELIMITER = AsciiStrings.STRING_SLASH;
    @NonNull
    private static final DLogger _loggerInstance = new DLogger();
    @NonNull
    private final String LOG_FILE_SUB_DIR = "app_logs";
    @NonNull
    private final String ROOT_LOG_FILE_NAME = "logs.txt";
    @NonNull
    private final String ROOT_ERROR_LOG_FILE_NAME = "error_logs.txt";
    @Nullable
    private File _loggerDir;
    @NonNull
    private final Logger _logger;
    @Nullable
    private final Map<String, File> _loggerFiles;
    // Set to true only after a successful configuration and never set back to false, so a failed
    // attempt leaves later init calls free to retry.
    private boolean _isRootLoggerInit;
    private boolean _isStrictDebugEnabled;

    /**
     * Getter
     *
     * @return logger instance
     */

    @NonNull
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static DLogger get() {
        return _loggerInstance;
    }

    /**
     * Initialize logger once
     *
     * @param loggerInstance logger instance to initialize
     * @param rootDir        base dir under which the logs dir is placed
     */
    public static void initializeLoggerOnce(DLogger loggerInstance, String rootDir) {
        // The class lock makes the check and the init one step for callers of this method; direct
        // calls to initializeRootLogger do not take it.
        synchronized (DLogger.class) {
            if (UtilsObjects.nonNull(loggerInstance) && !loggerInstance.isInitialized()) {
                loggerInstance.getRootLogger().debug("... going to configure logger...");
                // The dir must be set before initializing, because the file appenders read
                // getLoggerDir() when they are created.
                loggerInstance.setRootLoggerBaseDir(rootDir);
                loggerInstance.initializeRootLogger();
            }
        }
    }

    /**
     * Private constructor which is invoked only once.
     */
    private DLogger() {
        _logger = getNewLogger(APP_ROOT_LOGGER_TAG);
        // Keyed by bare file name; only the two root file names are ever put, so it holds at most
        // two entries.
        _loggerFiles = new HashMap<>(2);
    }

    @NonNull
    public final String getRootAllLogFileName() {
        return ROOT_LOG_FILE_NAME;
    }

    @NonNull
    public final String getRootErrorLogFileName() {
        return ROOT_ERROR_LOG_FILE_NAME;
    }

    /**
     * Get a dir where logger will try to store any created file. <br>
     * It could be null when an instance wasn't configured at all.
     *
     * @return logger dir file
     */
    @Nullable
    public final File getLoggerDir() {
        return _loggerDir;
    }


    /**
     * Setter. Usually called in initialize process.
     * You should not use it on your own after calling initialize methods.
     *
     * @param loggerDir a dir file
     */
    public void setLoggerDir(File loggerDir) {
        // Changing the dir after init does not move existing appenders; the files recorded at init
        // stay in _loggerFiles.
        this._loggerDir = loggerDir;
    }

    // Only builds the path and does not create the dir; that happens later in ensureRootLoggerDir.
    // For example "/data/files" gives "/data/files" + LOGGER_FILE_DIR_DELIMITER + "app_logs".
    public final File setRootLoggerBaseDir(String dirPrefix) {
        getRootLogger().debug("... setting logger base dir: {} ...", dirPrefix);
        String logFullDir = dirPrefix + LOGGER_FILE_DIR_DELIMITER + LOG_FILE_SUB_DIR;
        File loggerDir = new File(logFullDir);
        setLoggerDir(loggerDir);
        return loggerDir;
    }

    /**
     * Get file refs to root logger instance, or null if not initialized
     */
    @Nullable
    public File getRootAllLoggerFile() {
        return UtilsObjects.nonNull(_loggerFiles) ? _loggerFiles.get(getRootAllLogFileName()) : null;
    }

    /**
     * Get file refs to root logger instance, or null if not initialized
     */
    @Nullable
    public File getRootErrorLoggerFile() {
        return UtilsObjects.nonNull(_loggerFiles) ? _loggerFiles.get(getRootErrorLogFileName()) : null;
    }

    /**
     * {@link Logger} getter
     *
     * @return root logger instance
     */
    @NonNull
    public final Logger getRootLogger() {
        return _logger;
    }

    @NonNull
    public final Logger getNewLogger(String LOGGER_TAG) {
        // The cast throws ClassCastException if the returned object is not a logback Logger.
        return (Logger) LoggerFactory.getLogger(LOGGER_TAG);
    }

    /**
     * Logger state getter
     *
     * @return true if root logger was initialized, otherwise false
     * @see #initializeRootLogger()
     */
    public final boolean isInitialized() {
        return _isRootLoggerInit;
    }

    /**
     * Do not use it directly, instead use {@link #getRootAllLoggerFile()}
     */
    protected String getRootAllLogerFullPath() {
        String rootLogFileName = getRootAllLogFileName();
        File loggerDir = getLoggerDir();
        return joinLoggerFileAndDirPaths(loggerDir, rootLogFileName);
    }

    /**
     * Do not use it directly, instead use {@link #getRootErrorLoggerFile()}
     */
    protected String getRootErrorLogerFullPath() {
        String rootLogFileName = getRootErrorLogFileName();
        File loggerDir = getLoggerDir();
        return joinLoggerFileAndDirPaths(loggerDir, rootLogFileName);
    }


    /**
     * Initialize a logger.<br>
     * It will configure a {@link LoggerContext} as well as add necessary file and LogCat appenders,
     * and set the root logger in {@link BaseLogger}.
     *
     * @return always true
     * @see #initializeRootLogger(boolean)
     */
    public final boolean initializeRootLogger() {
        return initializeRootLogger(true);
    }


    /**
     * Initialize a logger.<br>
     * It will configure a {@link LoggerContext} as well as add necessary file and LogCat appenders
     *
     * @param setInBaseLogger use this param with caution, as it will replace the current logger
     *                        instance at {@link BaseLogger}
     * @return always true, check {@link #isInitialized()} for the result
     * <p>
     * <b>simplified code description</b>
     * <pre>
     * {@code
     *      method initializeRootLogger
     *          if root logger is not initialized
     *              if configure logger correctly
     *                  set root logger to {@link BaseLogger}
     *              else log error
     *      }
     * </pre>
     * @see #initializeRootLogger()
     */
    public final boolean initializeRootLogger(boolean setInBaseLogger) {
        boolean isInitialized = false;
        getRootLogger().debug("Initializing Logger...");
        if (!isInitialized()) {
            getRootLogger().info("... logger first time initialization...");
            // This is the same root logger created in the constructor, not a new instance.
            Logger newLogger = getRootLogger();
            if (configureLogBackDirectly(newLogger, true)) {
                isInitialized = true;
                _isRootLoggerInit = isInitialized;
                if (setInBaseLogger) {
                    BaseLogger.setLoggerImpl(newLogger);
                }
            } else {
                getRootLogger().error("... logger init first time failed!");
            }
        } else {
            getRootLogger().debug("... logger already initialized skipping.");
        }
        // Returns true even on failure; callers must check isInitialized().
        return true;
    }

    /**
     * Internal method configuring directly LogBack logger in code!
     *
     * @param logger       target logger
     * @param resetContext flag to reset {@link LoggerContext}
     * @return true if success
     */
    private boolean configureLogBackDirectly(Logger logger, boolean resetContext) throws IllegalStateException {
        // Resetting removes appenders already attached to loggers in this context, so after a
        // retry only the appenders added below remain.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset the default context
        if (resetContext)
            lc.reset();
        // Both calls run before the && so the LogCat appender is still added when a file appender
        // fails.
        boolean addedFiles = addFileAppenders(lc, logger);
        boolean addedLogCat = addLogCatAppender(lc, logger);
        return addedFiles && addedLogCat;
    }

    protected boolean addFileAppenders(LoggerContext lc, Logger logger) {
        File loggerDir = getLoggerDir();
        getRootLogger().info("... creating logger file appenders...");
        boolean createdAll = addRootAllFileAppender(lc, logger, loggerDir, getRootAllLogFileName());
        if (!createdAll)
            getRootLogger().error("... rootALL logger File appender not created!!!");
        // Tried even when the ALL appender failed, so each file succeeds or fails on its own.
        boolean createdError = addRootErrorFileAppender(lc, logger, loggerDir, getRootErrorLogFileName());
        if (!createdError) {
            getRootLogger().error("... rootERROR logger File appender not created!!!");
        }
        boolean createdFiles = createdError && createdAll;
        if (createdFiles) {
            getRootLogger().info("... logger file appenders created successful.");
        }
        return createdFiles;
    }


    private boolean addLogCatAppender(LoggerContext lc, Logger logger) {
        getRootLogger().debug("... logger adding log cat appender...");
        boolean added = false;
        //Log CAT
        if (UtilsObjects.nonNull(lc) && UtilsObjects.nonNull(logger)) {
            LogcatAppender catAppender = getLogCatAppender(lc);
            logger.addAppender(catAppender);
            getRootLogger().debug("... logger added log cat appender.");
            added = true;
        } else {
            getRootLogger().error("... logger adding log cat appender failed!");

        }
        return added;
    }

    private boolean addRootErrorFileAppender(LoggerContext lc, Logger logger, File loggerDir, String loggerFileName) {
        getRootLogger().debug("... logger adding ERROR file appender...");
        if (ensureRootLoggerDir(loggerDir)) {
            String fileNameInDir = joinLoggerFileAndDirPaths(loggerDir, loggerFileName);
            Appender<ILoggingEvent> iLoggingEventAppender =
                    addFileAppenderInternal(lc, logger, Level.ERROR, fileNameInDir, true);
            String filePath = null;
            // The appender is already attached to the logger at this point; if it is not a
            // FileAppender the file is not recorded and false is returned anyway.
            if (iLoggingEventAppender != null && FileAppender.class.isAssignableFrom(iLoggingEventAppender.getClass())) {
                filePath = ((FileAppender<ILoggingEvent>)
                        iLoggingEventAppender).getFile();
            }
            if (_loggerFiles != null && filePath != null) {
                File loggerFile = new File(filePath);
                // The key must match getRootErrorLogFileName(), which getRootErrorLoggerFile()
                // uses for the lookup.
                _loggerFiles.put(loggerFileName, loggerFile);
                return true;
            }
        }
        return false;
    }

    private boolean addRootAllFileAppender(LoggerContext lc, Logger logger, File loggerDir, String loggerFileName) {
        getRootLogger().debug("... logger adding ALL file appender...");
        if (ensureRootLoggerDir(loggerDir)) {
            String fileNameInDir = joinLoggerFileAndDirPaths(loggerDir, loggerFileName);
            Appender<ILoggingEvent> iLoggingEventAppender =
                    addFileAppenderInternal(lc, logger, Level.ALL, fileNameInDir, true);
            String filePath = null;
            if (iLoggingEventAppender != null && FileAppender.class.isAssignableFrom(iLoggingEventAppender.getClass())) {
                // The recorded File comes from the appender's getFile() rather than from
                // fileNameInDir.
                filePath = ((FileAppender<ILoggingEvent>) iLoggingEventAppender).getFile();
            }
            if (_loggerFiles != null && filePath != null) {
                File loggerFile = new File(filePath);
                // The key must match getRootAllLogFileName(), which getRootAllLoggerFile() uses
                // for the lookup.
                _loggerFiles.put(loggerFileName, loggerFile);
                return true;
            }
        }
        return false;
    }

    private Appender<ILoggingEvent> addFileAppenderInternal(
            LoggerContext lc, Logger logger,
            Level loggingLevel, String loggerFileName, boolean start) {
        return addFileAppenderToLogger(lc, logger, loggingLevel, loggerFileName, start);
    }

    // A null dir, or a missing dir that cannot be created, aborts the appender with false and an
    // error log.
    private boolean ensureRootLoggerDir(File loggerDir) {
        boolean ensured = false;
        if (loggerDir == null) {
            getRootLogger().error("... logger file dir null file appender creation aborted!!!");
        } else if (!loggerDir.exists()) {
            boolean created = tryCreateDir(loggerDir);
            if (!created) {
                getRootLogger().error("... logger file dir not created file appender creation aborted!!!");
            } else {
                ensured = true;
            }
        } else {
            ensured = true;
        }
        return ensured;
    }

    private boolean tryCreateDir(File loggerDir) {
        // mkdirs also creates missing parent dirs; it returns false if they could not all be
        // created.
        return UtilsObjects.nonNull(loggerDir) && loggerDir.mkdirs();
    }

    /**
     * Method will purge content of a logger log file.<br>
     * This method will force to remove its content completely.
     */
    public boolean purgeLogFile(File loggerFile) {
        // The exists() check keeps the "rw" open below from creating an empty file that was not
        // there.
        if (UtilsObjects.nonNull(loggerFile) && loggerFile.exists()) {
            try (RandomAccessFile ra = new RandomAccessFile(loggerFile, "rw")) {
                // Truncates in place, so the file keeps its path and an appender writing to it
                // keeps using the same file.
                ra.setLength(0L);
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getRootLogger().warn("Tried to purge non existent logs file!");
        }
        return false;
    }

    /**
     * Method will purge content of a logger log file.<br>
     * This method will force to remove its content completely.
     */
    public boolean purgeRootAllLogFile() {
        File loggerFile = getRootAllLoggerFile();
        return purgeLogFile(loggerFile);
    }

    public boolean purgeRootErrorLogFile() {
        File loggerFile = getRootErrorLoggerFile();
        return purgeLogFile(loggerFile);
    }

    /**
     * Method will remove a logger log file.<br>
     * This method will force to remove the file completely.
     */
    public boolean removeRootLoggerFile() {
        getRootLogger().warn("Trying to delete logs file!");
        File loggerFile = getRootAllLoggerFile();
        // Only the ALL file is deleted; the error file is left untouched. Null or missing files
        // return false without trying.
        return UtilsObjects.nonNull(loggerFile) &&
                loggerFile.exists() &&
                loggerFile.delete();

    }

    public boolean isStrictDebugEnabled() {
        return _isStrictDebugEnabled;
    }

    public void setStrictDebugEnabled(boolean enabled) {
        _isStrictDebugEnabled = enabled;
    }

    @Deprecated
    public void fillStackFrom(String msg, String tag, String num) {
        Logger loggerImpl = getRootLogger();
        if (UtilsObjects.nonNull(loggerImpl)) {
            loggerImpl.error(msg, tag, num);
            loggerImpl.error(">>> {}", StackTraceInfo.getLogTrace8());
        }
    }

    protected static String joinLoggerFileAndDirPaths(File file, String loggerFileName) {
        // With a null dir the result is the bare file name, resolved against the working
        // directory. A dir "logs" and "logs.txt" give "logs" + LOGGER_FILE_DIR_DELIMITER +
        // "logs.txt".
        String writableFilePath = (UtilsObjects.nonNull(file) ?
                file.getPath() + LOGGER_FILE_DIR_DELIMITER : AsciiStrings.STRING_EMPTY)
                + loggerFileName;
        return writableFilePath;
    }

    private static FileAppender<ILoggingEvent>
    getFileAppender(LoggerContext lc, Encoder<ILoggingEvent> encoder,
                    Filter<ILoggingEvent> filter,
                    String writableFilePath, boolean start) {
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(lc);
        fileAppender.setFile(writableFilePath);
        fileAppender.setEncoder(encoder);
        fileAppender.addFilter(filter);
        // With start false the appender is returned unstarted and the caller must start it; every
        // caller here passes true.
        if (start) fileAppender.start();
        return fileAppender;
    }

    protected static Encoder<ILoggingEvent> getEncoder(LoggerContext lc, boolean start) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        // Logback pattern: time with milliseconds, thread, level left-aligned in 5 characters,
        // logger name shortened to at most 36 characters, then message and newline.
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        if (start) encoder.start();
        return encoder;
    }

    protected static Filter<ILoggingEvent> getLevelFilter(LoggerContext lc,
                                                                             Level level, boolean start) {
        ThresholdFilter levelFilter = new ThresholdFilter();
        levelFilter.setContext(lc);
        levelFilter.setLevel(level.toString());
        if (start) levelFilter.start();
        return levelFilter;
    }

    protected static Appender<ILoggingEvent>
    addFileAppenderToLogger(
            LoggerContext lc,
            Logger logger,
            Level loggingLevel, String loggerFileName,
            boolean start) {
        Appender<ILoggingEvent> fileAppender
                = createFIleAppender(lc, loggingLevel, loggerFileName, start);
        if (logger != null && fileAppender != null) {
            logger.addAppender(fileAppender);
        }
        return fileAppender;
    }

    private static Appender<ILoggingEvent> createFIleAppender(LoggerContext lc, Level loggingLevel, String loggerFileName, boolean start) {
        FileAppender<ILoggingEvent> fileAppender;
        Encoder<ILoggingEvent> encoder = getEncoder(lc, start);
        // Each file appender gets its own encoder and filter; none are shared between the two
        // files.
        Filter<ILoggingEvent> levelFilter = getLevelFilter(lc, loggingLevel, start);
        fileAppender = getFileAppender(lc, encoder, levelFilter, loggerFileName, start);
        return fileAppender;
    }

    private static LogcatAppender getLogCatAppender(LoggerContext lc) {
        PatternLayoutEncoder encoderLogCat = new PatternLayoutEncoder();
        encoderLogCat.setContext(lc);
        // Unlike the file pattern, this one has no time, level or logger name.
        encoderLogCat.setPattern("[%thread] %msg%n");
        // Started here without a flag, unlike the file components.
        encoderLogCat.start();
        LogcatAppender catAppender = new LogcatAppender();
        catAppender.setContext(lc);
        catAppender.setEncoder(encoderLogCat);
        catAppender.start();
        return catAppender;
    }
}
