/*
 * Closes a warning dialog on any button, after first sending the warning-dismissed reply with the
 * current warning id.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;

/**
 * Obsługa akcji dla dialogów ostrzegawczych
 */
public class WarningListener extends WarningErrorListener {

    public WarningListener() {
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        sendReplyOnWarningClickToHandler();
        dialog.dismiss();
    }

}
