package pl.torvavik.base.common.tasks;

import java.util.TimerTask;

/**
 * Represents base for simple task, not interruptable by other threads and in
 * timerTasks!!!
 */
public abstract class SimpleTask extends TimerTask {

    protected volatile boolean done = false;

    public boolean isDone() {
        return done;
    }

    @Override
    public void run() {
        done = false;
        // With no finally block, done stays false if this throws.
        doTaskWord();
        done = true;
    }

    /**
     * task leads to implement this
     */
    protected abstract void doTaskWord();
}
