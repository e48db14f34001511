/*
 * Plain Binder that stores one ISettings. After each store it calls settingsInitialized on the
 * attached listener, if there is one.
 */
package pl.torvavik.base.android.base.binders;

import android.os.Binder;
import android.os.IBinder;

import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.settings.ISettings;

public class SettingsBinder extends Binder implements ISettingsBinder {
    @Override
    public void setOnComponentAttachedListener(InitializationListener onSessionManagerAttachedListener) {
        this._onComponentAttachedListener = onSessionManagerAttachedListener;
    }

    @Override
    public boolean isComponentStateListenerAttached() {
        return _onComponentAttachedListener != null;
    }

    /**
     * Holds a single listener. Setting a new one replaces the old one, and null detaches it.
     */
    private InitializationListener _onComponentAttachedListener;

    public interface SettingsService {
        IBinder getBinder();

        boolean hasBinder();

        ISettings getSettings();
    }

    public SettingsBinder() {
        super();
    }

    private ISettings _settings;

    @Override
    public void setSettings(ISettings settings) {
        this._settings = settings;
        // The value is stored before the callback, so a listener that calls getSettings sees the
        // new value.
        if (_onComponentAttachedListener != null) _onComponentAttachedListener.settingsInitialized(settings);
    }

    @Override
    public ISettings getSettings() {
        return _settings;
    }

}
