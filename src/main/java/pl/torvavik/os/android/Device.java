/*
 * Abstract device node that reports a fixed node name and id to the container layer, joins device
 * language and country into one tag, and holds a GAID string set from outside.
 * getDeviceLangAndCountry relies on getDeviceLang and getDeviceCountry, which this class does not
 * define.
 */
package pl.torvavik.os.android;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.locks.ILock;
import pl.torvavik.os.settings.device.IDevice;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * Obiektowa warstwa dostępu do parametrów systemu operacyjnego urządzenia
 * @see pl.torvavik.os.settings.device.IDevice
 */
public abstract class Device<L extends ILock> extends Container<L,IDevice> implements IDevice, IContainer<IDevice> {


    private static final String NODE_NAME = "device";
    private static final int NODE_ID = 3333;
    private String gaid;

    @Override
    public String getNodeName() {
        return NODE_NAME;
    }

    @Override
    public int getNodeId() {
        return NODE_ID;
    }

    @Override
    public String getDeviceLangAndCountry() {
        // Joined with the STRING_UNDERSCORE constant; String.concat throws NullPointerException if
        // the country is null.
        return getDeviceLang()
                .concat(AsciiStrings.STRING_UNDERSCORE)
                .concat(getDeviceCountry());
    }

    @Override
      public final void setGAID(String gaid) {
        this.gaid = gaid;
    }

    @Override
    public String getGAID() {
        // Stays null until setGAID is called.
        return gaid;
    }
}
