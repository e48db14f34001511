package pl.torvavik.monitoring;

/**
 * A delivery attempt of a message, run (and rescheduled) on the session's delivery thread.
 */
public interface IExMessageRunnable extends Runnable {
}
