/*
 * Concrete subclass of the abstract ExecutableTimer that adds no behaviour and only forwards its
 * name and daemon constructor arguments.
 */
package pl.torvavik.base.common.threads;

import android.support.annotation.Keep;

@Keep
public class ReExecutableTimer extends ExecutableTimer{
    public ReExecutableTimer() {
    }

    public ReExecutableTimer(boolean isDaemon) {
        super(isDaemon);
    }

    public ReExecutableTimer(String name) {
        super(name);
    }

    public ReExecutableTimer(String name, boolean isDaemon) {
        super(name, isDaemon);
    }
}
