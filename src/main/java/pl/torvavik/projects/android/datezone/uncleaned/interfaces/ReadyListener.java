/*
 * Single callback, Ready, with no arguments and no result.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface ReadyListener {
    void Ready();
}
