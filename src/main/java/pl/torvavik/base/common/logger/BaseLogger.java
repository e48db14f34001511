package pl.torvavik.base.common.logger;

import android.os.Binder;
import android.support.annotation.Keep;

import ch.qos.logback.classic.Logger;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import pl.torvavik.base.common.annotations.threads.CallerSensitive;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.interfaces.on.IOn;
import pl.torvavik.base.common.threads.SimpleWorkerThread;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

@SuppressWarnings({"WeakerAccess", "unused"})
@Keep
public class BaseLogger {

    @Keep
    public static @interface Level {
        /**
         * Not in _supportedLevels, so logging at NONE always produces the failure diagnostic.
         */
        @Keep int NONE = Integer.MAX_VALUE;
        @Keep int TRACE = 0;
        @Keep int DEBUG = 10;
        @Keep int ERROR = 40;
        @Keep int INFO = 20;
        @Keep int WARN = 30;
    }

    @Keep
    public static final String NULL_REF = "&null";

    private static final String TAG_LBASE = "L.BASE";

    private static final String TAG_LBASE_IPC = "L.BASE.IPCTR";

    private static final String TAG_IPC = ".IPC";

    private static final  String TAG_IPC_PREFIX = ".IPCTR";

    private static final String TAG_LOCAL = ".LOCAL";

    private static final String T_WORKER_LOGGER = "T.W.LOGGER";

    @Keep
    private static Logger _logger;

    @Keep
    private static final Object _logOutputer = new Object();

    @Keep
    private static final Object _logCreator = new Object();

    @Keep
    private static final Map<String, BaseLogger> _logs = new HashMap<>();

    @Keep
    private static final WorkerThread _logThread = new SimpleWorkerThread(T_WORKER_LOGGER) {
        @Override
        @Keep
        protected void doWork() throws InterruptedException {
            synchronized (_logThread) {
                // Pausing only on an empty queue, under the monitor log() holds while posting,
                // keeps an entry from waiting on a paused worker.
                if (isPostPollEmpty()) {
                    pauseAction();
                }
            }
        }
    }.startNotStarted();


    private static boolean _logDropWarnEnabled = false;

    // Levels outside this list, including NONE and any in-between int, take the failure-diagnostic
    // path in logInter.
    @Keep
    private static Integer[] _supportedLevels = new Integer[] {
            Level.DEBUG,
            Level.ERROR,
            Level.INFO,
            Level.TRACE,
            Level.WARN
    };

    @Keep
    private static Logger getRootLogger() {
        return _logger;
    }

    @Keep
    public static void setLoggerImpl(Logger logger) {
        _logger = logger;
    }

    @Keep
    protected static boolean isLogDropNoStrictWarn() {
        return _logDropWarnEnabled;
    }

    /**
     * gets new logger with log_tag
     *
     * @param tag tag for log
     * @param trackIPC track
     * @return new logger
     */
    @Keep
    public static final BaseLogger getNew(String tag, boolean trackIPC, boolean argsAt0asTag) {
        BaseLogger baseLogger = new BaseLogger(tag);
        baseLogger.trackIPC(trackIPC);
        baseLogger.setPrependArgsWithTag(argsAt0asTag);
        return baseLogger;
    }

    /**
     * gets single instance of logger for given tag
     *
     * @param tag tag for logger
     * @param trackIPC true to track sender ipcTR - non local calls
     * @param argsAt0asTag true to prepend the tag to the log args
     * @return instance of logger
     */
    @Keep
    public static final BaseLogger get(String tag, boolean trackIPC, boolean argsAt0asTag) {
        synchronized (_logCreator) {
            String keyFile = tag;
            if (UtilsObjects.isNull(keyFile)) {
                // A null tag maps to one of two shared generic loggers, chosen by the IPC flag.
                keyFile = (trackIPC ?  TAG_LBASE_IPC : TAG_LBASE);
            }
            // The instance is cached per tag. Flags given on later calls for the same tag are
            // ignored, and the first caller's trackIPC and prepend settings stay. Only a null tag
            // is replaced; an empty tag is a key of its own.
            BaseLogger l = _logs.get(keyFile);
            if (l == null) {
                l = getNew(keyFile, trackIPC, argsAt0asTag);
                _logs.put(keyFile, l);
            }
            return l;
        }
    }

