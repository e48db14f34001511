package pl.torvavik.base.common.threads;

import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PostRunnableListener;

/**
 * A thread that runs posted runnables from its queue (optionally delayed) and can be paused,
 * resumed and finished.
 */
public interface IWorkerThread {

    boolean isPaused();

    boolean isRunning();

    boolean isCanceled();

    boolean isDone();

    /**
     * Called on the thread itself when its loop ends.
     */
    void onThreadExit();

    boolean isPostPollEmpty();

    /**
     * @return false when the runnable was refused (the thread is interrupted)
     */
    boolean postDelayedNoCallBack(Runnable runnable, long delayMs);

    boolean postDelayed(PostRunnableListener iPoster, Runnable runnable, long delayMs);

    boolean post(PostRunnableListener iPoster, Runnable runnable);

    void pauseAction();

    void resumeAction();

    void finish();
}
