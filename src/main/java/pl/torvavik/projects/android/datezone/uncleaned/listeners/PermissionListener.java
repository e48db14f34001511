/*
 * Rewires a warning dialog so that one of its buttons leads to granting permissions. When the
 * dialog is an ExtendedDialog, its confirm button is removed and a negative button is added in its
 * place. Clicking that button dispatches a permissions request message, chosen by the permission
 * type given at construction, to the reply handler inherited from the warning listeners. It then
 * sends the warning-dismissed reply and closes the dialog.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listeners;

import android.content.DialogInterface;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.common.listeners.WarningAdjustListener;
import pl.torvavik.projects.android.datezone.activities.handlers.MainActivityExchangeHandler;

/**
 * Nadaje akcje na przyciski dialogów
 *  nadaje informacje akcji do hosta przez handler
 */
public class PermissionListener extends WarningAdjustListener {

    /**
     * Selects which request message is dispatched: 300 gives the general permissions message and
     * 301 the dangerous-permissions message. Any other value dispatches no request, and only the
     * dismissed reply is sent.
     */
    private final int _permissionType;

    public PermissionListener(final int famRequestPermissions) {
        this._permissionType = famRequestPermissions;
    }


    @Override
    public void adjust(DialogInterface dialog) {
        // A null dialog, or a dialog of any other type, is left unchanged.
        if (dialog != null &&
        ExtendedDialog.class.isAssignableFrom(dialog.getClass())) {

            final ExtendedDialog errDialog = (ExtendedDialog) dialog;
            // The confirm button is replaced by a negative button that sends the user to grant
            // permissions.
            errDialog.removeButton(ExtendedDialog.BUTTON_CONFIRM);
            errDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    errDialog.getResources().getString(R.string.go_add_permissions),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (_permissionType) {
                                case 300:
                                    // dispatchMessage handles the message at once on the calling
                                    // thread. The warning reply that follows goes through
                                    // sendMessage and is handled later.
                                    getReplyHandler().dispatchMessage(MainActivityExchangeHandler.getMsgAskPermissions());
                                    break;
                                case 301:
                                    getReplyHandler().dispatchMessage(MainActivityExchangeHandler.getMsgAskDangerousPermissions());
                                    break;
                            }
                            sendReplyOnWarningClickToHandler();
                            dialog.dismiss();
                        }
                    });
        }
    }
}
