/*
 * Collects the notification records held by an ExtendedDialog's NotificationsAdapter and sends
 * them in a PendingIntent built by UtilsIntent, optionally with an id to execute at once. The
 * dialog is held weakly, so run() sends nothing once the dialog is gone. setToExecute configures
 * the id before run. markAllDeleted changes the adapter as soon as it is called, not when run
 * executes.
 */
package pl.torvavik.projects.android.datezone.gui.notifications;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.os.android.adapters.lists.NotificationsAdapter;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;

public class NotificationRecordSender implements Runnable {

    // NO_ID means nothing to execute
    private int toExecute = ExtendedNotification.NO_ID;

    /**
     * Held weakly so a sender queued on a view does not keep the dialog alive; getDialogInterface
     * then returns null after collection.
     */
    private final WeakReference<DialogInterface> dialogRef;

    public NotificationRecordSender(DialogInterface dialog) {
        this.dialogRef = new WeakReference<>(dialog);
    }

    protected DialogInterface getDialogInterface() {
        return dialogRef.get();
    }

    /**
     * Sends only when the dialog is an ExtendedDialog holding a NotificationsAdapter.
     * Non-null notifications imply that, so the cast below holds.
     */
    private void sendRecordBack(DialogInterface dialog, int withToExecute) {
        ArrayList<ExtendedNotification> notifications = getNotificationListFromDialogInterface(dialog);
        if (notifications != null) {
            Bundle recordBundle = new Bundle();
            // The execute key is left out entirely for NO_ID, so the receiver finds no key rather
            // than a placeholder id.
            if (withToExecute != ExtendedNotification.NO_ID) {
                recordBundle.putInt("executeImmediatelyKey", withToExecute);
            }
            recordBundle.putParcelableArrayList("notificationsBundleKey", notifications);
            PendingIntent pendingIntent = UtilsIntent.getUpdateNotificationServicePendingIntent(((ExtendedDialog) dialog).getContext(),
                    666, recordBundle);
            try {
                // A cancelled PendingIntent is only printed; the caller gets no signal that the
                // send failed.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private NotificationsAdapter getAdapter(DialogInterface dialog) {
        NotificationsAdapter adapter = null;
        // isAssignableFrom also accepts ExtendedDialog subclasses; the null check must come first
        // because getClass() would throw on null.
        if (dialog != null && ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {
            ExtendedDialog eDialog = (ExtendedDialog) dialog;
            adapter = eDialog.getUnwrappedAdapterFromAdapterView(NotificationsAdapter.class);
        }
        return adapter;
    }

    private ArrayList<ExtendedNotification> getNotificationListFromDialogInterface(DialogInterface dialog) {
        NotificationsAdapter adapter = getAdapter(dialog);
        return getListFromAdapter(adapter);
    }

    private ArrayList<ExtendedNotification> getListFromAdapter(NotificationsAdapter adapter) {
        ArrayList<ExtendedNotification> notifications = null;
        if (adapter != null) {
            // Cast to ArrayList because putParcelableArrayList takes an ArrayList; this relies on
            // the adapter returning one.
            notifications = (ArrayList<ExtendedNotification>) adapter.getOrgAndUpdatedList();
        }
        return notifications;
    }

    @Override
    public void run() {
        DialogInterface dialogInterface = getDialogInterface();
        // A collected dialog makes run a no-op, so nothing is sent.
        if (dialogInterface != null) {
            sendRecordBack(dialogInterface, toExecute);
        }
    }

    /**
     * Marks the adapter's rows deleted immediately and returns this so the same sender can still
     * be run or posted afterwards; without an adapter it does nothing.
     */
    public Runnable markAllDeleted(final boolean notify) {
        DialogInterface dialog = getDialogInterface();
        NotificationsAdapter adapter = getAdapter(dialog);
        if (adapter != null) {
            adapter.markAllDeletedAbdNotify(notify);
        }
        return this;
    }

    /**
     * Passing NO_ID clears a previously set id; returns this for chaining.
     */
    public NotificationRecordSender setToExecute(int toExecute) {
        this.toExecute = toExecute;
        return this;
    }
}
