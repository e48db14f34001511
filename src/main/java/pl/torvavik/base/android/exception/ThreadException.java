/*
 * Unchecked wrapper that stores a cause together with a thread id and name. Its static helpers
 * render any throwable's stack trace as text and walk down to the innermost cause.
 */
package pl.torvavik.base.android.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThreadException extends RuntimeException {

    public String getThreadName() {
        return threadName;
    }

    public int getTid() {
        return tid;
    }
    final int tid;
    final String threadName;

    public static String getThrowableStackAsString(Throwable ex) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        try {
            return result.toString();
        } finally {
            // The writer is closed only after the text has been captured for the return value.
            printWriter.close();
        }
    }

    public static Throwable findCause(Throwable exception) {
        Throwable cause = exception;
        Throwable previous = null;
        // For a chain A→B→C this returns C. It also stops when getCause returns the same
        // throwable.
        while (cause.getCause() != null && cause != previous) {
            previous = cause;
            cause = cause.getCause();
        }
        return cause;
    }

    public ThreadException(Throwable e,int tid,String threadName) {
        super(e);
        this.tid=tid;
        this.threadName=threadName;
    }

}