    /**
     * gets single instance of logger for given tag
     *
     * @param tag tag for logger
     * @param trackIPC true to track sender ipcTR - non local calls
     * @return instance of logger
     */
    @Keep
    public static BaseLogger get(String tag, boolean trackIPC) {
        return get(tag, trackIPC, false);
    }

    /**
     * gets single instance of logger for given tag
     *
     * @param tag tag for logger
     * @return instance of logger
     */
    @Keep
    public static final BaseLogger get(String tag) {
        return get(tag, false);
    }

    /**
     * gets single instance of logger for generic tag
     * @return instance of logger for generic tag
     */
    @Keep
    public static final BaseLogger get() {
        return get(null, false);
    }

    private final String _tag;
    private boolean _ipcTrack;
    private boolean _prependArgsWithTag;

    // Per instance, but guarded by the class-wide _logOutputer lock. 0 or less means log calls do
    // not wait.
    private long _blockPostingThread = 0;

    // Caller-side IPC status of the entry being written; set and read only on the worker thread.
    private boolean _postedNonIPC = true;

    @Keep
    private boolean _strictDebugEnabled = false;

    private BaseLogger(String tag) {
        super();
        _tag = tag;
    }

    @Keep
    public BaseLogger setBlockMillis(long millis) {
        synchronized (_logOutputer) {
            _blockPostingThread = millis;
            return this;
        }
    }

    @Keep
    public long getBlockMillis() {
        synchronized (_logOutputer) {
            return _blockPostingThread;
        }
    }

    @Keep
    public final void setStrictDebugEnabled(boolean strict) {
        _strictDebugEnabled = strict;
    }

    @Keep
    public final boolean isStrictDebugEnabled() {
        return _strictDebugEnabled;
    }

    protected final void setPrependArgsWithTag(boolean prependArgsWithTag) {
        _prependArgsWithTag = prependArgsWithTag;
    }

    public final boolean isPrependArgsWithTag() {
        return _prependArgsWithTag;
    }

    /**
     * set track IPC extension tag
     * @param trackIPC true to append IPC/local extension to the tag
     */
    @Keep
    private final void trackIPC(boolean trackIPC) {
        this._ipcTrack = trackIPC;
    }

    /**
     * check if logger track IPC
     * @return true if logger track IPC
     */
    @Keep
    public final boolean isTrackIPC() {
        return this._ipcTrack;
    }

    //region infoTagArg0

    /**
     * @param msg  - a string body for message
     * @param arg  - log arg
     * @return true if logged ok
     */
    @Keep
    public final boolean infoTagArg0(String msg, Object arg) {
        return infoTagArg0(msg, new Object[]{arg});
    }

    /**
     *
     * @param msg  - a string body for message
     * @param args - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean infoTagArg0(String msg, Object... args) {
        return logTagArg0(Level.INFO, msg, args, null);
    }

    //endregion infoTagArg0

    //region warnTagArg0

    /**
     *
     * @param msg  - a string body for message
     * @param arg  - log arg
     * @return true if logged ok
     */
    @Keep
    public final boolean warnTagArg0(String msg, Object arg) {
        return warnTagArg0(msg, new Object[]{arg});
    }

    /**
     *
     * @param msg  - a string body for message
     * @param args - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean warnTagArg0(String msg, Object... args) {
        return logTagArg0(Level.WARN, msg, args, null);
    }

    //endregion warnTagArg0

    //region debugTagArg0

    /**
     *
     * @param msg  - a string body for message
     * @param args - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean debugTagArg0(String msg, Object... args) {
        return logTagArg0(Level.DEBUG, msg, args, null);
    }

    /**
     *
     * @param msg  - a string body for message
     * @param arg  - log arg
     * @return true if logged ok
     */
    @Keep
    public final boolean debugTagArg0(String msg, Object arg) {
        return debugTagArg0(msg, new Object[] {arg});
    }

