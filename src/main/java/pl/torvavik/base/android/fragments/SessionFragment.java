/*
 * Lazily resolves the session manager and, through it, the settings. Each value is fetched once
 * per fragment instance and reused afterwards. getSettings depends on getFragmentSessionManager,
 * and each method logs an IllegalStateException and rethrows it, while tryGetSettingsNotThrow
 * turns that failure into null. The rest forwards registered-code and finish requests to the host
 * activity.
 */
package pl.torvavik.base.android.fragments;

import android.app.Activity;

import pl.torvavik.base.android.activities.FinishableActivity;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class  SessionFragment<P extends SessionFragment<P>>
		extends BaseFragment<P>
{

	private ISessionManager _sessionManager;
	private ISettings _settings;

	@NonNull
	protected ISessionManager getFragmentSessionManager()
			throws IllegalStateException {
		// The field is set only on success, so after a thrown exception the next call tries
		// SM.getDefault() again.
		if(_sessionManager==null)
			try {
				_sessionManager = SM.getDefault();
			} catch (IllegalStateException e) {
				getLogger().error("{} while trying to getFragmentSessionManager() in {}",
						e.getMessage(), getClass().getSimpleName());
				throw e;
			}
		return _sessionManager;
	}

	@NonNull
	protected ISettings getSettings() throws IllegalStateException{
		// Cached per instance; later changes in the session manager's settings are not picked up
		// once a value is stored.
		if(_settings == null){
			try {
				_settings = getFragmentSessionManager().getSettings();
			} catch (IllegalStateException iEx) {
				getLogger().error("{} while trying to getSettings() in {}",
						iEx.getMessage(), getClass().getSimpleName());
				throw iEx;
			}
		}
		return _settings;
	}

	protected ISettings tryGetSettingsNotThrow(){
		ISettings settings;
		try{
			// An IllegalStateException becomes null plus a warning, for callers that can work
			// without settings.
			settings = getSettings();
		}catch (IllegalStateException ise){
			settings = null;
			getLogger().warn(ise.getMessage());
		}
		return settings;
	}


	@Override
	public <A> int requestToGetActivityRegisteredCode(A asker) {
		// The asker is ignored; a null activity class is passed while the fragment is detached.
		return FinishableActivity.requestToGetActivityRegisteredCode(
				getActivity() != null ? getActivity().getClass() : null, getActivity());
	}

	@Override
	public void finish()
	{
		Activity activity = getActivity();
		if(activity!=null) {
			activity.finish();
		}
	}

}
