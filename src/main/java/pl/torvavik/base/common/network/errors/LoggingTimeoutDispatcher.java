/*
 * Logs every read timeout as a warning, whether or not strict debug is on, and returns true
 * instead of the parent's false.
 */
package pl.torvavik.base.common.network.errors;

import java.net.Socket;

public class LoggingTimeoutDispatcher<S extends Socket> extends DebugLoggingDispatcher<S> {
    @Override
    public boolean onConnectionReadTimeOut(S socket, int triesCount, int maxRetryCount) {
        getLogger().warn(getClass().getSimpleName() +
                ":socket timeout on try: {} from max try count: {} ...", triesCount, maxRetryCount);
        return true;
    }
}
