package pl.torvavik.os.android.threads;

import android.support.annotation.Keep;

/**
 * <h3>Interface for boot components dependent on application / activities state etc..</h3>
 */
@Keep
public interface IAwareComponent<C extends IOnBootComponent<C>> {
    /**
     * <h3>Get as on boot component.</h3>
     * @return Return this as an on boot component.
     */
    IOnBootComponent<C> asComponent();
}
