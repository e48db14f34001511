/*
 * A service that binds clients to a SessionAndSettingsBinder created on first use, and serves that
 * binder's handler, session manager and settings. getBinder creates the binder once and then
 * reuses it, so onBind and every getter share one instance.
 */
package pl.torvavik.base.android.services;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.base.binders.ISessionAndSettingsBinder;
import pl.torvavik.base.android.base.binders.SessionAndSettingsBinder;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;

public abstract  class BasedBinderSessionManagerService extends BaseService implements SessionAndSettingsBinder.SessionAndSettingsService {

    private ISessionAndSettingsBinder _isb;

    @Override
    public Handler getHandler() {
        return hasBinder() ? getBinder().getHandler() : null;
    }

    @Nullable @Override
    public ISessionManager getSessionManager() {

        return hasBinder() ? getBinder().getSessionManager() : null;
    }

    @Nullable @Override
    public ISettings getSettings() {
        return hasBinder() ? getBinder().getSettings() : null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @NonNull @Override
    public ISessionAndSettingsBinder getBinder() {
        if(_isb==null) _isb = new SessionAndSettingsBinder(this);
        return _isb;
    }

    /**
     * getBinder creates the binder whenever the field is null and so never returns null; this is
     * therefore always true, and the null branches in the getters are never taken.
     */
    @Override
    public boolean hasBinder() {
        return  getBinder()!=null;
    }
}
