package pl.torvavik.projects.android.datezone.gui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.lang.reflect.Constructor;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.ThinButton;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.ActivityViewHost;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.users.session.WebAccountSession;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.activities.MainViewActivity;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;

/**
 * Authorizes the session's current user on the web. The session manager starts it with login
 * mode 1 (log in with the form) or 2 (check the stored session cookies). Mode 2, and mode 1 for a
 * stored user with auto login and a saved password, run the login at once; otherwise the form is
 * shown and LoginClickListener runs it. The login runnable calls back onLoggedIn on the UI thread:
 * an authorized user is handed to the session manager and the screen closes, any other outcome
 * shows the web's message and leaves the form for another try in mode 1.
 */
public class AuthOnWebActivity extends MainViewActivity implements LoginEventer<ISUser> {

	/**
	 * Message sender code LoginRunnableBase posts its messages under.
	 */
	private static final int LOGIN_SENDER_CODE = 1;

	private static final String AUTO_LOGIN_TRIED_KEY = "auto_login_tried_key";

	private LoginClickListener loginClickListener;

	/**
	 * Set once the automatic login ran, so a resume or a recreation does not repeat it.
	 */
	private boolean autoLoginTried;

	private boolean loginRunning;

	@Override
	protected boolean isSessionGuarded() {
		// The session is not valid yet while this screen is shown, as on LoginActivity.
		return false;
	}

