package pl.torvavik.os.settings.device;

import android.support.annotation.Keep;

import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The device the app runs on: ids, network addresses, language and country, last location and
 * the advertising id (GAID).
 */
@Keep
public interface IDevice extends IContainer<IDevice> {
    String getId();

    String getName();

    String getMAC();

    String getExternalIP();

    String getExternalVersionIP();

    String getIP();

    String getIPversion();

    String getIPv4();

    String getIPv6();

    String getDeviceLang();

    String getDeviceCountry();

    String getDeviceLangAndCountry();

    IILocation getLocation();

    boolean setLocation(IILocation location);

    String getGAID();

    void setGAID(String gaid);
}
