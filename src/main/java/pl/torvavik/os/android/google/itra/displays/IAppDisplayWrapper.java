/*
 * Immutable value holder for IAppDisplay, filled once through the constructor and read back field
 * by field through the getters.
 */
package pl.torvavik.os.android.google.itra.displays;

import android.support.annotation.Keep;

@Keep
public class IAppDisplayWrapper implements IAppDisplay {

    private final String _unitName;
    private final int _count;
    private final String _network;
    private final String _device_ip;
    private final String _device_cc;
    private final String _device_name;
    private final String _device_id;
    private final int _click_count;

    /**
     * The parameter order puts the country code before the device name, unlike the getter order,
     * so callers must pass device_cc fifth and device_name sixth. IAppDisplaysWrapper passes 0 as
     * the click count for click records, and the matched count for display records.
     */
    public IAppDisplayWrapper(String _unitName, int _count, String _network, String _device_ip, String _device_cc, String _device_name, String _device_id, int _click_count) {
        this._unitName = _unitName;
        this._count = _count;
        this._network = _network;
        this._device_ip = _device_ip;
        this._device_cc = _device_cc;
        this._device_name = _device_name;
        this._device_id = _device_id;
        this._click_count = _click_count;
    }

    @Override
    public String getUnitName() {
        return _unitName;
    }

    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public String getNetwork() {
        return _network;
    }

    @Override
    public String getDeviceIP() {
        return _device_ip;
    }

    @Override
    public String getDeviceName() {
        return _device_name;
    }

    @Override
    public String getDeviceCC() {
        return _device_cc;
    }

    @Override
    public String getDeviceID() {
        return _device_id;
    }

    @Override
    public int getClicksCount() {
        // Holds -1 when a parsed display found no matching click record.
        return _click_count;
    }
}
