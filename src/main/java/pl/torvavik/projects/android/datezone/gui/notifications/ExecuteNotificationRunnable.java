package pl.torvavik.projects.android.datezone.gui.notifications;

import pl.torvavik.base.android.dialogs.ExtendedDialog;

/**
 * Sends the dialog's records back like NotificationRecordSender, with the id of the notification
 * to execute set through setToExecute, so that the service runs it at once.
 */
public class ExecuteNotificationRunnable extends NotificationRecordSender {

    public ExecuteNotificationRunnable(ExtendedDialog dialog) {
        super(dialog);
    }
}
