/*
 * Static helpers that read messages and causes from a possibly null Throwable and print a whole
 * cause chain. Others throw on purpose: RuntimeException wrappers, NullPointerException,
 * ArithmeticException, an undeclared IOException and CrashError.
 */
package pl.torvavik.base.common.exceptions;

import android.support.annotation.Keep;

import java.io.IOException;

import static pl.torvavik.base.common.utils.UtilsObjects.nonNull;

@Keep
public class UtilsExceptions {
    @Keep
    public static String getMessage(Throwable from){
        return nonNull(from) ? from.getMessage() : null;
    }
    @Keep
    public static Throwable getCause(Throwable from){ return nonNull(from) ? from.getCause() : null; }
    @Keep
    public static String getCauseMessage(Throwable from){
        return getMessage(getCause(from));
    }
    @Keep
    public static void printStackTrace(Throwable from){
        if(nonNull(from)) from.printStackTrace();
    }

    @Keep
    public static void printCauses( Throwable from) {
        if (from != null) {
            printStackTrace(from);
            Throwable cause = null;
            // Follows getCause() until it returns null, printing each throwable from the outermost
            // to the innermost.
            while ((cause = getCause(from)) != null) {
                from = cause;
                printStackTrace(from);
            }
        }
    }

    @Keep
    public static void throwRuntime( Throwable cause,String message){
        throw new RuntimeException(message,cause);
    }
    @Keep
    public static void throwRuntime( Throwable cause){
        throwRuntime(cause,null);
    }
    @Keep
    public static void throwRuntime(String message){
        throw new RuntimeException(message,null);
    }
    @Keep
    public static void throwNull(){
        // throw null raises a NullPointerException.
        throw null;
    }

    @Keep
    public static void throwDivZero(){
        // Integer division by zero throws ArithmeticException at run time.
        int i = 1/0;
    }
    @Keep
    public static void throwIOException(String msg) {
        // IOException is checked, yet it leaves without a throws clause by going through AnyThrow.
        LoggableException.AnyThrow.throwUnchecked(new IOException(msg));
    }
    @Keep
    public static void crashIO(String signal) {
        throwIOException("simulated crash");
    }
    public static void crashError(){
        crash(null);
    }
    public static void crash(String msg) {
        // A null message takes the no-argument constructor, giving "simulated crash".
        if(nonNull(msg))
            CrashError.doCrash(msg);
        else CrashError.doCrash();
    }

    /**
     * Extends Error, so catch (Exception) blocks don't stop it.
     */
    @Keep
    public static class CrashError extends Error {
        @Keep
        public CrashError(){
            this("simulated crash");
        }

        @Keep
        public CrashError(String msg){
            super(msg);
        }
        @Keep
        public static void doCrash() { throw new CrashError(); }
        @Keep
        public static void doCrash(String msg) { throw new CrashError(msg); }
    }

}
