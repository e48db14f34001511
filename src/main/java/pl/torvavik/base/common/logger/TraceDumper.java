package pl.torvavik.base.common.logger;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Logs text one line per call through the root logger, each line prefixed with "» ". get() returns
 * a fresh instance every time; no state is shared.
 */
public class TraceDumper {

    /**
     * @return Root Logger
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Dumps data line by line
     *
     * @param toDump Data
     */
    public void dumpTrace(final String toDump) {
        dumpForLevel(Level.TRACE, null, toDump);
    }

    /**
     * Dumps data line by line
     *
     * @param msg    Message
     * @param toDmp Data
     */
    public void dumpTracePre(final String msg, final String toDmp) {
        dumpForLevel(Level.TRACE, msg, toDmp);
    }

    /**
     * Dumps data line by line
     *
     * @param toDump Data
     */
    public void dumpDebug(final String toDump) {
        dumpForLevel(Level.DEBUG, null, toDump);
    }

    /**
     * Dumps data line by line
     *
     * @param msg    Message
     * @param toDump Data
     */
    public void dumpDebug(final String msg, final String toDump) {
        dumpForLevel(Level.DEBUG, msg, toDump);
    }

    /**
     * Dumps Throwables
     *
     * @param toDumpThrowable Throwable
     */
    public void dumpDebug(final Throwable toDumpThrowable) {
        dumpForLevel(Level.DEBUG, null, StackTraceInfo.stackTraceToString(toDumpThrowable));
    }


    /**
     * Dump Level
     *
     * @param level Log Level
     * @param msg   Message
     * @param toDump     Data
     */
    public void dumpForLevel(final Level level, final String msg, final String toDump) {
        // Checked first so nothing is split or built when the level is off.
        if (getLogger().isEnabledFor(level)) {
            int lali = Level.toLocationAwareLoggerInteger(level);
            if (msg != null)
                getLogger().log(null, TraceDumper.class.getName(), lali, msg, null, null);
            // String.split treats the separator as a regular expression and drops trailing empty
            // lines. A null toDump throws here, but only when the level is enabled.
            for (String s : toDump.split(AsciiStrings.STRING_CRLF)) {
                getLogger().log(null, TraceDumper.class.getName(), lali, "» " + s, null, null);
            }
        }
    }

    /**
     * Get new instance
     *
     * @return Instance
     */
    public static TraceDumper get() {
        return new TraceDumper();
    }
}
