/*
 * Lets a fragment receive a loaded Cursor, give its loader id, and explain an empty list.
 */
package pl.torvavik.projects.android.datezone.uncleaned.interfaces;

import android.database.Cursor;

public interface FragmentDataListener {
    void showMessageWhyNoList();
    void updateWithCursor(Cursor cursor);
    String getMessageNoDataReason();
    int getFragmentLoaderId();
}
