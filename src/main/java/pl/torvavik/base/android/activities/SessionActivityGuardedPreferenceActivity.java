package pl.torvavik.base.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.sessionguardedpreference.ResetPreferenceActivity;
import pl.torvavik.os.android.logging.EventsInterfaces;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * class SessionActivityGuardedPreferenceActivity guards activity track states
 * but also guards by session; if is not needed override {@link #isSessionGuarded()} and return false to not guard session
 */
public abstract class SessionActivityGuardedPreferenceActivity extends ResetPreferenceActivity {
	/**
	 * This uses the shared root logger, not a per-class one.
	 */
	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}

	@Override
	public Context asContext() {
		return this;
	}

	/**
	 * class can override this; although this is final @see {@link #onCreate(Bundle)}
	 * returning false disables guarding of this activity
	 *
	 * @return is guarded
	 */
	protected boolean isGuarded() {
		return true;
	}

	/**
	 * return true if in addition to activity guarded session is guarded
	 * class can override this; although this is final @see {@link #onCreate(Bundle)}
	 * @return if session is guarded
	 */
	protected boolean isSessionGuarded() {
		return true;
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		// As in SessionActivityGuardedActivity, the opt-outs must be registered before the guard
		// check that follows. onCreate is final, so subclass setup belongs in the guard hooks.
		super.onCreate(savedInstanceState);
		if (!isGuarded()) {
			SessionManager.setDontGuard(this);
		}
		if (!isSessionGuarded()) {
			SessionManager.setDontGuardSession(this);
		}
		// No log line is written here beyond what the hook itself writes.
		if (SessionManager.guardExceptSession(this)) {
			onGuardCreateFailed(savedInstanceState);
		} else {
			onGuardCreateSuccess(savedInstanceState);
		}
	}

	/**
	 * method called within onCreate when the guard check fails
	 */
	protected void onGuardCreateFailed(Bundle savedInstanceState) {
		getLogger().warn("GUARD CREATE FAILED {} "
				, StackTraceInfo.getCurrentClassName());
	}

	/**
	 * method is called within onCreate if guard method was called and did not fail on state
	 */
	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
		// The screen is reported only when the create guard passes and an events interface is
		// available.
		EventsInterfaces eventsInterface = getEventsInterface(this);
		if(eventsInterface != null) {
			eventsInterface.sendScreen(getTrackingScreenName());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (SessionManager.guardExceptSession(this)) {
			onGuardResumeFailed();
		} else {
			onGuardResumeSuccess();
		}
	}

	/**
	 * metoda jest wywołana gdy onResume nie wywoła chronionej metody guarded
	 */
	protected void onGuardResumeFailed() {
		getLogger().warn("GUARD RESUME FAILED {} "
				, StackTraceInfo.getCurrentClassName());
	}

	/**
	 * metoda jest wywołana gdy onResume wywoła chroniona metode guarded
	 *
	 */
	protected void onGuardResumeSuccess() {
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (SessionManager.guardExceptSession(this)) {
			onGuardPauseFailed();
		} else {
			onGuardPauseSuccess();
		}
	}

	/**
	 * metoda jest wywołana gdy onPause nie wywoła chronionej metody guarded
	 */
	protected void onGuardPauseSuccess() {
	}

	/**
	 * method called within onPause when guard state method fails
	 */
	protected void onGuardPauseFailed() {
		getLogger().warn("GUARD PAUSE FAILED {} "
				, StackTraceInfo.getCurrentClassName());
	}

	@Override
	public final void onBackPressed() {
		// super.onBackPressed() runs first and unconditionally. The void hooks below cannot block
		// the back press, unlike in SessionActivityGuardedActivity.
		super.onBackPressed();
		if (SessionManager.guardExceptSession(this)) {
			onGuardBackPressedFailed();
		} else {
			onGuardBackPressedSuccess();
		}
	}

	/**
	 * metoda jest wywołana gdy onBackPressed wywoła chronioną metode guarded
	 *
	 */
	protected void onGuardBackPressedSuccess() {
	}

	/**
	 * metoda jest wywołana gdy onBackPressed nie wywoła chronionej metody guarded
	 *
	 */
	protected void onGuardBackPressedFailed() {
		getLogger().warn("GUARD BACK PRESSED FAILED {} "
				, StackTraceInfo.getCurrentClassName());
	}
}
