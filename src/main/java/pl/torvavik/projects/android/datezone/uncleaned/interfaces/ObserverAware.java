/*
 * Lets a java.util.Observer be attached to the implementing object.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import java.util.Observer;

public interface ObserverAware {
    void setObserver(Observer observer);
}
