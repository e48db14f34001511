package pl.torvavik.base.common.threads;

import android.support.annotation.Keep;

/**
 * Prosty wątek <code>HandlerThread</code>
 * który oferuje domyślne puste implementacje <code>IRunWithHandler</code>
 *<p>
 * <code>protected boolean runRunnable(Runnable toPost) throws IllegalStateException</code>
 *<p>
 * nie obluguje powyższej metody i posiada szereg <code>Overloads</code>/<code>Overloaded</code>
 *
 * @see pl.torvavik.base.common.interfaces.sinks.handlers.IRunWithHandlerSync
 * @see pl.torvavik.base.common.interfaces.sinks.handlers.IRunWithHandler
 */
@Keep
public abstract class SimpleWorkerThread extends WorkerThread {

    public SimpleWorkerThread(String name){
        super(name);
    }

    public SimpleWorkerThread() {
        this(null);
    }

    /**
     * Every call throws IllegalStateException, so work must never be routed through runRunnable on
     * this thread unless a subclass overrides it.
     */
    @Override
    protected boolean runRunnable(Runnable toPost) throws IllegalStateException {
        // do nothing and throw exception
        // if by ANY casuality someone call
        throw new IllegalStateException("Cant use this method in this thread!!! Not Implemented!!!");
    }
}
