/*
 * Builds up to three thread pools at application start, one per thread priority, and exposes them
 * with a PriorityExecutor that callers holding any Context can reach. onPostCreate runs
 * initializePools once the parent reports success, then builds the PriorityExecutor from the
 * thread factory hash codes recorded while the pools were created, so that order matters. Every
 * pool hands tasks straight to threads through a SynchronousQueue and shares one caller-runs
 * policy. Lookups by priority fall back to the normal pool whenever the min or max pool was not
 * created.
 */
package pl.torvavik.base.android.applications;

import android.content.Context;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.interfaces.ThreadPoolProvider;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.base.common.threads.executor.PriorityExecutorProvider;
import pl.torvavik.base.common.threads.factory.ThreadFactoryBuilder;

/**
 * Defines base application extension which add instance to get priority executor
 * to submit threads
 */

public abstract class PoolApp extends LoggableApp implements ThreadPoolProvider, PriorityExecutorProvider {

    /**
     * The min and max pools stay null when their computed size is zero; the normal pool and the
     * processor stay null until onPostCreate succeeds.
     */
    private @Nullable ThreadPoolExecutor _maxPriorityThreadPoolExecutor;
    private @Nullable ThreadPoolExecutor _minPriorityThreadPoolExecutor;
    private @Nullable ThreadPoolExecutor _normalPriorityThreadPoolExecutor;
    private @Nullable PriorityExecutor _priorityExecutorProcessor;
    /**
     * Hash codes of the thread factories, left at zero for a pool that was never created.
     */
    private int _maxThreadHash;
    private int _minThreadHash;
    private int _normThreadHash;
    private ThreadPoolExecutor.CallerRunsPolicy _executorCallerPolicy;

    @NonNull
    public PriorityExecutor getPriorityExecutorProcessor() {
        // Null until onPostCreate has run with a passing parent status.
        return this._priorityExecutorProcessor;
    }

    @Override
    public @NonNull
    ThreadPoolExecutor getNormPriorityThreadPoolExecutor() {
        return _normalPriorityThreadPoolExecutor;
    }

    @Override
    public @Nullable
    ThreadPoolExecutor getMaxPriorityThreadPoolExecutor() {
        return _maxPriorityThreadPoolExecutor;
    }

    @Override
    public @Nullable
    ThreadPoolExecutor getMinPriorityThreadPoolExecutor() {
        return _minPriorityThreadPoolExecutor;
    }

    @Override
    public @NonNull
    ThreadPoolExecutor getPriorityThreadPoolExecutor(int priority) {
        // Any priority other than exactly MIN_PRIORITY or MAX_PRIORITY, such as 3 or 7, goes to
        // the normal pool.
        switch (priority) {
            case Thread.MIN_PRIORITY:
                return getMinPriorityThreadPoolExecutor() != null ? getMinPriorityThreadPoolExecutor() :
                        getNormPriorityThreadPoolExecutor();
            case Thread.MAX_PRIORITY:
                return getMaxPriorityThreadPoolExecutor() != null ? getMaxPriorityThreadPoolExecutor() :
                        getNormPriorityThreadPoolExecutor();
            default:
                return getNormPriorityThreadPoolExecutor();
        }
    }

    public @NonNull
    ThreadPoolExecutor.CallerRunsPolicy getExecutorCallerPolicy() {
        return _executorCallerPolicy;
    }

