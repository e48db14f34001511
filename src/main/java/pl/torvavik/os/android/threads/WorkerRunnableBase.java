/*
 * Abstract WorkerRunnable that stores the IWorkerThread given at construction and returns it;
 * subclasses still supply run().
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.base.common.threads.IWorkerThread;

public abstract class WorkerRunnableBase implements WorkerRunnable {
    private final IWorkerThread workerThread;

    @Override
    public IWorkerThread getWorkerThread() {
        return workerThread;
    }

    public WorkerRunnableBase(IWorkerThread workerThread) {
        this.workerThread = workerThread;
    }
}
