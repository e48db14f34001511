/*
 * Handles clicks on the login and remind-password buttons. It locks the form, copies the typed
 * login, password, remind email and checkbox choices onto the user supplied by the LoginEventer,
 * and picks a login mode. It then hands a new ILoginRunnable, built by the eventer, to the app
 * pool executor. The eventer supplies the user, settings and runnable factory; the listener keeps
 * no other state.
 */
package pl.torvavik.projects.android.datezone.gui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;

public class LoginClickListener
		implements View.OnClickListener {

	public static final int NO_CODE = -1;

	private final LoginEventer loginEventer;

	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	protected ILoginRunnable getLoginRunnable(ISUser userToAuth, ISettings settings)
			throws InstantiationException {
		// The eventer passes itself as the callback host to its own runnable factory.
		// InstantiationException propagates to the caller.
		return loginEventer.getNewLoginRunnable(loginEventer, userToAuth, settings);
	}

	public LoginClickListener(LoginEventer loginEventer) {
		this.loginEventer = loginEventer;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v) {
		loginEventer.beforeOnClickExecuted(v);

		boolean isLoggedIn = false, isPasswordMatch, isRemainder = false;

		View rootView = v.getRootView();

		// Remember-me is optional in the layout and is null-checked. The other views are cast and
		// used without checks, so the layout must contain them.
		CheckBox _cbRememberMe = (CheckBox) rootView.findViewById(R.id.cbRememberMe);

		if (_cbRememberMe != null) {
			_cbRememberMe.setEnabled(false);
		}

		EditText _login = (EditText) rootView.findViewById(R.id.etLogin);
		// The inputs and the login button are disabled before any work starts; nothing in this
		// method turns them back on.
		_login.setEnabled(false);
		EditText _password = (EditText) rootView.findViewById(R.id.etPassword);
		_password.setEnabled(false);
		EditText _etRemindPassword = (EditText) rootView.findViewById(R.id.etRemindPassword);
		ThinButton _btRemindPassword = (ThinButton) rootView.findViewById(R.id.btRemindPassword);

		ThinButton _btLogin = (ThinButton) rootView.findViewById(R.id.btLogin);
		_btLogin.setEnabled(false);

		ISUser userToAuth = loginEventer.getUserToAuth();

		isRemainder = v.getId()==R.id.btRemindPassword;

		// First remind click while the email field is hidden: the password field is hidden. A
		// saved email that is null, empty or lacks the at-sign makes the email field visible and
		// returns, so the user must type an email and click again. A usable saved email is
		// prefilled, and the click goes straight on to a reset request.
		if (_etRemindPassword.getVisibility() == View.GONE && isRemainder) {
			_password.setVisibility(View.GONE);
			String savedEmail = userToAuth.getBaseData().getEmail();
			if (savedEmail == null || savedEmail.isEmpty() || !savedEmail.contains(AsciiStrings.STRING_AT)) {
				_etRemindPassword.setVisibility(View.VISIBLE);
				_btLogin.setEnabled(false);
				return;
			} else {
				_etRemindPassword.setText(savedEmail);
			}
		}

		String password = _password.getText().toString();
		// A match needs a non-empty typed password equal to the stored one. For example, an empty
		// field gives false even when the stored password is also empty.
		isPasswordMatch = !(password.isEmpty()) && password.equals(userToAuth.getBaseData().getPassword());
		// Counts as logged in only if the session already is and the password matches; otherwise
		// the web part gets login mode 1.
		isLoggedIn = userToAuth.getSession().isLoggedIn() && isPasswordMatch;

		CheckBox cbEnableFA = (CheckBox) rootView.findViewById(R.id.cbEnableFA);

		if (isLoggedIn) {
			userToAuth.getSession().setLoggedIn(true);
		} else {
			userToAuth.getUserWebPart().setLoginMode(1);
		}

		boolean isNew = userToAuth.getBaseData().isNew();

		/*
			Reset cookies if new...
		 */
		if (isNew) {
			// For a new user, the stored cookies are cleared and the login name is taken, trimmed,
			// from the field.
			userToAuth.getUserWebPart().setUserCookies(null);

			String l = _login.getText().toString().trim();
			userToAuth.getBaseData().setUserLogin(l);
		}

		if (isRemainder) {
			// Remind mode 3 overwrites the mode 1 set above, so this branch must come after it.
			// The trimmed email field becomes the user's email, and the remind controls are
			// disabled.
			userToAuth.getUserWebPart().setLoginMode(3);
			String email = _etRemindPassword.getText().toString().trim();
			userToAuth.getBaseData().setUserEmail(email);
			_btRemindPassword.setEnabled(false);
			_etRemindPassword.setEnabled(false);
		} else {
			boolean isFingerPrintEnabled = cbEnableFA != null && cbEnableFA.isChecked();
			userToAuth.getBaseData().setFingerprintAccessEnabled(isFingerPrintEnabled);
			// Auto-login follows either checkbox: fingerprint unchecked with remember-me checked
			// still gives true. The typed password is stored whether or not it matched.
			boolean autoLog = isFingerPrintEnabled || _cbRememberMe!=null && _cbRememberMe.isChecked();
			userToAuth.getBaseData().setUserAutoLog(autoLog);
			userToAuth.getBaseData().setUserPassword(password);
		}

		ISettings settings = loginEventer.getSettings();
		executeLoginFutureNotThrow(userToAuth, settings);
	}

	private void executeLoginFutureNotThrow(ISUser userToAuth, ISettings settings) {
		try {
			// Wraps executeLoginFuture so that an InstantiationException is printed instead of
			// thrown from the click handler.
			executeLoginFuture(userToAuth, settings);
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public void executeLoginFuture(ISUser userToAuth, ISettings settings)
			throws InstantiationException {
		ILoginRunnable loginRunnable = getLoginRunnable(userToAuth, settings);
				// Hands the task to the executor that PoolApp returns for the settings' context.
				PoolApp.pEx(settings.getContext()).execute(loginRunnable);
	}

	@SuppressWarnings("ConstantConditions")
	public void initializeDelegates() throws IllegalStateException {
        ISUser userToAuth = null;
		if(null != loginEventer) {
			userToAuth = loginEventer.getUserToAuth();
		}
        try {
            ILoginRunnable runnable = getLoginRunnable(userToAuth,
                    null != loginEventer ? loginEventer.getSettings() : null);
            boolean force = false;
            if(null != runnable) {
                runnable.initializeWebPartsDelegate(userToAuth, force);
            }
        } catch (InstantiationException e) {
			e.printStackTrace();
        }
    }


}
