/*
 * Dismisses the dialog on any button, whichever button was pressed.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
