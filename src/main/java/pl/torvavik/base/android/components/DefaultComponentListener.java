/*
 * Gives each InitializationListener callback declared here an empty body, so a subclass can
 * override only the events it needs, such as the settingsInitialized and sessionManagerInitialized
 * calls the binders make.
 */
package pl.torvavik.base.android.components;

import pl.torvavik.os.android.threads.IOnBootComponent;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.android.threads.PermissionsInfo;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

public class DefaultComponentListener implements InitializationListener {
	@Override
	public void settingsInitialized(ISettings settings) {

	}

	@Override
	public void settingsNotValid(ISettings settings) {

	}

	@Override
	public void cryptoInitialized(IPasswordStorage pStorage) {

	}

	@Override
	public void cryptoNotValid(IPasswordStorage pStorage) {

	}

	@Override
	public void sessionManagerInitialized(ISessionManager sessionManager) {

	}

	@Override
	public void sessionManagerNotValid(ISessionManager sessionManager) {

	}

	@Override
	public void permissionsInfoInitialized(PermissionsInfo pi) {

	}

	@Override
	public void permissionsInfoNotValid(PermissionsInfo pi) {

	}

	/**
	 * Receives the ids of the invalidated components and a state limited by the Status2
	 * annotation. Both are ignored here.
	 */
	@Override
	public void onInvalidated(Integer[] componentIds, @IOnBootComponent.Status2 int internalState) {

	}
}
