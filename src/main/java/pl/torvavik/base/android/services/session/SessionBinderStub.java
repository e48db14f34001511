/*
 * Base for session-and-settings binders that report a fixed interface descriptor and hand out the
 * wrapped remote binder from asBinder instead of themselves.
 */
package pl.torvavik.base.android.services.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import pl.torvavik.base.android.base.binders.ISessionAndSettingsBinder;

/**
 * base stub
 */
public abstract class SessionBinderStub extends Binder implements IInterface, ISessionAndSettingsBinder {

    public static final String DESCRIPTOR = "SIServiceFuckYouGoogle";
    public final static int INTERFACE_VERSION = 2;
    /**
     * It may be null, in which case asBinder returns null.
     */
    private IBinder remote;

    public SessionBinderStub(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }
}
