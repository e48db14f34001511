/*
 * Checked exception that logs itself through BaseLogger and returns itself, so it can be logged
 * and then thrown or ignored. Every error, warn, info and debug overload narrows to one
 * four-argument form per level, which stores the strict flag on the instance and calls out() with
 * level 40, 30, 20 or 10. out() attaches this exception to the record when the instance flag or
 * the static global flag is set. It falls back to BaseLogger.logOnOrSys when the logger is missing
 * or declines the record. The rethrow helpers throw a cause unchecked, without wrapping it.
 */
package pl.torvavik.base.common.exceptions;

import android.support.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;

/**
 * Class aggregates functionality of logging and rethrowing exceptions.
 */
@Keep
@SuppressWarnings("unused")
public class LoggableException extends Exception {

    private static final String TAG_LE = "EX.LGE";

    /**
     * Static and shared by all instances; when true, out() attaches the exception to every log
     * call whatever the instance flag holds.
     */
    @Keep
    private static boolean _strictGlobal = false;

    /**
     * Statically sets global strict mode.
     *
     * @param strict true if logged messages must carry this exception
     */
    @Keep
    public static void setStrict(boolean strict) {
        // Changes the flag for all instances at once; rethrowCauseLoggingError calls it too.
        _strictGlobal = strict;
    }

    public LoggableException() {
        this((Throwable) null);
    }

    @Keep
    public LoggableException(String message) {
        super(message);
    }

    @Keep
    public LoggableException(Exception excp) {
        this((Throwable) excp);
    }

    @Keep
    public LoggableException(Throwable excp) {
        super(excp);
    }

    @Keep
    public LoggableException(String message, Throwable excep) {
        super(message, excep);
    }

    @Keep
    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Keep
    public LoggableException error() {
        // Reads the instance flag, while the no-argument warn(), info() and debug() read the
        // global one.
        return error(!_strict);
    }

    @Keep
    public LoggableException error(String message) {
        return error(message, false);
    }

    @Keep
    public LoggableException error(boolean asSingleMessage) {
        return error(null, asSingleMessage);
    }

    @Keep
    public LoggableException error(String message, boolean asSingleMessage) {
        return error(message, null, asSingleMessage);
    }

    @Keep
    public LoggableException error(String message, Object... params) {
        return error(message, params, false);
    }

    @Keep
    public LoggableException error(String message, Object[] params, boolean asSingleMessage) {
        return error(message, params, asSingleMessage, false);
    }

    @Keep
    public LoggableException error(String message, Object[] params, boolean asSingleMessage, boolean strict) {
        // Each overload ends here and passes its own strict value, so a flag set earlier with
        // setStrict() is overwritten: error("m") runs with strict false.
        strict(strict);
        return out(message, params, 40, asSingleMessage);
    }

    @Keep
    public LoggableException warn() {
        return warn(!_strictGlobal);
    }

    @Keep
    public LoggableException warnS() {
        return warn(null, !_strictGlobal, true);
    }

    @Keep
    public LoggableException warn(String message) {
        return warn(message, false, false);
    }

    @Keep
    public LoggableException warn(boolean asSingleMessage) {
        return warn(null, asSingleMessage, false);
    }

    @Keep
    public LoggableException warn(String message, boolean asSingleMessage, boolean strict) {
        return warn(message, null, asSingleMessage, strict);
    }

    @Keep
    public LoggableException warn(String message, Object... params) {
        return warn(message, params, false);
    }

    /**
     * A single non-array argument binds here instead of the varargs form and is wrapped in a
     * one-element array.
     */
    @Keep
    public LoggableException warn(String message, Object param) {
        return warn(message, param, false);
    }

    @Keep
    public LoggableException warn(String message, Object param, boolean asSingleMessage) {
        return warn(message, new Object[]{param}, asSingleMessage);
    }

    @Keep
    public LoggableException warn(String message, Object[] params, boolean asSingleMessage) {
        return warn(message, params, asSingleMessage, false);
    }

