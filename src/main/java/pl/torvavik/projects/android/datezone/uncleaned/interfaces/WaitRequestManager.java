/*
 * Tracks wait requests by int id, with add, remove and block operations.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

public interface WaitRequestManager {
    void requestForWait(int reqId);
    void removeWaitRequest(int reqId);
    void block();
}
