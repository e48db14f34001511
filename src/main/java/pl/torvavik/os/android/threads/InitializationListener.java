/*
 * Callbacks for four startup components (session manager, password storage, settings, permissions
 * info): each has one method for a successful start and one for an invalid state, plus a batch
 * invalidation callback.
 */
package pl.torvavik.os.android.threads;

import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

public interface InitializationListener {
    void sessionManagerInitialized(ISessionManager sessionManager);

    void cryptoInitialized(IPasswordStorage storage);

    void settingsInitialized(ISettings settings);

    void permissionsInfoInitialized(PermissionsInfo permissionsInfo);

    void sessionManagerNotValid(ISessionManager sessionManager);

    void cryptoNotValid(IPasswordStorage storage);

    void settingsNotValid(ISettings settings);

    void permissionsInfoNotValid(PermissionsInfo settings);

    /**
     * Components arrive as boxed Integer values, so elements may be null; inState is limited by
     * the Status2 annotation.
     */
    void onInvalidated(Integer[] components, @IOnBootComponent.Status2 int inState);
}
