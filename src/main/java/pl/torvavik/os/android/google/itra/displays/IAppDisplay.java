/*
 * Read-only, serializable view of one display record: a unit, a network, device details, a display
 * count and a click count.
 */
package pl.torvavik.os.android.google.itra.displays;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IAppDisplay extends Serializable {

    String getUnitName();

    int getCount();

    String getNetwork();

    String getDeviceIP();

    String getDeviceName();

    String getDeviceCC();

    String getDeviceID();

    int getClicksCount();

}
