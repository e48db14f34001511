package pl.torvavik.base.android.window;

import android.content.Context;

import com.android.internal.policy.PhoneWindow;

/**
 * A standalone platform window, which a dialog binds to a window token of its choice (through
 * setWindowManager(WindowManager, IBinder, String)) instead of its activity's.
 */
public class BinderWindow extends PhoneWindow {

    public BinderWindow(Context context) {
        super(context);
    }

    /**
     * @return true once the window was destroyed (its decor can no longer be used)
     */
    public boolean isWindowDestroyed() {
        return isDestroyed();
    }
}
