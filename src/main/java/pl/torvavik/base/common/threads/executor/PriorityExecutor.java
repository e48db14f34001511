/*
 * Runs Runnables at a requested thread priority. It first asks the PriorityExecutorProvider for a
 * pool for that priority. If no pool is returned, or the pool is shut down or has as many active
 * threads as its maximum, it starts a fresh thread from its own PriorityThreadFactory instead. The
 * hashes given to setHashes are compared with the pool's thread factory hash code only to log
 * whether the expected pool came back; a mismatch does not change where the command runs. A
 * separate path runs tasks on the Android main thread, inline when already there and otherwise
 * posted through a lazily created Handler.
 */
package pl.torvavik.base.common.threads.executor;

import android.os.Handler;
import android.os.Looper;

import ch.qos.logback.classic.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import pl.torvavik.base.android.utils.threads.UtilsThread;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.threads.factory.PriorityThreadFactory;
import pl.torvavik.base.common.threads.factory.ThreadFactoryBuilder;
import pl.torvavik.base.common.threads.group.NamedThreadGroup;

public class PriorityExecutor implements Executor {

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }


    private static final int NO_HASH = -1;
    private static final String GROUP_NAME = "PriorityExecutorThreadGroup";
    private static final String THREAD_NAME_PREFIX = "PriorityExecutorThread";

    public PriorityExecutor(PriorityExecutorProvider poolApp) {
        this.poolProvider = poolApp;
        // sprobuj stworzyc nowa grupe watkow
        ThreadGroup executorProcesorThreadGroup;
        ThreadGroup current = Thread.currentThread().getThreadGroup();
        // Fallback threads go into a new child group of the caller's group, named with the group
        // prefix plus an hour:minute stamp. checkAccess throws SecurityException when the caller
        // may not modify its group, and then the caller's own group is used instead.
        try {
            current.checkAccess();
            executorProcesorThreadGroup = new NamedThreadGroup(current, GROUP_NAME,true);
        } catch (SecurityException e) {
            executorProcesorThreadGroup = current;
        }
        // The factory makes non-daemon threads at normal priority; execute overrides the priority
        // per command through newThreadWithPriority.
        this.threadFactory = new PriorityThreadFactory<Thread>(new ThreadFactoryBuilder<Thread>()
                .setDaemon(false)
                .setPriority(Thread.NORM_PRIORITY)
                .setThreadNamePrefix(THREAD_NAME_PREFIX)
                .setThreadGroup(executorProcesorThreadGroup));
    }

    private PriorityExecutorProvider poolProvider;

    private PriorityThreadFactory<Thread> threadFactory;

    private boolean running = true;

    public boolean isRunning() {
        return running;
    }


    /**
     * Expected hash codes of the thread factories of the min, normal and max priority pools; they
     * stay 0 until setHashes is called.
     */
    private int hashMin;
    private int hashNorm;
    private int hashMax;

    /**
     * Returns this so it can be chained straight after the constructor.
     */
    public PriorityExecutor setHashes(final int hashMin, final int hashNorm, final int hashMax) {
        this.hashMin = hashMin;
        this.hashNorm = hashNorm;
        this.hashMax = hashMax;
        return this;
    }

    /**
     * A pool accepts the command only if it exists, is not shut down and its approximate
     * active-thread count differs from its maximum pool size; with a maximum of 4 and 4 active
     * threads the command goes to a new thread instead.
     */
    private boolean canHandle(ThreadPoolExecutor executor) {
        return executor != null
                && !executor.isShutdown()
                && (executor.getActiveCount() != executor.getMaximumPoolSize());
    }

    /**
     * Asks the provider for the pool for this priority and logs whether it is the expected one. It
     * then hands the command to the pool or, when canHandle fails, starts a dedicated thread with
     * the requested priority.
     */
    public void execute(Runnable command, int threadPriority) {
        getLogger().info("Handling request to execute Runnable " +
                "on priority executor with priority: {}", threadPriority);
        ThreadPoolExecutor exec = getExecutor(threadPriority);

        if (isStrictDebugEnabled()) {
            getLogger().debug("... checking obtained priority executor with requested priority...");
        }
        // Only affects logging; the pool obtained is used even when this is false.
        boolean eq = isExpectedExecutor(exec, threadPriority);
        if (eq) {
            if (isStrictDebugEnabled()) {
                getLogger().debug("... success to obtain priority executor with requested priority...");
            }
        } else {
            getLogger().warn("... failed to obtain priority executor with requested priority...");
        }

        if (isStrictDebugEnabled()) {
            getLogger().debug("... checking if given priority executor can handle request...");
        }

        boolean canHandle = canHandle(exec);
        if (canHandle) {
            if (isStrictDebugEnabled()) {
                getLogger().debug("... given priority executor can handle request so passing request...");
            }
            // execute hands the command to the pool directly, so exceptions the command
            // throws reach the worker thread's uncaught exception handler.
            exec.execute(command);
            if (isStrictDebugEnabled()) {
                getLogger().debug("... submission Runnable to priority executor done.");
            }
        } else {
            getLogger().warn("... given priority executor can't handle request - so passing to regular thread execution...");
            // Each fallback command gets its own newly started thread, so the number of these
            // threads is not bounded here.
            Thread t = threadFactory != null ?
                    threadFactory.newThreadWithPriority(command, threadPriority)
                    :
                    getStandardThread(command, threadPriority);
            t.start();
            if (isStrictDebugEnabled()) {
                getLogger().debug("... submission Runnable to regular thread with priority {} done.", threadPriority);
            }
        }
    }

    private Thread getStandardThread(Runnable command, int threadPriority) {
        Thread t = new Thread(command);
        t.setPriority(threadPriority);
        return t;
    }

    private ThreadPoolExecutor getExecutor(int priority) {
        // With no provider every command takes the fallback thread path, since canHandle rejects
        // null.
        return poolProvider != null ? poolProvider.getPriorityThreadPoolExecutor(priority) : null;
    }

    @Override
    public void execute(Runnable command) {
        // Plain Executor calls run at Thread.NORM_PRIORITY.
        execute(command, Thread.NORM_PRIORITY);
    }

    private boolean isExpectedExecutor(ThreadPoolExecutor exec, int priority) {
        // Identifies the pool by its thread factory's hashCode; for priority 7, getExpectedHash
        // returns NO_HASH, so the check fails unless that hash is -1.
        return exec != null && exec.getThreadFactory().hashCode() == getExpectedHash(priority);
    }

    /**
     * Only the three Thread priority constants 1, 5 and 10 map to configured hashes; any other
     * value yields NO_HASH.
     */
    private int getExpectedHash(int priority) {
        switch (priority) {
            case Thread.MIN_PRIORITY:
                return hashMin;
            case Thread.NORM_PRIORITY:
                return hashNorm;
            case Thread.MAX_PRIORITY:
                return hashMax;
            default:
                return NO_HASH;
        }
    }

    private Handler mainHandler;
    public void executeOnUIThread(Runnable task) {
        // On the UI thread the task runs synchronously before this returns; otherwise it runs
        // later on the main looper.
        if(UtilsThread.isExecOnUiThread()){
            task.run();
        }else {
            // Created on the first call made off the UI thread and reused afterwards.
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(task);
        }
    }
}