    //endregion debugTagArg0

    //region logTagArg0

    /**
     *
     * @param isWarningLog - do warning/info log
     * @param msg - a string body for message
     * @param args - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean logTagArg0(boolean isWarningLog,String msg, Object... args) {
        return isWarningLog ? warnTagArg0(msg, args) : infoTagArg0(msg, args);
    }

    //endregion logTagArg0

    //region errorTagArg0

    /**
     *
     * @param msg  - a string body for message
     * @param arg - log arg
     * @return true if logged ok
     */
    @Keep
    public final boolean errorTagArg0(String msg, Object arg) {
        return errorTagArg0(msg, new Object[] {arg});
    }

    /**
     *
     * @param msg - a string body for message
     * @param args  - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean errorTagArg0(String msg, Object... args) {
        return logTagArg0(Level.ERROR, msg, args, null);
    }

    //endregion errorTagArg0

    //region ___________________________ logTagArg0 __________________________________

    /**
     *
     * @param msg A String object containing the message to print.
     * @param level A Int for the priority
     * @param args  - log args, tag must be placed at args[0]
     * @return true if logged ok
     */
    @Keep
    public final boolean logTagArg0(int level, String msg, Object... args) {
        return logTagArg0(level, msg, args, null);
    }

    /**
     *
     * @param msg A String object containing the message to print.
     * @param level A Int for the priority
     * @param args  - log args, tag must be placed at args[0]
     * @param tr Throwable
     * @return true if logged ok
     */
    @Keep
    public final boolean logTagArg0(int level, String msg, Object[] args, Throwable tr) {
        // The tag is args[0] only when it is a String, otherwise null and the logger's own tag is
        // used. args keeps the tag, so for args {"NET", 5} the message "{} sent {}" becomes "NET
        // sent 5", logged under "NET".
        String tag = UtilsObjects.getFirstAs(args, String.class);
        return logNoStrict(tag, msg, args, level, tr);
    }

    //endregion ___________________________ logTagArg0 __________________________________

    //region ___________________________ logNoTag __________________________________

    /**
     *
     * write a log entry without an explicit tag (the logger's own tag is used)
     *
     * @param msg A String object containing the message to print.
     * @param args  - optional log args
     * @param level A Int for the priority
     * @param tr An exception to log
     * @return true if logged ok
     */
    @Keep
    public final boolean logNoTag(String msg, Object[] args, int level, Throwable tr) {
        return  logNoStrict(null, msg, args, level, tr);
    }

    //endregion

    //region ___________________________ logStrict __________________________________
    /**
     * write a log entry if STRICT - LOGGING enabled
     *
     * @param msg A String object containing the message to print.
     * @param args  - optional log args
     * @param level A Int for the priority
     * @param tr An exception to log
     * @return true if logged, false if it was not logged as STRICT-DEBUG was not enabled
     */
    @Keep
    public final boolean logStrict(String tag, String msg, Object[] args, int level, Throwable tr) {
        // The entry is queued either way. Whether it is written or dropped is decided on the
        // worker thread from the strict-debug flag at that time.
        return  log(tag, msg, args, level, tr, true);
    }

    //endregion

    //region ___________________________ logNoStrict __________________________________
    @Keep
    public final boolean logNoStrict(String tag, String msg, Object[] args, int level, Throwable tr) {
        return  log(tag, msg, args, level, tr, false);
    }
    //region ___________________________ log __________________________________
    /**
     * write a log entry
     *
     * @param msg A String object containing the message to print.
     * @param args  - optional log args
     * @param level A Int for the priority
     * @param tr An exception to log
     * @return true if logged ok
     */
    @Keep
    public final boolean log(String tag, final String msg, final Object[] args, final int level, final Throwable tr, final boolean strict) {
        // Posting and resume happen under the same monitor the worker holds for its empty check
        // and pause, so an entry is never queued between that check and the pause. The call
        // returns true whenever posting returns normally, before the entry is formatted or
        // written, even if it is later dropped.
        final CountDownLatch latch;
        synchronized (_logThread) {
            latch = latchGet();
            _logThread.postNoCallBack(new Runnable() {
                final String logMsg = msg;
                final String logTag = tag;
                final Object[] logArgs = args;
                final int logLevel = level;
                final Throwable logThrowable = tr;
                final boolean logStrict = strict;
                final boolean logNonIPC = isNonIPC();
                @Override
                @Keep
                public void run() {
                    try {
                        _postedNonIPC = logNonIPC;
                        logInter(logTag, logMsg, logArgs, logLevel, logThrowable, logStrict);
                        latchDone(latch);
                    } catch (Exception ignored) {
                    }
                }
            });

            _logThread.resumeAction();
        }
        // awaited outside the worker's monitor, which it needs to wake and write the entry
        blockTime(latch);
        return  true;
    }