    @Override
    public void initializePools() {
        getLogger().info("Initializing thread pools executors...");
        getLogger().debug("... determining  pool sizes ...");
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Sizes are truncated to int. With 4 processors this gives 2 max, 4 normal and 2 min core
        // threads, while a single processor gives 0, 1 and 0, so only the normal pool is built.
        int maxPoolSize = (int) ((cpuCount * 2) * 0.25);
        int normPoolSize = (int) (cpuCount * 2 * 0.5);
        int minPoolSize = (int) (cpuCount * 2 * 0.25);
        getLogger().debug("... we will use pool of:");
        getLogger().debug(">>> {} threads for min priority executor,",minPoolSize);
        getLogger().debug(">>> {} threads for normal priority executor,",normPoolSize);
        getLogger().debug(">>> {} threads for max priority executor,",maxPoolSize);
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        getLogger().debug("... creating executors caller policy  ...");
        // One policy instance is shared by all pools, so a rejected task runs on the submitting
        // thread unless that pool has been shut down.
        _executorCallerPolicy = new ThreadPoolExecutor.CallerRunsPolicy();
        if (minPoolSize > 0) {
            getLogger().debug("... initializing min priority {} thread pool executor...",minPoolSize);
            ThreadFactory tf = new ThreadFactoryBuilder<>().setPriority(Thread.MIN_PRIORITY)
                    .setThreadNamePrefix("MINPriorityPool").build();
            _minThreadHash = tf.hashCode();
            // The core size is the computed count but the maximum is unbounded. With a
            // SynchronousQueue each task goes to an idle thread or a new one is created, and
            // threads above the core count end after one idle minute here.
            _minPriorityThreadPoolExecutor = new ThreadPoolExecutor(minPoolSize, Integer.MAX_VALUE, 1, TimeUnit.MINUTES,
                    new SynchronousQueue<Runnable>(), tf, _executorCallerPolicy);
        }
        // normal priority pool must exist
        getLogger().debug("... initializing normal priority {} thread pool executor...",normPoolSize);
        ThreadFactory stf = new ThreadFactoryBuilder<>().setPriority(Thread.NORM_PRIORITY)
                .setThreadNamePrefix("NORMPriorityPool").build();
        _normThreadHash = stf.hashCode();
        // Built unconditionally: cpuCount is at least 1, so normPoolSize is at least 1. Threads
        // above the core count end after five idle seconds.
        this._normalPriorityThreadPoolExecutor = new ThreadPoolExecutor(normPoolSize, Integer.MAX_VALUE,
            5, KEEP_ALIVE_TIME_UNIT, new SynchronousQueue<Runnable>(), stf, _executorCallerPolicy);
        if (maxPoolSize > 0) {
            getLogger().debug("... initializing max priority {} thread pool executor...",maxPoolSize);
            ThreadFactory mtf = new ThreadFactoryBuilder<>().setPriority(Thread.MAX_PRIORITY)
                    .setThreadNamePrefix("MAXPriorityPool").build();
            _maxThreadHash = mtf.hashCode();
            // Threads above the core count end after sixty idle seconds.
            _maxPriorityThreadPoolExecutor = new ThreadPoolExecutor(maxPoolSize, Integer.MAX_VALUE,
                60, KEEP_ALIVE_TIME_UNIT, new SynchronousQueue<Runnable>(), mtf, _executorCallerPolicy);
        }
        getLogger().debug("... initialization of thread pool executors finished!");
    }


    public static @NonNull
    PriorityExecutor pEx(Context context) {
        // Tries the context itself, then its application context. A null context, or one with no
        // PoolApp behind it, yields a fresh PriorityExecutor built with null.
        return isPoolApp(context) ? ((PoolApp) context).getPriorityExecutorProcessor() :
                context == null ? new PriorityExecutor(null) :
                        isPoolApp(context.getApplicationContext()) ?
                                ((PoolApp) context.getApplicationContext()).getPriorityExecutorProcessor() :
                                new PriorityExecutor(null);
    }

    /**
     * checks whether given context is a PoolApp
     *
     * @param context context
     * @return true if context is not null and is a PoolApp
     */
    public static boolean isPoolApp(Context context) {
        // isAssignableFrom also accepts any subclass of PoolApp.
        return context != null && PoolApp.class.isAssignableFrom(context.getClass());
    }

    @Override
    public boolean onPostCreate(boolean isFromInstrumentation) {
        // Pools are built only when the parent's onPostCreate returned true, and that status is
        // passed back unchanged.
        boolean is = super.onPostCreate(isFromInstrumentation);
        getLogger().debug("Starting PoolApp:onPostCreate(boolean) with super passed status: {}...",is);
        // check for status
        if (is) {
            getLogger().info("PoolApp will initialize as status allowing further execution ...");
            // initialize
            this.initializePools();
            // setup priority executor
            getLogger().debug("... initializing priority pool executor processor...");
            // Must follow initializePools, since the hash fields it reads are only set there.
            this._priorityExecutorProcessor = new PriorityExecutor(this).setHashes(
               _minThreadHash,_normThreadHash,_maxThreadHash);
            getLogger().info("... PoolApp initialization done!");
        }
        else {
            getLogger().warn("PoolApp initialization skipped as super passed status not allowing further execution!");
        }
        return is;
    }
}
