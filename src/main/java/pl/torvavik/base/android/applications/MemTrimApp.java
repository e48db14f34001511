package pl.torvavik.base.android.applications;

import android.content.ComponentCallbacks2;
import android.support.annotation.Keep;

/**
 * Application base reacting to the system memory trim requests: it logs the level and shrinks
 * the idle threads of the priority pools when the system runs low on memory.
 */
@Keep
public abstract class MemTrimApp extends CatcherApp {

    private static final String TAG_MAPP = "APP.MEM";

    private int _lastTrimLevel;

    /**
     * Last level passed by {@link #onTrimMemory(int)}, 0 when none was passed yet.
     */
    public final int getLastTrimLevel() {
        return _lastTrimLevel;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        _lastTrimLevel = level;
        getLogger().info("{}:onTrimMemory() level {}", TAG_MAPP, level);
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            onMemoryTrim(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getLogger().warn("{}:onLowMemory()", TAG_MAPP);
        onMemoryTrim(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    /**
     * Called when memory runs low. The base lets the pools drop their idle threads.
     *
     * @param level the trim level
     */
    @Keep
    protected void onMemoryTrim(int level) {
        purgeIdle(getMinPriorityThreadPoolExecutor());
        purgeIdle(getMaxPriorityThreadPoolExecutor());
        // the normal pool exists only after onPostCreate
        purgeIdle(getNormPriorityThreadPoolExecutor());
    }

    private static void purgeIdle(java.util.concurrent.ThreadPoolExecutor executor) {
        if (executor != null) {
            executor.purge();
            if (executor.getKeepAliveTime(java.util.concurrent.TimeUnit.NANOSECONDS) > 0) {
                executor.allowCoreThreadTimeOut(true);
            }
        }
    }
}
