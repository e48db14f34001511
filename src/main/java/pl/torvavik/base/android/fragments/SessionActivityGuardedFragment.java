/*
 * Wraps the fragment lifecycle in session checks: onCreate, onResume, onPause and onViewCreated
 * are final, call the superclass first, then ask SessionManager.guardExceptSession(this) and
 * dispatch to a Success or a Failed hook. A true result from the guard means failure. Before the
 * first check, onCreate registers exemptions with SessionManager when isGuarded or
 * isSessionGuarded is overridden to return false. The Failed hooks log a warning by default and
 * the Success hooks do nothing, so subclasses put their lifecycle work in the Success hooks.
 */
package pl.torvavik.base.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class SessionActivityGuardedFragment<P extends SessionActivityGuardedFragment<P>>
		extends SessionFragment<P> implements
		SessionManager.SessionGuard.IActivityGuarded, SessionManager.SessionGuard.IExtendedSettingsGuarded{


	// Override to return false to have onCreate call SessionManager.setDontGuard(this); it is
	// consulted only in onCreate.
	protected boolean isGuarded() {
		return true;
	}

	protected boolean isSessionGuarded() {
		return true;
	}



	@NonNull
	@Override
	public ISettings getSettings() throws IllegalStateException{
		return super.getSettings();
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exemptions are registered before this fragment's first guardExceptSession call.
		if(!isGuarded()){
			SessionManager.setDontGuard(this);
		}
		if(!isSessionGuarded()){
			SessionManager.setDontGuardSession(this);
		}
		// True selects the failure path.
		if(SessionManager.guardExceptSession(this)){
			onGuardCreateFailed(savedInstanceState);
		}else{
			onGuardCreateSuccess(savedInstanceState);
		}
	}

	// Receives the same state bundle as onCreate; overrides replace the warning.
	protected void onGuardCreateFailed(Bundle savedInstanceState) {
		getLogger().warn("GUARD CREATE FAILED {} ",
				StackTraceInfo.getCurrentClassName());
	}

	protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {

	}


	@Override
	public final void onResume() {
		super.onResume();
		if(SessionManager.guardExceptSession(this)){
			onGuardResumeFailed();
		}else {
			onGuardResumeSuccess();
		}
	}

	protected void onGuardResumeFailed() {
		getLogger().warn("GUARD RESUME FAILED {} ",
				StackTraceInfo.getCurrentClassName());
	}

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
	 * wywoływane w onPause()
	 */
	protected void onGuardPauseSuccess() {
	}

	protected void onGuardPauseFailed() {
		getLogger().warn("GUARD PAUSE FAILED {} ",
				StackTraceInfo.getCurrentClassName());
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On failure the hook runs and then a second warning is logged.
		if(SessionManager.guardExceptSession(this)){
			onGuardViewCreatedFailed(view,savedInstanceState);
			getLogger().warn("GUARD ON VIEW CREATED FAILED {} ",
					StackTraceInfo.getCurrentClassName());
		}else {
			onGuardViewCreatedSuccess(view,savedInstanceState);
		}
	}

	// Private, so unlike the other Failed hooks subclasses cannot replace this one.
	private void onGuardViewCreatedFailed(View view, Bundle savedInstanceState) {
		getLogger().warn("GUARD PAUSE FAILED {} ",
				StackTraceInfo.getCurrentClassName());
	}


	protected void onGuardViewCreatedSuccess(View view, Bundle savedInstanceState) {

	}

}
