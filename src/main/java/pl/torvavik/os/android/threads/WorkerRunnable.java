/*
 * A Runnable that also exposes an IWorkerThread.
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.base.common.threads.IWorkerThread;

public interface WorkerRunnable extends Runnable {
    IWorkerThread getWorkerThread();
}
