/*
 * Shows a themed dialog listing notifications passed in the intent extras under
 * "notificationsBundleKey". The dialog is created once, shown on each resume and dismissed on
 * pause, and dismissing it finishes the activity. The intent action decides whether the dialog is
 * built with its list and buttons or new records are appended to the list already showing. If
 * appending is impossible, the adapter's current records are sent back through
 * NotificationRecordSender and the activity finishes. Both the close button and that fallback path
 * use NotificationRecordSender to return the records.
 */
package pl.torvavik.projects.android.datezone.gui.notifications;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.android.adapters.lists.NotificationsAdapter;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotification;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.NotificationSettingsPreferenceFragment;

public class NotificationsActivity extends MainViewActivity {

    public static final int NOTIFICATIONS_REQUEST_CODE = 12123;

    /**
     * Null until onGuardCreateSuccess runs and stays null if the activity was already finishing
     * then.
     */
    private ExtendedDialog dialog = null;

    public ExtendedDialog getDialog() {
        return dialog;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // The null check keeps a second dialog from being created if the create hook runs again on
        // the same instance.
        if (!isFinishing() && dialog == null) {
            dialog = ExtendedDialog
                    .createThemedDialog(this, "Lista powiadomień:" , null)
                    .setNewOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog by any route ends the activity, unless it is
                            // already finishing.
                            if (!NotificationsActivity.this.isFinishing()) {
                                NotificationsActivity.this.finish();
                            }
                        }
                    });
        }

    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        if (!isFinishing()) {
            final ExtendedDialog dialog = getDialog();
            // Shown before the action is handled, since update() only touches a dialog that
            // reports isShowing().
            ExtendedDialog.showDialog(dialog);
            final String action = getIntent().getAction();
            ArrayList<Parcelable> notifications = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                notifications = bundle.getParcelableArrayList("notificationsBundleKey");
            }
            // A null action becomes "" and falls to default; for example, an intent with no action
            // is handled like "showActivityRecordAction".
            switch (action != null ? action : "") {
                case "updateActivityRecordAction":
                    update(dialog, notifications);
                    break;
                // default is placed just above the show case so unknown actions also fall through
                // to setupDialog.
                default:
                case "showActivityRecordAction":
                    setupDialog(dialog, notifications);
            }
        }
    }

    private void update(ExtendedDialog dialog, ArrayList<Parcelable> notifications) {
        boolean updateAdapter = false;
        // try to update adapter from parcelable list
        if (dialog != null && dialog.isShowing()) {
            Adapter adapter = dialog.getUnwrappedAdapterFromAdapterView();
            // The assignment records whether appending succeeded, which decides the send-back path
            // below.
            if (updateAdapter = updateAdapter(adapter, notifications)) {
                dialog.setMessage(null);
                // Button 22 is the one setupDialog labels as clear; clearing hides it, so newly
                // arrived records make it visible again.
                dialog.getButton(22).setVisibility(View.VISIBLE);
            }
        }
        // Reached when the dialog is not showing, has no NotificationsAdapter, or no records came
        // in. The sender then sends nothing if no adapter exists, but the activity still finishes.
        if (!updateAdapter) {
            // send the adapter's records back
            NotificationRecordSender notificationSender = new NotificationRecordSender(dialog);
            // not update success - finish
            notificationSender.run();
            finish();
        }
    }

    private void setupDialog(final ExtendedDialog dialog, List<Parcelable> notificationsParcelable) {
        if (dialog != null) {
            dialog.reorderButtonPanelRow(true);
            final String noNotificationsYet = dialog.getResources().getString(R.string.no_notifications_yet);
            // Without a records list only the empty message and close button are set up; the list,
            // clear and settings buttons are skipped.
            if (notificationsParcelable != null) {
                AdapterView adapterView = dialog.getAdapterView();
                // The list view is created on the first setup and reused on later resumes.
                if (adapterView == null) {
                    adapterView = new ListView(this);
                    dialog.addAdapterView(adapterView);
                }
                Adapter adapter = dialog.getUnwrappedAdapterFromAdapterView();
                // The first setup builds the adapter from a copy of the records. Later resumes
                // find the adapter already set and append to it instead.
                if (adapter == null) {
                    List<ExtendedNotification> records = ExtendedNotification.getAsList(notificationsParcelable);
                    adapter = new NotificationsAdapter(this, new ArrayList<>(records), getSessionManager());
                    adapterView.setAdapter(adapter);
                } else {
                    updateAdapter(adapter, notificationsParcelable);
                }
                final ThinButton clr_button = dialog.getButton(22);
                clr_button.setVisibility(View.VISIBLE);
                dialog.setButton(clr_button, dialog.getResources().getString(R.string.clear_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final ExtendedDialog ed = (ExtendedDialog) dialog;
                        // Clearing shows the empty message, hides this button and marks every row
                        // deleted. Nothing is sent here; the close button sends the records.
                        ed.setMessage(noNotificationsYet);
                        ed.getButton(which).setVisibility(View.GONE);
                        new NotificationRecordSender(dialog)
                                .markAllDeleted(true);

                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        R.string.settings_tittle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Failures opening settings are only logged as warnings,
                                    // leaving the dialog open.
                                    getSettings().openPreferenceActivityFragment(getActivity(),
                                            getSettings().getPreferenceActivityClassName(1),
                                            NotificationSettingsPreferenceFragment.class, null, getActivityRegisteredCode());
                                } catch (Exception e) {
                                    getLogger().warn(e.getMessage());
                                }
                            }
                        });
            }
            // An empty list also gets the message even though the adapter and buttons were set up
            // above.
            if (notificationsParcelable == null || notificationsParcelable.isEmpty()) {
                dialog.setMessage(noNotificationsYet);
            }
            final ThinButton closeButton = dialog.getButton(23);
            dialog.setButton(closeButton, dialog.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Posted so the records are sent on a later pass of the UI loop, after this
                    // handler has dismissed the dialog; run reads the adapter through the dialog
                    // reference at that time.
                    closeButton.post(new NotificationRecordSender(dialog));
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns true only for non-null records and a NotificationsAdapter, including
     * subclasses. Records are added, never replaced.
     */
    private boolean updateAdapter(Adapter adapter, List<Parcelable> notificationsParcelable) {
        boolean updated = false;
        if (notificationsParcelable != null) {
            // A null adapter or one of another type returns false, which sends update() down the
            // send-back-and-finish path.
            if (adapter != null && NotificationsAdapter.class.isAssignableFrom(adapter.getClass())) {
                NotificationsAdapter eAdapter = (NotificationsAdapter) adapter;
                List<ExtendedNotification> records = ExtendedNotification.getAsList(notificationsParcelable);
                eAdapter.addAll(records);
                updated = true;
            }
        }
        return updated;
    }


    @Override
    protected void onGuardPauseSuccess() {
        super.onGuardPauseSuccess();
        // The dialog is not kept open while paused; onGuardResumeSuccess shows the same instance
        // again.
        ExtendedDialog.dismissDialog(dialog);
    }

}
