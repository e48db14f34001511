/*
 * Keeps the parent's unconditional timeout warning but returns false, as the base handler does.
 */
package pl.torvavik.base.common.network.errors;

import java.net.Socket;

public class QuietTimeoutDispatcher<S extends Socket> extends LoggingTimeoutDispatcher<S> {


    @Override
    public boolean onConnectionReadTimeOut(S socket, int triesCount, int maxRetryCount) {
        super.onConnectionReadTimeOut(socket, triesCount, maxRetryCount);
        return false;
    }
}
