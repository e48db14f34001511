/*
 * Declares the callback that passes a listener a numeric running state for a named component, such
 * as -2 or -3 from BaseServiceStateListener.
 */
package pl.torvavik.base.android.services.runningstate;

import android.content.ComponentName;
import android.support.annotation.Keep;

import pl.torvavik.base.android.services.IOnService;
import pl.torvavik.base.common.annotations.threads.VaryThread;

@Keep
public interface IOnServiceState extends IOnService {
    @VaryThread
    void onServiceState(ComponentName name, int state);
}
