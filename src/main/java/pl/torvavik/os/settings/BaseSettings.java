/*
 * Holds a settings name and lazily built app and device parts. getApplicationSafe and
 * getDeviceSafe create their part on the first call through the abstract factory methods, passing
 * this object as the target, and then cache it. hasApplication and hasDevice report whether that
 * has happened yet.
 */
package pl.torvavik.os.settings;

import pl.torvavik.os.settings.app.IApp;
import pl.torvavik.os.settings.device.IDevice;

public abstract class BaseSettings implements ISettingsBase
{

    protected abstract IApp getNewApplication(ISettingsBase target);

    protected abstract IDevice getNewDevice(ISettingsBase target);

    private IApp _iApp;

    private IDevice _iDevice;

    private String _name;

    @Override
    public final String getName() {
        return _name;
    }

    @Override
    public IDevice getDeviceSafe() {
        if (!hasDevice()) {
            _iDevice = getNewDevice(this);
        }
        return _iDevice;
    }

    @Override
    public boolean hasDevice() {
        return _iDevice != null;
    }

    @Override
    public IApp getApplicationSafe() {
        if (!hasApplication()) {
            _iApp = getNewApplication(this);
        }
        return _iApp;
    }

    @Override
    public boolean hasApplication() {
        return _iApp != null;
    }

    public BaseSettings(){
        // The default name is the same string as SettingsTags.DEVICE_TAG.
        this("S-D");
    }

    public BaseSettings(String name) {
        this._name = name;
    }
}
