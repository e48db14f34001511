package pl.torvavik.projects.android.common.services.binders.sm;

import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the client-side proxies of a {@link ISessionManagerBinder}: it keeps the binder the
 * service returned.
 */
public abstract class SessionManagerBinderBaseProxy extends Binder implements ISessionManagerBinder {

    private final IBinder _remote;

    /**
     * @param remote the binder the service returned, may be null
     */
    public SessionManagerBinderBaseProxy(IBinder remote) {
        _remote = remote;
    }

    /**
     * @return the binder the service returned, may be null
     */
    protected final IBinder getRemote() {
        return _remote;
    }

    /**
     * @return true when there is a remote binder and it is alive
     */
    public boolean isRemoteAlive() {
        return _remote != null && _remote.isBinderAlive();
    }
}
