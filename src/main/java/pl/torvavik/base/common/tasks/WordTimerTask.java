package pl.torvavik.base.common.tasks;

import java.util.TimerTask;

/**
 * Base of a repeated timer task: each run calls doTaskWord(); an exception from it is printed and
 * the task stays scheduled, so one failed run does not cancel the timer's other tasks (a Timer
 * whose thread dies from an exception cancels them all).
 */
public abstract class WordTimerTask extends TimerTask {

    @Override
    public void run() {
        try {
            doTaskWord();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * the work of one run; cancel() stops the next runs
     */
    protected abstract void doTaskWord();
}
