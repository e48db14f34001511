/*
 * Sends the error-click reply to the handler, then dismisses the dialog, for any button clicked.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;

public class DismissErrorListener extends WarningErrorListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        sendReplyOnErrorClickToHandler();
        dialog.dismiss();
    }
}
