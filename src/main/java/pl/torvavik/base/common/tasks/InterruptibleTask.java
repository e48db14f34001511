package pl.torvavik.base.common.tasks;

import java.util.TimerTask;

/**
 * Represents interruptible conunting task - supports timeout interrupts
 * and interruptor controlling from other threads!
 */
public abstract class InterruptibleTask extends TimerTask {

    /** task thread */
    private volatile Thread _taskThread;

    /**flag indicatin task is done */
    protected volatile boolean _isDone = false;

    /**
     * Checks if task is done
     * @return true if done
     */
    public boolean isDone() { return _isDone; }

    /**
     * Set task done flag
     * @param taskDone do set
     */
    protected void setTaskDone(boolean taskDone) {
        this._isDone = taskDone;
    }

    /**
     * Send interrupt to counting thread
     */
    public void interruptTask() {
        // The thread is recorded only when run() starts, so before that the field is null.
        Thread taskThread = _taskThread;
        if (taskThread != null) {
            taskThread.interrupt();
        }
    }

    /**
     * Real task implementation
     * @throws InterruptedException
     */
    private final void doTaskInternal() throws InterruptedException {
        setTaskDone(false);
        doTaskWord();
    }

    @Override
    public void run() {
        // Stores whichever thread runs the task, such as the Timer thread, so interruptTask can
        // reach it from another thread.
        _taskThread = Thread.currentThread();
            try {
                doTaskInternal();
            } catch (InterruptedException e) {
                // Re-sets the interrupt flag that the catch cleared, so code further up the thread
                // can still see it.
                Thread.currentThread().interrupt();
            } finally {
                // In finally, the task is marked done even when it ends by exception or interrupt.
                _isDone = true;
            }

    }

    /**
     * Task has to implement this member
     *
     */
    protected abstract void doTaskWord();

}
