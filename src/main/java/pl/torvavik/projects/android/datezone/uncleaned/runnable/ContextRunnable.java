/*
 * Base runnable that keeps its context only through a WeakReference, so a pending task does not
 * stop the context from being garbage collected. Once the context has been collected, getContext
 * throws a checked exception.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextRunnable implements Runnable {

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing ContextRunnable,
     * as in getContext.
     */
    public class ContextUnavailableException extends Exception {

        private static final long serialVersionUID = -8999999162975509110L;

        public ContextUnavailableException() {
            super();
        }

        public ContextUnavailableException(String s) {
            super(s);
        }

    }

    private final WeakReference<Context> _WeakReferenceContext;

    /**
     * Returns the weakly referenced context.
     *
     * @return the context held by this runnable
     * @throws ContextUnavailableException if the context was already collected
     */
    public Context getContext() throws ContextUnavailableException {
        Context context = _WeakReferenceContext.get();
        if (context == null) {
            throw new ContextUnavailableException();
        }
        return context;
    }

    /**
     * Blocks creation without a context; only the public constructor sets the reference field.
     */
    private ContextRunnable() {
        throw new UnsupportedOperationException();
    }

    public ContextRunnable(final Context context) {
        _WeakReferenceContext = new WeakReference<Context>(context);

    }
}
