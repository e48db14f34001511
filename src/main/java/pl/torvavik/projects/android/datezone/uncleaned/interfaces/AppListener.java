package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

/**
 * Common root of the listeners that the application object calls on its own state changes
 * (start, restart, close, log-out). It marks such a listener; the events are in the subtypes.
 */
public interface AppListener {
}
