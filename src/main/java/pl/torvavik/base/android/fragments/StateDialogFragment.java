/*
 * Shows an alert dialog that cannot be cancelled and whose single button runs an action chosen
 * through the arguments: a back press, finishing the Activity, or a logout through a session
 * manager. onAttach must run before onCreateDialog, because the builder and the default button
 * text both read the stored Activity context. The arguments bundle carries a required message, an
 * optional button text, the action key and a registration code stored under FinishableActivity's
 * key. Both show overloads first reject DEFAULT_TAG by throwing, then log and swallow any
 * exception from the framework's show.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;

public class StateDialogFragment extends DialogFragment {

    /**
     * Reserved tag: passing it to either show overload throws, so each caller must supply its own
     * tag.
     */
    public static final String DEFAULT_TAG = "defaultDialogFragmentTag";

    public static String ARGUMENTS_KEY = "profile_not_ready_dialog_fragment_arguments";

    public static String ACTION_KEY = "actionDialog";
    public static String MESSAGE_KEY = "message_text_arg";
    public static String BUTTON_TEXT_KEY = "message_button_text_arg";

    /**
     * Set in onAttach and read by onCreateDialog, createDialog and the button handler, so it is
     * null until the fragment is attached.
     */
    Context context;
    String buttonText;
    /**
     * Action string read from the arguments in onCreateDialog; a null value falls back to
     * NONE_ACTION in the button handler, which then does nothing.
     */
    @DialogAction
    private String dialogAction;
    private boolean dialogDismissed;

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = this.getArguments();
        // Missing arguments fail at once with a NullPointerException, because the message and the
        // action both come from this bundle.
        if (args != null) {
            dialogAction = args.getString(ACTION_KEY);
        } else {
            throw new NullPointerException("Dialog null pointer exception: Arguments not sets");
        }

        final String message = args.getString(MESSAGE_KEY);
        // Defaults to -1 when the caller set no registration code; it is only passed on to
        // tryLogoutCurrentUser.
        final int regCode = args.getInt(FinishableActivity.FRAGMENT_REG_CODE_KEY, -1);
        final String btnText = args.getString(BUTTON_TEXT_KEY);

        if (message != null) {

            if (btnText != null) {
                buttonText = btnText;
            } else {
                // Without a caller-supplied label, the button shows the OK string from the
                // resources of the attached context.
                buttonText = context.getResources().getString(R.string.OK);
            }
        } else {
            throw new NullPointerException("Dialog null pointer exception: Argument - message not set!");
        }

        return createDialog(message, regCode);
    }

    private Dialog createDialog(String message, final int regCode) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

                // Only an Activity context can run the actions; for any other context the click
                // just dismisses the dialog.
                if (Activity.class.isAssignableFrom(context.getClass())) {
                    try {

                        Activity ctx = ((Activity) context);
                        // A MainViewActivity supplies its own session manager; any other Activity
                        // uses SM.getDefault().
                        ISessionManager manager =
                                MainViewActivity.class.isAssignableFrom(ctx.getClass())
                                        ? ((MainViewActivity) ctx).getSessionManager()
                                        : SM.getDefault();
                        switch (dialogAction != null ? dialogAction : DialogAction.NONE_ACTION) {
                            case DialogAction.BACK_PRESSED_ACTION:
                                ctx.onBackPressed();
                                break;
                            case DialogAction.FINISH_ACTION:
                                ctx.finish();
                                break;
                            case DialogAction.LOG_OUT_ACTION:
                                // Log out and re-log-in call the same method and differ only in
                                // the final boolean argument.
                                manager.tryLogoutCurrentUser(manager.getSettings(),
                                        regCode, false);
                                break;
                            case DialogAction.RELOG_IN_ACTION:
                                manager.tryLogoutCurrentUser(manager.getSettings(),
                                        regCode, true);
                                break;
                            default:
                        }
                    } catch (IllegalStateException ise) {
                        getLogger().warn("Unable to proceed DialogState logout as: {}", ise.getMessage());
                    }
                }
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        // Together with setCancelable(false), this blocks outside touches and back-press cancel,
        // so the button is the only way to close the dialog.
        alert.setCanceledOnTouchOutside(false);
        setCancelable(false);

        return alert;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Stays -1 when the framework show throws; otherwise it holds the value returned by
        // super.show.
        int result = -1;
        // isValidTag runs outside the try, so the DEFAULT_TAG RuntimeException reaches the caller
        // instead of being logged.
        if (isValidTag(tag)) {
            try {
                result = super.show(transaction, tag);
            } catch (Exception x) {
                getLogger().error(x.getMessage());
            }
        }
        return result;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already added, so repeated calls do not
        // add a second dialog under the same tag.
        Fragment f = manager.findFragmentByTag(tag);

        boolean isAdded = (f != null && f.isAdded());
        if (!isAdded) {
            if (isValidTag(tag)) {
                try {
                    super.show(manager, tag);
                } catch (Exception x) {
                    getLogger().error(x.getMessage());
                }
            }
        }
    }
    /**
     * Throws for DEFAULT_TAG and otherwise returns true, so callers never receive false; a null
     * tag throws a NullPointerException from equals.
     */
    private static boolean checkForGivenTag(String tag) {
        if (tag.equals(DEFAULT_TAG)) {
            String msg = "Given TAG could be default Activity should implement own TAG!!!";
            getLogger().debug(msg);
            throw new RuntimeException(msg);
        }
        return true;
    }
    public static boolean isValidTag(String tag) {
        return checkForGivenTag(tag);
    }

    /**
     * package dialog actions
     */
    public @interface DialogAction {
        /**
         * Values stored under ACTION_KEY; the switch in createDialog handles every value except
         * NONE_ACTION, which falls to the empty default.
         */
        String NONE_ACTION = "none";
        String LOG_OUT_ACTION = "should_log_out";
        String RELOG_IN_ACTION = "should_relog_in";
        String BACK_PRESSED_ACTION = "should_backPressed_be_involved";
        String FINISH_ACTION = "should_finish_be_involved";
    }
}