    /**
     * The S variants pass strict true, so the record carries this exception.
     */
    @Keep
    public LoggableException warnS(String message, Object[] params, boolean asSingleMessage) {
        return warn(message, params, asSingleMessage, true);
    }

    @Keep
    public LoggableException warn(String message, Object[] params, boolean asSingleMessage, boolean strict) {
        strict(strict);
        return out(message, params, 30, asSingleMessage);
    }

    @Keep
    public LoggableException info() {
        return info(!_strictGlobal);
    }

    @Keep
    public LoggableException info(String message) {
        return info(message, false, false);
    }

    @Keep
    public LoggableException info(boolean asSingleMessage) {
        return info(null, asSingleMessage, false);
    }

    @Keep
    public LoggableException info(String message, boolean asSingleMessage, boolean strict) {
        return info(message, null, asSingleMessage, strict);
    }

    @Keep
    public LoggableException info(String message, Object... params) {
        return info(message, params, false);
    }

    @Keep
    public LoggableException info(String message, Object[] params, boolean asSingleMessage) {
        return info(message, params, asSingleMessage, false);
    }

    @Keep
    public LoggableException infoS(String message, Object[] params, boolean asSingleMessage) {
        return info(message, params, asSingleMessage, true);
    }

    @Keep
    public LoggableException info(String message, Object[] params, boolean asSingleMessage, boolean strict) {
        strict(strict);
        return out(message, params, 20, asSingleMessage);
    }

    @Keep
    public LoggableException debug() {
        return debug(!_strictGlobal);
    }

    @Keep
    public LoggableException debug(String message) {
        return debug(message, false, false);
    }

    @Keep
    public LoggableException debug(boolean asSingleMessage) {
        return debug(null, asSingleMessage, false);
    }

    @Keep
    public LoggableException debug(String message, Object... params) {
        return debug(message, params, false);
    }

    @Keep
    public LoggableException debug(String message, Object[] params, boolean asSingleMessage) {
        return debug(message, params, asSingleMessage, false);
    }

    @Keep
    public LoggableException debugS() {
        return debug(null, !_strictGlobal, true);
    }

    @Keep
    public LoggableException debugS(String message) {
        return debugS(message, null, false);
    }

    @Keep
    public LoggableException debugS(String message, Object... params) {
        return debugS(message, params, false);
    }

    @Keep
    public LoggableException debugS(String message, Object[] params, boolean asSingleMessage) {
        return debug(message, params, asSingleMessage, true);
    }

    @Keep
    public LoggableException debug(String message, boolean asSingleMessage, boolean strict) {
        return debug(message, null, asSingleMessage, strict);
    }

    @Keep
    public LoggableException debug(String message, Object[] params, boolean asSingleMessage, boolean strict) {
        strict(strict);
        return out(message, params, 10, asSingleMessage);
    }

    @Keep
    private LoggableException out(String message, Object[] params, @BaseLogger.Level int level, boolean asSingleMessage) {
        message = getOnlyMsg(message, asSingleMessage);
        boolean _strict = getStrict();
        BaseLogger rawLogger = BaseLogger.get();

        // The record carries this exception's stack when either flag is set; otherwise only the
        // text is logged.
        Throwable instance = (_strict || _strictGlobal) ? this : null;
        // try saved in log ex
        if (rawLogger == null || !rawLogger.log(null, message, params, level, instance, _strict)) {
            // Reached when BaseLogger.get() returned null or log() returned false; the record then
            // goes out under TAG_LE.
            BaseLogger.logOnOrSys(null, TAG_LE, level, message, instance);
        }
        // Returns this, so the call can be chained or thrown.
        return this;
    }

