/*
 * Callback contract for LocationProviderWatcher: checkIfNeedSwitchProvider gets each provider
 * change with its new state, and switchProvider runs only when it returns true.
 */
package pl.torvavik.monitoring.location.user;

import android.content.Context;
import android.support.annotation.Keep;

import pl.torvavik.os.managers.sessions.ISUser;

@Keep
public interface IOnLocationProviderChanged {
    boolean checkIfNeedSwitchProvider(String provider, boolean newProviderStatus);

    void switchProvider(Context context,ISUser currentUser,boolean ranOnUiThread);
}