    // Runs on the worker thread once the entry is written. A null latch means the poster is not
    // waiting.
    private void latchDone(CountDownLatch latch) {
        synchronized (_logOutputer) {
            if (UtilsObjects.nonNull(latch)) {
                latch.countDown();
            }
        }
    }

    // A latch is made only when a delay is set, so non-blocking calls allocate nothing.
    private CountDownLatch latchGet() {
        synchronized (_logOutputer) {
            return isBlocking() ? new CountDownLatch(1) : null;
        }
    }

    @Keep
    private void blockTime(CountDownLatch latch) {
        // The wait is one-shot: the delay is read, reset to 0, then awaited, so setBlockMillis
        // delays only the next log call on this instance. An interrupt does not end the wait
        // early; it is printed and the same timed await runs again.
        long bLength;
        synchronized (_logOutputer) {
            bLength = getBlockMillis();
            if (!isBlocking()) {
                return;
            }
            setBlockMillis(0);
        }
        if (UtilsObjects.nonNull(latch)) {
            // retry the wait when interrupted
            do {
                try {
                    latch.await(bLength, TimeUnit.MILLISECONDS);
                    break;
                } catch (InterruptedException ie) {
                    UtilsExceptions.printStackTrace(ie);
                }
            } while (true);
        }
    }

    private boolean isBlocking() {
        synchronized (_logOutputer) {
            return getBlockMillis() > 0;
        }
    }