    @Keep
    private String getOnlyMsg(String message, boolean asSingleMessage) {
        String extra = AsciiStrings.STRING_EMPTY;
        Throwable cause = getCause();
        if (cause != null) {
            // Only a cause that is an InvocationTargetException or a subclass of it appends "
            // caused by: " and that cause's message; other causes add nothing here.
            if (InvocationTargetException.class.isAssignableFrom(cause.getClass())) {
                extra = AsciiStrings.STRING_SPACE + "caused by:" + AsciiStrings.STRING_SPACE
                        + cause.getMessage();
            }
        }
        // Optional prefix plus getMessage(): "load" with detail "boom" gives "load boom". For an
        // exception built only from a cause, getMessage() is the cause's toString(); with neither
        // a message nor a cause it is null, and the text ends in "null".
        return ((message != null ? message + AsciiStrings.STRING_SPACE : AsciiStrings.STRING_EMPTY)
                + getMessage() + extra);
    }

    @Keep
    public void throwAsRuntime() throws RuntimeException {
        // Wraps this exception as the cause of a new RuntimeException.
        throw new RuntimeException(this);
    }

    @Keep
    public void rethrowCause() {
        Throwable cause = getCause();
        // Throws the cause itself, checked or not, without wrapping; a null cause ends in a
        // NullPointerException from throw null in AnyThrow.
        rethrowException(cause);
    }

    @Keep
    protected final boolean getStrict() {
        return _strict;
    }

    /**
     * Per-instance flag, written by every level call's four-argument form and by setStrict() and
     * setNoStrict().
     */
    @Keep
    private boolean _strict = false;

    @Keep
    public final LoggableException setNoStrict() {
        return strict(false);
    }

    @Keep
    public final LoggableException setStrict() {
        return strict(true);
    }

    @Keep
    private LoggableException strict(boolean flag) {
        this._strict = flag;
        return this;
    }

    @Keep
    public static class AnyThrow {

        @Keep
        public static void throwUnchecked(Throwable checked) {
            throwAny(checked);
            throw new InternalError(); // hush definite assignment requirement
        }

        @Keep
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void throwAny(Throwable checked) throws T {
            // The cast to T is erased at run time, so a checked exception leaves here without the
            // caller needing a throws clause for it.
            throw ((T) checked);
        }

        @Keep
        @SuppressWarnings("unchecked")
        public static <T extends Throwable> void throwAnyT(Throwable checked) throws T {
            // Same as throwAny but public, so callers can fix T by inference.
            throw ((T) checked);
        }
    }


    @Keep
    public static void rethrowException(Throwable exc) {
        UnsafeHolder.throwException(exc);
        throw new InternalError();
    }

    @Keep
    public void rethrowCauseLoggingError(boolean strict) {
        try {
            // This resolves to the static setStrict(boolean), so it changes the global flag for
            // every instance, not just this one.
            setStrict(strict);
            error();
        } finally {
            // finally runs even when error() throws, and rethrowCause always throws, so the method
            // never returns and the cause replaces any logging failure.
            rethrowCause();
        }
    }

    @Keep
    private static class UnsafeHolder {

        @Keep
        public static void throwException(Throwable t) {

            // The reflective route needs both flags true.
            if (!_methodThrowAvail || !_fieldAvail) {
                AnyThrow.throwUnchecked(t);
            } else {
                try {
                    _methodThrowException.invoke(_unsafeField, t);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }

        static final Object _unsafeField;
        static final Method _methodThrowException;
        private static boolean _methodThrowAvail = false;
        private static boolean _fieldAvail = false;

        static {
            Object localUnsafe = null;
            try {
                final Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                final Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                localUnsafe = unsafeField.get(null);
                // the Unsafe path stays disabled, throwException falls back to AnyThrow
                _fieldAvail = false;
            } catch (Exception e) {
                // Unsafe not available
            }
            _unsafeField = localUnsafe;

            // This lookup is separate from the field lookup, so _methodThrowAvail can be true
            // while _fieldAvail stays false.
            Method method = null;
            try {
                method = Class.forName("sun.misc.Unsafe").getDeclaredMethod("throwException",
                        Throwable.class);
                method.setAccessible(true);
                _methodThrowAvail = true;
            } catch (Exception e) {
                // Unsafe not available
            }

            _methodThrowException = method;
        }
    }
}
