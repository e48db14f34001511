/*
 * Tells a listener the size of a list about to be downloaded, and asks it for a warning flag and
 * an item limit.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import pl.torvavik.projects.android.common.parsers.NavigationUrl;

public interface LargeListListener {
    void onLargeDocumentListToDownloadSize(NavigationUrl what, boolean noWarning);
    boolean warnListLarge();
    int listLimit();
}
