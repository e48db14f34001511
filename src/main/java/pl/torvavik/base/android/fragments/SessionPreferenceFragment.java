/*
 * Resolves a session manager for preference screens: the hosting SessionPreferenceActivity's
 * manager first, otherwise the default one when its state flag is set. The result is cached and
 * resolved again whenever it is missing or reports it is not initialized. Settings and the current
 * user are read through it. Toolbar helpers act only inside an ExtendedPreferenceActivity. The
 * static helpers check a default-state flag before fetching the default settings or manager, so
 * they yield null rather than calling into an unready default.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;
import android.support.annotation.Keep;

import pl.torvavik.base.android.activities.preferences.ExtendedPreferenceActivity;
import pl.torvavik.base.android.activities.preferences.SessionPreferenceActivity;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

public class SessionPreferenceFragment extends SessionActivityGuardedPreferenceFragment {

	/**
	 * Package-private and written only inside getSessionManager's synchronized block.
	 */
	ISessionManager _sessionManager;

	public ISessionManager getSessionManager() throws IllegalStateException {
		// The lock is the parent class object, shared by every instance of every subclass, so
		// resolution is serialized across all these fragments.
		synchronized (SessionActivityGuardedPreferenceFragment.class) {
			// Resolution is retried while the cached manager is null or not initialized, so it can
			// still return null when neither the activity nor the default supplies one.
			if(_sessionManager==null || !_sessionManager.isInitialized()){
				_sessionManager = getDefaultSessionManagerActivity();
			}
			return _sessionManager;
		}
	}

	private ISessionManager getDefaultSessionManagerActivity() {
		Activity activity = getActivity();
		SessionPreferenceActivity sessionPreferenceActivity = SessionPreferenceActivity
				.asSessionPreferenceActivity(activity);
		ISessionManager sm = null;
		if(sessionPreferenceActivity!=null){
			sm = sessionPreferenceActivity.getSessionManager();
		}
		// Falls back to the default manager, which is itself null when its state flag is off.
		if(sm==null) {
			sm = getDefaultSessionManager();
		}
		return sm;
	}

	protected Toolbar getToolbar(){
		// pobieramy current activity
		Activity act = getActivity();
		Toolbar  toolbar  = null;
		// Only an ExtendedPreferenceActivity provides a toolbar; otherwise null, and the title
		// setters below do nothing.
		if(act!=null && ExtendedPreferenceActivity.class.isAssignableFrom(act.getClass())){
			ExtendedPreferenceActivity epa = (ExtendedPreferenceActivity) act;
			toolbar = epa.getToolbar();
		}
		return toolbar;
	}

	public ISettings getSettings(){
		// Reads through getSessionManager every time, so it follows a re-resolved manager rather
		// than a cached settings object.
		return getSessionManager().getSettings();
	}

	protected ISUser getCurrentUser(){
		return getSessionManager().getCurrentUser();
	}


	public int getAppRegCode() {
		return 1112223333;
	}

	/**
	 * Metoda ustawia długi tytuł i podtytuł
	 * @param title - tytuł
	 * @param subtitle - podtytuł
	 */
	protected void setLongSubAndTitle(String title, String subtitle) {
		Toolbar tb = getToolbar();
		if(tb!=null) {
			// One line each, with the title at 14 and the subtitle at 12; the units are whatever
			// the Toolbar's multiline setters expect.
			final float size = 14.0f;
			final float subSize = 12.0f;
			final int lines = 1;
			tb.setMultilineTitle(lines, size);
			tb.setTitle(title);
			tb.setMultilineSubTitle(lines, subSize);
			tb.setSubtitle(subtitle);
		}
	}

	/**
	 * Metoda ustawia długi tytuł i podtytuł
	 * @param title - stringID
	 * @param subtitle - stringID
	 */
	protected void setLongSubAndTitle(int title, int subtitle) {
		Toolbar tb = getToolbar();
		if(tb!=null) {
			// Same sizes as the String overload, with string resource ids passed through to the
			// toolbar.
			final float size = 14.0f;
			final float subSize = 12.0f;
			final int lines = 1;
			tb.setMultilineTitle(lines, size);
			tb.setTitle(title);
			tb.setMultilineSubTitle(lines, subSize);
			tb.setSubtitle(subtitle);
		}
	}

	@Keep
	protected static final boolean getDefaultSettingsState(){
		return Settings.getState("S-D");
	}

	@Keep
	protected static final ISettings getDefaultSettings(){
		// Null whenever the default-state flag is false.
		return getDefaultSettingsState()? Settings.getDefault(): null;
	}


	@Keep
	protected static final boolean getDefaultSessionManagerState(){
		return SM.getState("SM-D");
	}

	@Keep
	protected static final ISessionManager getDefaultSessionManager(){
		// Null whenever the default-state flag is false, so the SM checks below can receive null.
		return getDefaultSessionManagerState()? SM.getDefault():null;
	}

	@Keep
	protected static final boolean isUserTrustedDefSM(){
		ISessionManager defaultSessionManager = getDefaultSessionManager();
		return SM.isUserTrusted(defaultSessionManager);
    }

	@Keep
	protected static boolean isUserTrustedOrTesterDefSM(){
		ISessionManager defaultSessionManager = getDefaultSessionManager();
		return SM.isUserTrustedOrTester(defaultSessionManager);
	}

	@Keep
	protected static final boolean isUserTesterDefSM(){
		ISessionManager defaultSessionManager = getDefaultSessionManager();
		return SM.isUserTester(defaultSessionManager);
    }

	@Keep
	protected static boolean isComponentEnabled(int applicationComponentEnum){
		// The && short-circuits, so getDefaultSettings is called only when its state is true and
		// it cannot return null at that point.
		return getDefaultSettingsState() && getDefaultSettings().isComponentEnabled(applicationComponentEnum);
	}
}