	@Override
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		super.onGuardCreateSuccess(savedInstanceState);
		if (savedInstanceState != null) {
			autoLoginTried = savedInstanceState.getBoolean(AUTO_LOGIN_TRIED_KEY, false);
		}
		getEventsInterface(this).sendScreen(EventsInterfaces.ActivityNames.AUTH_ON_WEB_ACTIVITY);
		MainView mainView = new MainView(this, R.layout.auth_on_web_layout);
		mainView.setToolbarExDrawable(peekSettings());
		mainView.setProgressIndeterminateDrawable(peekSettings());
		setContentView(mainView);
		setTitle(R.string.auth_on_web_title, peekSettings());
		loginClickListener = new LoginClickListener(this);
		bindForm(getUserToAuth());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(AUTO_LOGIN_TRIED_KEY, autoLoginTried);
	}

	/**
	 * Fills the form from the user. A stored user keeps its login; only a new user types one.
	 */
	private void bindForm(ISUser user) {
		View root = getRootView();
		EditText etLogin = (EditText) root.findViewById(R.id.etLogin);
		EditText etPassword = (EditText) root.findViewById(R.id.etPassword);
		EditText etRemindPassword = (EditText) root.findViewById(R.id.etRemindPassword);
		CheckBox cbRememberMe = (CheckBox) root.findViewById(R.id.cbRememberMe);
		CheckBox cbEnableFA = (CheckBox) root.findViewById(R.id.cbEnableFA);
		ThinButton btLogin = (ThinButton) root.findViewById(R.id.btLogin);
		ThinButton btRemindPassword = (ThinButton) root.findViewById(R.id.btRemindPassword);
		boolean isNew = user == null || user.getBaseData().isNew();
		if (etLogin != null) {
			etLogin.setText(isNew ? null : user.getBaseData().getLogin());
			etLogin.setEnabled(isNew);
		}
		if (etPassword != null) {
			etPassword.setText(null);
			etPassword.setVisibility(View.VISIBLE);
		}
		if (etRemindPassword != null) {
			// LoginClickListener shows it on the first remind click when no e-mail is saved.
			etRemindPassword.setVisibility(View.GONE);
		}
		if (cbRememberMe != null) {
			cbRememberMe.setChecked(!isNew && user.getBaseData().isAutoLoginEnabled());
		}
		if (cbEnableFA != null) {
			cbEnableFA.setChecked(!isNew && user.getBaseData().isFingerprintAccessEnabled());
		}
		if (btLogin != null) {
			btLogin.setOnClickListener(loginClickListener);
		}
		if (btRemindPassword != null) {
			btRemindPassword.setOnClickListener(loginClickListener);
		}
		setFormEnabled(root, true);
	}

	/**
	 * Unlocks (or locks) the form that LoginClickListener locked for the attempt.
	 */
	private void setFormEnabled(View root, boolean enabled) {
		int[] ids = {R.id.etPassword, R.id.etRemindPassword, R.id.cbRememberMe, R.id.cbEnableFA,
				R.id.btLogin, R.id.btRemindPassword};
		for (int id : ids) {
			View v = root.findViewById(id);
			if (v != null) {
				v.setEnabled(enabled);
			}
		}
		View etLogin = root.findViewById(R.id.etLogin);
		if (etLogin != null) {
			ISUser user = getUserToAuth();
			etLogin.setEnabled(enabled && (user == null || user.getBaseData().isNew()));
		}
	}

	@Override
	protected void onGuardResumeSuccess() {
		super.onGuardResumeSuccess();
		if (!autoLoginTried && !loginRunning) {
			autoLoginTried = true;
			ISUser user = getUserToAuth();
			if (user != null && isAutoLoginFor(user)) {
				try {
					loginClickListener.executeLoginFuture(user, getSettings());
				} catch (InstantiationException e) {
					getLogger().warn("{}: automatic login not started: {}", "AuthOnWebActivity", e.getMessage());
				}
			}
		}
	}

	/**
	 * Mode 2 only checks the stored session. Mode 1 runs by itself only for a stored user that
	 * chose auto login and has a saved password.
	 */
	private boolean isAutoLoginFor(ISUser user) {
		WebAccountSession webPart = user.getUserWebPart();
		int mode = webPart != null ? webPart.getLoginMode() : -1;
		if (mode == 2) {
			return true;
		}
		String password = user.getBaseData().getPassword();
		return mode == 1 && !user.getBaseData().isNew()
				&& user.getBaseData().isAutoLoginEnabled()
				&& password != null && !password.isEmpty();
	}

	@Override
	protected boolean onGuardBackPressedSuccess() {
		// As on LoginActivity, back sends the task to the background instead of finishing the
		// authorization.
		moveTaskToBack(true);
		return true;
	}

	@Override
	protected void onGuardNewIntentSuccess(Intent intent) {
		super.onGuardNewIntentSuccess(intent);
		setIntent(intent);
	}

	// region LoginEventer

	@Override
	public void beforeOnClickExecuted(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public ISUser getUserToAuth() {
		ISessionManager sm = peekSessionManager();
		return sm != null ? sm.getCurrentUser() : null;
	}

	/**
	 * The runnable class comes from Classes (set by the project delegate); without one, the
	 * datezone LoginRunnable is used.
	 */
	@Override
	public ILoginRunnable getNewLoginRunnable(LoginEventer le, ISUser userToAuth, ISettings settings)
			throws InstantiationException {
		Class<?> runnableClass = Classes.CLASS_LOGIN_RUNNABLE != null ?
				Classes.CLASS_LOGIN_RUNNABLE : LoginRunnable.class;
		try {
			Constructor<?> constructor = runnableClass.getConstructor(LoginHost.class, ISUser.class, ISettings.class);
			return (ILoginRunnable) constructor.newInstance(le, userToAuth, settings);
		} catch (ReflectiveOperationException | ClassCastException e) {
			InstantiationException ie = new InstantiationException(
					"Can't create login runnable " + runnableClass.getName() + ": " + e.getMessage());
			ie.initCause(e);
			throw ie;
		}
	}

	// endregion

	// region LoginHost

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void showSplashScreen() {
		loginRunning = true;
		setFormEnabled(getRootView(), false);
		ActivityViewHost mainView = getMainView();
		if (mainView != null) {
			mainView.postSetProgress(getString(R.string.auth_on_web_progress_text));
		}
	}

	@Override
	public void hideSplashScreen() {
		loginRunning = false;
		ActivityViewHost mainView = getMainView();
		if (mainView != null) {
			mainView.postHideProgress();
		}
	}

	@Override
	public void onLoggedIn(ISUser userAuthenticated, ISettings settings) {
		hideSplashScreen();
		if (isFinishing() || userAuthenticated == null) {
			return;
		}
		WebAccountSession webPart = userAuthenticated.getUserWebPart();
		if (webPart != null && webPart.isAuthorized()) {
			ISessionManager sm = peekSessionManager();
			if (sm != null) {
				// The session manager finishes the login: it marks the user logged in, stores it
				// and opens the home screen.
				sm.onAuthorizedFromWeb(getActivityRegisteredCode(), userAuthenticated);
			}
			finish();
		} else {
			// Remind (3) and a failed session check (2) both come back to a full login.
			if (webPart != null) {
				webPart.setLoginMode(1);
			}
			bindForm(userAuthenticated);
			// Shows the message the login runnable posted (or the default one).
			useInformHandlerToCheckError(LOGIN_SENDER_CODE);
		}
	}

	// endregion
}
