/*
 * Binder that keeps a session manager and settings for a service and reports each assignment to
 * the attached InitializationListener. Each setter stores the value first and then calls the
 * listener, so the listener sees what the getters now return. Only a listener attached before a
 * set is told about it. The two-argument setSessionManager can also pull settings from the new
 * session manager, which triggers a second callback.
 */
package pl.torvavik.base.android.base.binders;

import android.os.IBinder;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

public class SessionAndSettingsBinder extends HandlerBinder implements ISessionAndSettingsBinder {
    @Override
    public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {
        this._onComponentAttachedListener = onSessionManagerAttachedListener;
    }

    @Override
    public boolean isComponentStateListenerAttached() {
        return _onComponentAttachedListener != null;
    }

    /**
     * Holds one listener at a time. A later setOnComponentAttachedListener replaces it, and null
     * detaches it.
     */
    private InitializationListener _onComponentAttachedListener;

    public interface SessionAndSettingsService extends HandlerProvider {
        IBinder getBinder();

        boolean hasBinder();

        ISessionManager getSessionManager();

        ISettings getSettings();
    }

    private SessionAndSettingsService _iSessionAndSettingsService;

    public SessionAndSettingsBinder(SessionAndSettingsService iSessionAndSettingsService) {
        super(iSessionAndSettingsService);
        // Kept with the narrower type so that getIService can return SessionAndSettingsService
        // without a cast.
        this._iSessionAndSettingsService = iSessionAndSettingsService;
    }


    private ISessionManager _sessionManager;

    @Override
    public void setSessionManager(ISessionManager sessionManager) {
        // This form leaves the stored settings as they are.
        setSessionManager(sessionManager, false);
    }

    @Override
    public void setSessionManager(ISessionManager sessionManager, boolean setSettings) {
        this._sessionManager = sessionManager;
        // The sessionManagerInitialized callback also fires for null, so clearing is reported as
        // well.
        if (_onComponentAttachedListener != null) _onComponentAttachedListener.sessionManagerInitialized(sessionManager);
        if (setSettings) {
            // A null session manager clears the settings and reports settingsInitialized(null),
            // rather than keeping the old settings.
            setSettings((sessionManager != null) ? sessionManager.getSettings() : null);
        }
    }

    private ISettings _settings;

    @Override
    public void setSettings(ISettings settings) {
        this._settings = settings;
        if (_onComponentAttachedListener != null) _onComponentAttachedListener.settingsInitialized(settings);
    }

    @Override
    public ISessionManager getSessionManager() {
        return _sessionManager;
    }

    @Override
    public ISettings getSettings() {
        return _settings;
    }

    @Override
    public SessionAndSettingsService getIService() {
        return _iSessionAndSettingsService;
    }
}
