/*
 * Builds and shows confirmation dialogs for exiting the app or logging out. showDialog keeps the
 * shown dialog in a field and creates no new one while it is still visible. Each dialog's yes
 * button uses SessionDialogClickListener, which finds the activity behind the context and, when
 * its Application is a SessionUserStateApp, asks it to close or to log out; cancel only dismisses.
 * The static warnAboutOperationsInProgress shows a separate notice through DialogUtils.
 */
package pl.torvavik.projects.android.datezone.uncleaned.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import pl.torvavik.base.android.applications.specialized.SessionUserStateApp;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.managers.sessions.ISessionManager;

public class SessionDialogs {

    private final int activityRegCode;
    /**
     * The last dialog created by showDialog, kept so a second call can see whether it is still
     * showing.
     */
    private ExtendedDialog dialog;
    /**
     * Shared cancel action for both dialogs: it dismisses without telling the application
     * anything.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Throws even when reached by reflection, so every instance is made through the public
     * constructor.
     */
    private SessionDialogs() {
        throw new UnsupportedOperationException("Cant use this dialog constructor!");
    }

    public SessionDialogs(int activityRegCode) {
        this.activityRegCode =  activityRegCode;
    }

    public static void warnAboutOperationsInProgress(Context context) {
        // Only an Activity context shows the notice; null or any other context is ignored without
        // error.
        if(context != null && Activity.class.isAssignableFrom(context.getClass())) {
            Activity activity = (Activity) context;
            Resources res = activity.getResources();
            new DialogUtils().showDialogFragment(context,
                                    "exit_fragment_tag",
                                    res.getString(R.string.cant_log_out_pleas_wait),
                                    res.getString(R.string.OK)
                                    );
        }

    }

    private ExtendedDialog createLogOutDialog(Context context, final ISessionManager sessionManager) {
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, sessionManager);

        Resources resources = context.getResources();
        dialog.setTitle(resources.getString(R.string.logout_ask));
        String yesText = resources.getString(R.string.yes);
        String cancelText = resources.getString(R.string.cancel_text);
        // With a default user set, logout is offered as exit instead: the message is an inline
        // text rather than a string resource, and yes is built with isExit true.
        String message = sessionManager.isDefaultUserSet() ? "Z uwagi na ustawienie domyślnego użytkownika w opcjach programu wylogowanie jest niemożliwe. Czy zamiast tego chcesz wyjść?" : resources.getString(R.string.wanna_log_out);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        yesText,
                    sessionManager.isDefaultUserSet() ?
                            new SessionDialogClickListener(context, sessionManager, true):
                            new SessionDialogClickListener(context, sessionManager, false)
                        );


        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, dismissListener);

        return dialog;
    }

    private ExtendedDialog createExitDialog(Context context, final ISessionManager sessionManager) {
        ExtendedDialog dialog = ExtendedDialog.createThemedDialog(context, sessionManager);
        Resources resources = context.getResources();
        dialog.setTitle(resources.getString(R.string.exit_text));
        String message = resources.getString(R.string.really_want_to_exit);
        dialog.setMessage(message);
        // Yes here always means exit, so the listener calls onAppAttemptClose.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            resources.getString(R.string.yes),

                                new SessionDialogClickListener(context, sessionManager, true)
        );


        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel_text),
                                    dismissListener);
        return dialog;
    }

    public boolean showDialog(Context context, final ISessionManager sessionManager, boolean isExit) {
        boolean result = false;
        // A still-visible dialog is left as it is and false is returned; a dismissed or
        // never-created one is replaced by a new dialog of the kind isExit picks, and true is
        // returned.
        boolean dontCreate = dialog != null && dialog.isShowing();
        if(dontCreate) {

        } else {
            dialog = isExit ? createExitDialog(context, sessionManager) : createLogOutDialog(context, sessionManager);
            dialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Returns true only when a visible dialog was actually dismissed.
     */
    private boolean dismissDialog() {
        boolean result = false;
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            result = true;
        }
        return result;
    }


    private class SessionDialogClickListener implements  DialogInterface.OnClickListener{

        private final Context context;
        /**
         * Chooses onAppAttemptClose when true and onAppAttemptLogOut when false.
         */
        private final boolean isExit;

        public SessionDialogClickListener(Context context,ISessionManager sessionManager, boolean isExit) {
            this.context = context;
            this.isExit = isExit;
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
            // The activity is resolved at click time, and the dialog is dismissed afterwards
            // whether or not the application was notified.
            Activity activity = UtilsActivities.getActivityOnContext(context);
            if(activity != null) {
                Application applicationOnActivity = activity.getApplication();
                if(applicationOnActivity != null && SessionUserStateApp.class.isAssignableFrom(applicationOnActivity.getClass())) {
                    SessionUserStateApp app = (SessionUserStateApp) applicationOnActivity;
                    if(isExit)
                        app.onAppAttemptClose(activity);
                    else
                        app.onAppAttemptLogOut(activity);
                }
            }
            dialog.dismiss();
        }
    }
}
