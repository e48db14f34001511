package pl.torvavik.base.android.services;

import android.support.annotation.Keep;

import pl.torvavik.base.common.annotations.threads.NonCallerThread;
import pl.torvavik.os.android.google.IBaseUser;
import pl.torvavik.os.settings.app.IApp;

/**
 * Callback of a user's registering with (or unregistering from) the itra service for an app.
 */
@Keep
public interface IOnRegUregUser {

    @NonCallerThread
    void onTryToRegister(IApp app, IBaseUser user, boolean result);

    @NonCallerThread
    void onTryToUnregister(IApp app, IBaseUser user, boolean result);

    @NonCallerThread
    void onException(Exception exception);
}
