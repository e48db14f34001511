/*
 * Maps a thread priority to the pool PriorityExecutor should submit to.
 */
package pl.torvavik.base.common.threads.executor;

import java.util.concurrent.ThreadPoolExecutor;

public interface PriorityExecutorProvider {
    ThreadPoolExecutor getPriorityThreadPoolExecutor(int priority);
}
