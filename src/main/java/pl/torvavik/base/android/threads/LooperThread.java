package pl.torvavik.base.android.threads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.logging.logger.DLogger;

/**
 * A Runnable that prepares a Looper and a Handler on the thread running it.
 * Messages sent to {@link #getHandler()} are passed to {@link #handleInternal(android.os.Message)};
 * {@link #beforeLooperLoop()} runs once before the looper starts looping.
 */
public abstract class LooperThread implements Runnable {

    /**
     * Set only inside run() on the thread running it; stays null until then, so tryQuitLooper()
     * returns false before run() has prepared a looper.
     */
    private volatile Looper looper;
    private volatile Handler handler;

    public Looper getLooper() {
        return looper;
    }

    private static Logger getLogger() {
        return  DLogger.get().getRootLogger();
    }

    @Nullable
    public Handler getHandler() {
        return handler;
    }

    /**
     * Quitting makes Looper.loop() in run() return, which ends run(). The handler is cleared, so
     * getHandler() returns null afterwards.
     */
    public boolean tryQuitLooper() {
        getLogger().debug("..  trying to quit looper for current task...");
        if (looper != null) {
            looper.quit();
            handler = null;
            return true;
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Override
    public final void run() {
        getLogger().debug("... checking if looper exist on this thread id {} ...", Thread
                .currentThread().getId());
        // A thread can hold only one Looper, and Looper.prepare() throws if one already exists, so
        // a thread that already has a looper is refused.
        if (android.os.Looper.myLooper() == null) {
            getLogger().debug("... looper doesn't exist - preparing looper for current thread id {} ...",
                    Thread
                            .currentThread().getId());
            // Create a Looper for this Thread and create a new Handler for processing messages on this Thread
            android.os.Looper.prepare();
            looper = android.os.Looper.myLooper();

            // Bound to this thread's looper, so handleMessage runs on this thread whatever thread
            // sent the message.
            this.handler = new Handler(looper) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    getLogger().debug("... handling message for current thread id {} ...",
                            Thread
                            .currentThread().getId());
                    LooperThread.this.handleInternal(msg);
                }
            };

            // Runs after the handler exists, so subclasses can use getHandler() here, and before
            // loop(), which blocks until the looper quits.
            this.beforeLooperLoop();

            getLogger().debug("... trying to loop on looper for current thread id {} ...",
                    Thread
                    .currentThread().getId());
            android.os.Looper.loop();
            getLogger().debug("... exiting from looper loop for current thread id {} ...",
                    Thread
                    .currentThread().getId());
        } else {
            String msg = "... looper exist probably reusing thread class? - skipping to  prepare a looper for current thread id Thread.currentThread().getId()...";
            getLogger().debug(msg);
            // Quits only a looper this instance prepared in an earlier run, then fails.
            tryQuitLooper();
            throw new RuntimeException(msg);
        }
    }


    /**
     * Called on the looper thread for every message; by default messages are ignored.
     */
    void handleInternal(android.os.Message msg) {
        // default does nothing
    }

    /**
     * starting looper after running this method
     */
    protected abstract void beforeLooperLoop();
}