    @Keep
    @android.support.annotation.WorkerThread
    private final boolean logInter(String logTag, String msg, Object[] args,int level, Throwable tr, boolean strict) {
        boolean result = false;
        try {
            boolean tagInized = (UtilsManipulation.nonEmpty(logTag));
            // A null or empty tag falls back to this logger's own tag. With IPC tracking on,
            // ".LOCAL" is appended when the Binder calling pid equals this process pid, else
            // ".IPC".
            String trackedTag = getTagIPC(tagInized ? logTag : this._tag);
            boolean levelOk = isLevelSupported(level);
            boolean debugEnabled = isStrictDebugEnabled();
            // Only strict calls can be dropped, and only while strict debug is off. Non-strict
            // calls always pass.
            boolean doLog = !strict || debugEnabled;
            Logger rootLogger = getRootLogger();
            boolean warnDropNoStrictDebug = !(doLog) && isLogDropNoStrictWarn();
            boolean argsOk = !UtilsManipulation.nullOrEmpty(msg) && levelOk;
            // An empty message or an unsupported level, such as NONE, logs this six-placeholder
            // diagnostic instead. For example, level 5 with msg "x" under tag "L.BASE" gives
            // "L.BASE:log() failed log  msg for unsupported level: 5 trace: " plus CRLF and a
            // stack trace. The Throwable is still passed on.
            String logMsg = argsOk ? msg : "{}:log() failed log {} msg for {} level: {} trace: {}{}";
            // With prepending on, the raw tag (not the IPC-suffixed one, possibly null) becomes
            // args[0], so the first {} is filled with it.
            Object[] logArgs = argsOk ? (isPrependArgsWithTag() ? ArraysManipulation.prepend(args, logTag) :  args) :
                    new Object[] {trackedTag, msg == null ? "null" : AsciiStrings.STRING_EMPTY, getSupportedLevelStr(levelOk),level, AsciiStrings.STRING_CRLF, StackTraceInfo.getLogTrace(7)};
            // Formatting runs even for entries about to be dropped.
            String resolved = replace(logMsg, logArgs);
            if (!doLog) {
                if (warnDropNoStrictDebug) {
                    resolved = "log() dropped non STRICT log call for " + getSupportedLevelStr(levelOk) + " level: " + level + " - " + resolved;
                } else {
                    // A null message makes logOnOrSys write nothing.
                    resolved = null;
                }
            }
            logOnOrSys(rootLogger, trackedTag, level, resolved, tr);
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Keep
    @VaryThread
    public static void logOnOrSys(Logger logger, String logTag, int level, String resolved, Throwable tr) {
        synchronized (_logOutputer) {
            if (UtilsManipulation.nonEmpty(resolved)) {
                if (UtilsObjects.nonNull(logger)) {
                    // The message is fully resolved already, so no args go to logback. The level
                    // ints are passed unchanged, so they must keep the slf4j values TRACE 0, DEBUG
                    // 10, INFO 20, WARN 30, ERROR 40. The tag goes in the
                    // fully-qualified-caller-name slot.
                    logger.log(null, logTag, level, resolved, null, tr);
                } else {
                    // Without a root logger, only exactly ERROR goes to System.err and every other
                    // level to System.out. The Throwable is not printed on this path.
                    println(resolved, level == Level.ERROR);
                }
            }
        }
    }

    @Keep
    private String getSupportedLevelStr(boolean levelOk) {
        return !levelOk ? "unsupported" : AsciiStrings.STRING_EMPTY;
    }

    @CallerSensitive
    private String getTagIPC(String trackedTag) {
        return isTrackIPC() ? (new StringBuilder().append(trackedTag).append(_postedNonIPC ? TAG_LOCAL : TAG_IPC ).toString()) : trackedTag;
    }

    private boolean isNonIPC() {
        return Binder.getCallingPid() == android.os.Process.myPid();
    }

    //endregion

    //region ___________________________ isLevelSupported __________________________________
    protected final boolean isLevelSupported(int level) {
        return ArraysManipulation.contains(_supportedLevels, level);
    }
    //endregion

    //region ___________________________ replace __________________________________
    @Keep
    protected static final String replace(String msg, Object[] args) {
        Pattern groupArgsMatch = Pattern.compile("\\{\\}");
        // A null or empty args array leaves msg untouched, including any literal "{}". Each {} is
        // filled by its match index through getReplacementSafe.
        final String msgR = UtilsArrays.nonNullOrEmpty(args) ? UtilsManipulation.
                replaceMatchGroupIndexReverse(msg, groupArgsMatch, 0, new IOn<Integer, String>() {
                    @Override
                    public String on(Integer replaceToken) {
                        return replaceToken != null ? getReplacementSafe(args, replaceToken) : null;
                    }
                }) : msg;
        // An empty result only reports a stack trace to System.err; the empty string is still
        // returned and later skipped by logOnOrSys.
        if (UtilsManipulation.nullOrEmpty(msgR)) {
            println("BaseLogger:replace() null/empty str from:" + StackTraceInfo.getLogTrace(10, true) + "", true);
        }
        return msgR;
    }
    //endregion

    // prints to System.err or System.out
    @Keep
    private static void println(String msg, boolean e) {
        PrintStream realOut = e ? System.err : System.out;
        if (UtilsObjects.nonNull(realOut)) {
            realOut.println(msg);
        }
    }

    // For args {"a", null}, index 0 gives "a" and index 1 gives NULL_REF ("&null"). Any index at
    // or past the array length gives an empty string.
    private static String getReplacementSafe(Object[] inArgs, int index) {
        Object arg = UtilsArrays.lengthOrNegative(inArgs) > index ? inArgs[index] : AsciiStrings.STRING_EMPTY;
        String argStr = UtilsObjects.aS(arg, String.class);
        argStr = argStr != null ? argStr : arg != null ? arg.toString() : null;
        argStr = argStr != null ? argStr : NULL_REF;
        return argStr;
    }

    /**
     * synonym to debug(TAG, msg, (String) null)
     * @param TAG - string tag
     * @param msg string message
     * @return true if success
     */
    @Keep
    public final boolean debug(String TAG, String msg) {
        // The args array then holds a single null, so a {} in msg is filled with "&null".
        return debug(TAG, msg, (String) null);
    }

    /**
     * synonym to debug(TAG, msg, new Object[] {args})
     * @param TAG  - string tag
     * @param msg string message
     * @param args message args
     * @return true if success
     */
    @Keep
    public final boolean debug(String TAG, String msg, String args) {
        return debug(TAG, msg, new Object[] {args});
    }

    /**
     * log to debug
     * @param TAG  - string tag
     * @param msg string message
     * @param args message args
     * @return true if success
     */
    @Keep
    public final boolean debug(String TAG, String msg, Object... args) {
        return logNoStrict(TAG, msg, args, Level.DEBUG, null);
    }

    /////

    /**
     * synonym to warn(TAG, msg, (String) null)
     * @param TAG - string tag
     * @param msg string message
     * @return true if success
     */
    @Keep
    public final boolean warn(String TAG, String msg) {
        return warn(TAG, msg, (String) null);
    }

    @Keep
    public final boolean warn(String TAG, String msg, String args) {
        return warn(TAG, msg, new Object[] {args});
    }

    @Keep
    public final boolean warn(String TAG, String msg, Object... args) {
        return warn(TAG, msg, args, null);
    }
    @Keep
    public final boolean warn(String TAG, String msg, Object[] args, Throwable throwable) {
        return logNoStrict(TAG, msg, args, Level.WARN, throwable);
    }

    /////

    /**
     * synonym to error(TAG, msg, (String) null)
     * @param TAG - string tag
     * @param msg string message
     * @return true if success
     */
    @Keep
    public final boolean error(String TAG, String msg) {
        return error(TAG, msg, (String) null);
    }

    @Keep
    public final boolean error(String TAG, String msg, String args) {
        return error(TAG, msg, new Object[] {args});
    }

    @Keep
    public final boolean error(String TAG, String msg, Object... args) {
        return error(TAG, msg, args, null);
    }

    @Keep
    public final boolean error(String TAG, String msg, Object[] args, Throwable tr) {
        return logNoStrict(TAG, msg, args, Level.ERROR, tr);
    }

    /////

    /**
     * synonym to info(TAG, msg, (String) null)
     * @param TAG - string tag
     * @param msg string message
     * @return true if success
     */
    @Keep
    public final boolean info(String TAG, String msg) {
        return info(TAG, msg, (String) null);
    }

    @Keep
    public boolean info(String TAG, String msg, String args) {
        return info(TAG, msg, new Object[] {args});
    }

    @Keep
    public final boolean info(String TAG, String msg, Object... args) {
        return logNoStrict(TAG, msg, args, Level.INFO, null);
    }

    /// STRICT

    /**
     * synonym to debugStrict(TAG, msg, (String) null)
     * @param TAG - string tag
     * @param msg string message
     * @return true if success
     */
    @Keep
    public final boolean debugStrict(String TAG, String msg) {
        return debugStrict(TAG, msg, (String) null);
    }

    /**
     * synonym to debugStrict(TAG, msg, new Object[] {args})
     * @param TAG - string tag
     * @param msg string message
     * @param args message args
     * @return true if success
     */
    @Keep
    public final boolean debugStrict(String TAG, String msg, String args) {
        return debugStrict(TAG, msg, new Object[] {args});
    }

    @Keep
    public final boolean debugStrict(String TAG, String msg, Object... args) {
        // The strict check runs on the caller thread. When strict debug is off this returns false
        // and nothing is queued, unlike logStrict, which always posts.
        return isStrictDebugEnabled() && debug(TAG, msg, args);
    }


    @Keep
    public final boolean infoStrict(String TAG, String msg, Object... args) {
        // Same rule as debugStrict: false with nothing queued while strict debug is off.
        return isStrictDebugEnabled() ? info(TAG, msg, args) : false;
    }

    /////
}
