package pl.torvavik.base.android.services.runningstate;

import android.content.ComponentName;
import android.os.IBinder;

import pl.torvavik.base.common.annotations.threads.VaryThread;

/**
 * Reports a failed bind and exceptions through onServiceState as negative state codes. Connect and
 * disconnect are left unhandled.
 */
public abstract class BaseServiceStateListener implements IOnServiceState {
    /**
     * @param name the name of bound object or name of service
     * @return true if is handled; false if not
     */
    @VaryThread
    @Override
    public boolean onDisconnected(ComponentName name) {
        // Reports the event as unhandled. A subclass returns true when it handles it.
        return false;
    }

    /**
     * @param name   the name of bound object or name of service
     * @param remote the remote object
     * @return true if is handled; false if not
     */
    @VaryThread
    @Override
    public boolean onConnected(ComponentName name, IBinder remote) {
        return false;
    }

    /**
     * @param name       the name of bound object or name of service
     * @param bindResult result of the bind call
     */
    @VaryThread
    @Override
    public void onBind(ComponentName name, boolean bindResult) {
        // Only a failed bind is reported, as state -3. A successful bind reports nothing here.
        if (!bindResult) {
            // not bound state
            onServiceState(name, -3);
        }
    }

    /**
     * do log calls in wrapper
     * @return true for logging calls in implementing framework
     */
    @VaryThread
    @Override
    public boolean doLogOperations() {
        return true;
    }

    /**
     * @param name the name of bound object or name of service
     * @param e    the exception
     */
    @VaryThread
    @Override
    public void onException(ComponentName name, Exception e) {
        // exception state
        onServiceState(name, -2);
    }
}
