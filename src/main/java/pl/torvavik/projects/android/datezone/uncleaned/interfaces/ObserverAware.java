package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

/**
 * Lets an Observer be attached to the implementer through setObserver.
 */
public interface ObserverAware {
    void setObserver(Observer observer);
}
