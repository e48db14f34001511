/*
 * Login screen that runs without a session guard and shows the user pickup dialog while it is in
 * the foreground. The dialog is built lazily on resume and shown if it is not already showing. On
 * pause it is dismissed and dropped, so each resume builds a fresh one. Pressing back sends the
 * task to the background instead of closing the screen.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;

public class LoginActivity extends MainViewActivity {

	private UserPickupDialog userListDialog;

	@Override
	protected boolean isSessionGuarded() {
		// Returning false marks this screen as not guarded by a session.
		return false;
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		/**
		 * unset (default) bg
		 */
		setDefaultBg(false);
	}

	private void createUserDialogList(Context context, ISessionManager sm, int activityRegCode) {
		if (userListDialog == null) {
			userListDialog = new UserPickupDialog(context, sm, activityRegCode);
		}
	}

	private void showUserDialogList() {
		// Precondition: createUserDialogList must run first, because this uses the field without a
		// null check. The screen event is sent only when the dialog was not already showing.
		if (!userListDialog.isShowing()) {
			userListDialog.show();
			getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.LOGIN_ACTIVITY);
		}
	}

	@SuppressWarnings("UnusedReturnValue")
	private boolean dismissUserDialogList() {
		// Returns true only when a showing dialog was dismissed. Any exception thrown by dismiss
		// yields false.
		try {
			if (userListDialog != null && userListDialog.isShowing()) {
				userListDialog.dismiss();
				return true;
			}
		} catch (IllegalArgumentException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block clears the field on every path, so the next resume's
			// createUserDialogList builds a new dialog instead of reusing a dismissed one.
			userListDialog = null;
		}
		return false;
	}

	@Override
	protected void onGuardResumeSuccess() {
		super.onGuardResumeSuccess();
		createUserDialogList(this, getSessionManager(), getActivityRegisteredCode());
		showUserDialogList();
	}

	@Override
	protected void onGuardPauseSuccess() {
		super.onGuardPauseSuccess();
		dismissUserDialogList();
	}

	@Override
	protected boolean onGuardBackPressedSuccess() {
		// Moves the whole task to the background and reports the press as handled, so back never
		// finishes this activity.
		moveTaskToBack(true);
		return true;
	}

	@Override
	protected boolean onGuardBackPressedFailed() {
		return super.onGuardBackPressedFailed();
	}

	@Override
	protected void onGuardNewIntentSuccess(Intent intent) {
		super.onGuardNewIntentSuccess(intent);
	}

}
