/*
 * Builds the themed, non-cancelable account picker: a list of stored users plus buttons to add an
 * account, register, view known issues, open settings, read the security rules or browse without
 * logging in. Everything is wired in the constructor from the session manager, whose settings,
 * theme and user set may each be null. Missing parts fall back to no drawable and white text. Add
 * and register need both their settings component flag and the user set's permission. On success
 * they hand off to the session manager and then finish the host activity.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.IExtDrawable;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.ITheme;
import pl.torvavik.projects.android.common.activities.errors.KnownIssuesMainViewActivity;
import pl.torvavik.projects.android.datezone.adapters.UserPickupAdapter;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.OnUserPickupDialogItemClickListener;
import pl.torvavik.projects.android.datezone.uncleaned.utils.SessionDialogs;

/***
 * Dialog for showing set of choice user
 */
public class UserPickupDialog extends ExtendedDialog {

	/**
	 * Code of the owning activity, passed on by every session-manager, settings, session-dialog
	 * and pickup-list call the dialog makes.
	 */
	private final int activityRegCode;

	/*
	composed of user selection list and action buttons
	 */
	public UserPickupDialog(final Context context, final ISessionManager sessionManager, int activityRegCode) {
		super(context);
		ITheme theme;
		ISettings settings;
		final IUserSet userSet;
		RelativeLayout contentLayout;
		this.activityRegCode = activityRegCode;
		ISessionManager sm = sessionManager;
		//noinspection ConstantConditions
		settings = sm != null ? sm.getSettings() : null;
		theme = settings != null ? settings.getTheme() : null;
		// Each theme lookup falls back to null when the session manager, its settings or the theme
		// is missing, so the dialog still builds without theming.
		setToolbarExtDrawable(theme != null ? theme.getToolbarExDrawable() : null);
		//set default ext drawable
		setDefaultExtDrawable(theme != null ? theme.getPrimExDrawable() : null);
		//set background drawable
		setBackgroundExtDrawableWithApply(theme != null ? theme.getBackgroundExDrawable() : null);
		// Touch-outside and cancel are both turned off; the key listener set at the end of the
		// constructor handles the back key instead.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setProgressInd(true);
		//add custom layout
		addToContentLayout(R.layout.user_pickup_dialog_layout);
		//set title
		setTitle(R.string.dialogGetUser_Title);
		//user set
		userSet = sm != null ? sm.getUserSet() : null;
		// False when there is no user set. Add-account and registration both require it in
		// addition to their own component flag.
		final boolean newUserAllowed = userSet != null && userSet.isNewUserCreationAllowed(settings);
		contentLayout = getContentLayout();
		LinearLayout llButtons = contentLayout != null ? (LinearLayout) contentLayout.findViewById(R.id.llButtons) : null;
		// Makes the action button row visible when the layout provides it.
		if (llButtons != null) {
			llButtons.setVisibility(View.VISIBLE);
		}
		IExtDrawable exDrawable = theme != null ? theme.getPrimExDrawable() : null;
		IExtDrawable secDrawable = theme != null ? theme.getSecExDrawable() : null;
		ThinButton btAddAccount = contentLayout != null ?
				(ThinButton) contentLayout.findViewById(R.id.btAddAccount) : null;
		if (btAddAccount != null) {
			// The flag is read once, at construction, and captured by the click listener, so later
			// settings changes do not reach this button.
			final boolean isAddAccount = settings != null && settings.isComponentEnabled(1);
			btAddAccount.setBackgroundDrawable(exDrawable != null ? exDrawable.copy(context) : null);
			btAddAccount.setTextColor(exDrawable != null ? exDrawable.getBoundedColor() : Color.WHITE);
			btAddAccount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.groups_draw_32, 0, 0, 0);
			btAddAccount.setVisibility(View.VISIBLE);
			btAddAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					// On success, a new user is created with a clean-session request, registered
					// as the user to log in for this activity code, and the host activity is
					// finished. Otherwise an info dialog explains the refusal. Flag on but
					// creation refused shows the more-accounts text; flag off shows the
					// new-account text.
					if (isAddAccount && newUserAllowed) {
						ISUser userToLogin = userSet != null ? userSet.createNew(sm.getPasswordStorage()) : null;
						if(userToLogin!=null) {
							userToLogin.getSession().requestCleanSession(true);
						}
						if (sm != null) {
							sm.setToLogin(activityRegCode, userToLogin);
						}
						if (context != null) {
							if (Activity.class.isAssignableFrom(getContext().getClass())) {
								//close activity
								((Activity) context).finish();
							}
						}
					} else {
						ExtendedDialog.createThemedDialog(
								context,
								sessionManager,
								getString(R.string.add_new_account_not_allowed_title),
								getString(isAddAccount ?
										R.string.add_more_account_not_allowed_text :
										R.string.add_new_account_not_allowed_text))
								.setIcon(R.drawable.remove_draw_32)
								.setDismissButton(getString(R.string.OK))
								.show();
					}
				}
			});
		}
		//register account button
		ThinButton btOpenRegistrationActivity = contentLayout != null ?
				(ThinButton) contentLayout.findViewById(R.id.btOpenRegistrationActivity) : null;
		if (btOpenRegistrationActivity != null) {
			// Same gating as add-account, with component flag 4 instead of 1. Success starts
			// pre-registration for this activity code and finishes the host.
			final boolean isNewRegistrationAllowed = settings != null && settings.isComponentEnabled(4);
			btOpenRegistrationActivity.setBackgroundDrawable(exDrawable != null ? exDrawable.copy(context) : null);
			btOpenRegistrationActivity.setTextColor(exDrawable != null ? exDrawable.getBoundedColor() : Color.WHITE);
			btOpenRegistrationActivity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.register_draw_32, 0, 0, 0);
			btOpenRegistrationActivity.setVisibility(View.VISIBLE);
			btOpenRegistrationActivity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = v.getContext();
					if (isNewRegistrationAllowed && newUserAllowed) {
						if (sm != null) {
							sm.startPreRegistrationActivity(context, activityRegCode);
						}
						if (context != null) {
							if (Activity.class.isAssignableFrom(getContext().getClass())) {
								//close activity
								((Activity) context).finish();
							}
						}
					} else {
						ExtendedDialog.createThemedDialog(
								context,
								sm,
								getString(R.string.create_new_account_not_allowed_title),
								getString(isNewRegistrationAllowed ?
										R.string.create_more_account_not_allowed_text :
										R.string.create_new_account_not_allowed_text))
								.setIcon(R.drawable.remove_draw_32)
								.setDismissButton(getString(R.string.OK))
								.show();
					}
				}
			});
		}
		//find buttons content layout
		View rlButtonContent =
				contentLayout!=null ?
						contentLayout.findViewById(R.id.lrButtonsContent) :
						null;
		//known errors
		ThinButton btKnownIssues = rlButtonContent!=null ?
				(ThinButton) rlButtonContent.findViewById(R.id.btKnownIssues) :
				null;

		if (btKnownIssues != null) {
			// Secondary buttons take the secondary drawable as background, falling back to no
			// background and white text.
			btKnownIssues.setBackgroundDrawable(secDrawable != null ? secDrawable.copy(getContext()) : null);
			btKnownIssues.setTextColor(secDrawable != null ? secDrawable.getBoundedColor() : Color.WHITE);
			btKnownIssues.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alert_red_draw_32, 0, 0, 0);
			btKnownIssues.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//noinspection unchecked
					Intent intent = UtilsIntent.getFinishIntentWithAppCode(context, KnownIssuesMainViewActivity.class);
					// Starts the known-issues screen with an intent built by UtilsIntent; the
					// dialog itself is left open.
					getContext().startActivity(intent);
				}
			});
		}
		//find settings button
		ThinButton btSettings = rlButtonContent != null ?
				(ThinButton) rlButtonContent.findViewById(R.id.btSettings) : null;
		if (btSettings != null) {
			btSettings.setBackgroundDrawable(secDrawable != null ? secDrawable.copy(getContext()) : null);
			btSettings.setTextColor(secDrawable != null ? secDrawable.getBoundedColor() : Color.WHITE);
			btSettings.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_draw_32, 0, 0, 0);
			// Copied to a final local so the anonymous listener can capture it; null settings make
			// the button do nothing.
			final ISettings dialogSettings = settings;
			btSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogSettings != null) {
						dialogSettings.openSettings(context, activityRegCode);
					}
				}
			});
		}

		//find security button
		ThinButton btSecurity = rlButtonContent != null ?
				(ThinButton) rlButtonContent.findViewById(R.id.btSecurity) : null;
		if (btSecurity != null) {
			btSecurity.setBackgroundDrawable(secDrawable != null ? secDrawable.copy(getContext()) : null);
			// The background comes from the secondary drawable, but the text colour comes from the
			// primary one, as for the without-login button.
			btSecurity.setTextColor(exDrawable != null ? exDrawable.getBoundedColor() : Color.WHITE);
			btSecurity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shiield_green_draw_32, 0, 0, 0);
			btSecurity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the security rules address from URLS; the dialog and the activity stay
					// as they are.
					UtilsIntent.openURL(v.getContext(), URLS.Torvavik.DatezoneMobiAddresses.SECURITY_RULES_URL, false);
				}
			});
		}
		//content without login button
		ThinButton btShowContentWithoutLogin = rlButtonContent!=null ?
				(ThinButton) rlButtonContent.findViewById(R.id.btContentWithoutLogin) :
				null;
		if (btShowContentWithoutLogin != null) {
			// Component flag 210 enables the button. When the flag is off, the button is still
			// shown but disabled.
			boolean isWithoutLoginEnabled =
					settings != null &&
							settings.isComponentEnabled(210);
			btShowContentWithoutLogin.setBackgroundDrawable(secDrawable!=null? secDrawable.copy(context) :null);
			btShowContentWithoutLogin.setEnabled(isWithoutLoginEnabled);
			btShowContentWithoutLogin.setTextColor(exDrawable!=null? exDrawable.getBoundedColor():Color.WHITE);
			btShowContentWithoutLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tresci_draw_32, 0, 0, 0);
			btShowContentWithoutLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the verify activity for this activity code, then finishes the host if
					// the dialog's context is an Activity.
					sessionManager.startVerifyActivity(v.getContext(), activityRegCode);
					if (getContext() instanceof Activity) {
						((Activity) getContext()).finish();
					}
				}
			});
			btShowContentWithoutLogin.setVisibility(View.VISIBLE);
		}
		//get list view
		ListView userListView = contentLayout!=null ?
				(ListView) contentLayout.findViewById(R.id.lv_pickUser) :
				null;
		List<ISUser> userList = userSet != null ? userSet.getUserList() : null;
		if (userListView != null) {
			// With no users, the list and the force-login checkbox are both hidden, leaving only
			// the buttons.
			if (userList == null || userList.isEmpty()) {
				userListView.setVisibility(View.GONE);
				//hide box
				View forceLogInView = contentLayout!=null ?
						contentLayout.findViewById(R.id.cbForceLogIn) :
						null;
				if (forceLogInView != null) {
					forceLogInView.setVisibility(View.GONE);
				}
			} else {
				userListView.setVisibility(View.VISIBLE);
				// create user adapter
				UserPickupAdapter allUserAdapter = new UserPickupAdapter(getContext(), sessionManager, userList);
				userListView.setAdapter(allUserAdapter);
				// With two or more users, the scrollbar is kept from fading; a single user keeps
				// the default fading.
				if (userList.size() > 1) {
					userListView.setScrollbarFadingEnabled(false);
				}
				// Picks are handled through a touch listener given the session manager and
				// activity code, not through the adapter.
				userListView.setOnTouchListener(new OnUserPickupDialogItemClickListener(sm, getContext(), this.activityRegCode));
				allUserAdapter.notifyDataSetChanged();
			}
		}
		// back key events
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = true;
				// ACTION_UP of an uncanceled back key opens the session dialog and consumes the
				// key. Every other event, including the back key's ACTION_DOWN, falls through to
				// default, which passes it to the dialog's own onKeyDown and returns that result.
				switch (event.getAction()) {
					case KeyEvent.ACTION_UP:
						if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
							SessionDialogs sessionDialogs = new SessionDialogs(activityRegCode);
							sessionDialogs.showDialog(getContext(), sessionManager, true);
							break;
						}
					default:
						handled = UserPickupDialog.super.onKeyDown(keyCode, event);
				}
				return handled;
			}
		});
	}

	/**
	 * True once more than 24 * 60 * 60 * 1000 = 86,400,000 ms have passed since the install time
	 * read from settings. A difference of exactly 86,400,000 still gives false.
	 */
	private boolean isGracePerioidEnded(ISettings settings) {
		long appInstaledTransientMillis = settings.getAppInstaledTransientMillis();
		long current = System.currentTimeMillis();
		return (current - appInstaledTransientMillis) > (24 * 60 * 60 * 1000L);
	}
}
