/*
 * Adds warnings on DLogger's root logger to the default handler, written only while strict debug
 * is enabled. Return values stay as in the base class, and socket-timeout and generic exceptions
 * are not logged here.
 */
package pl.torvavik.base.common.network.errors;

import ch.qos.logback.classic.Logger;

import java.net.Socket;

import pl.torvavik.base.common.logging.logger.DLogger;

public class DebugLoggingDispatcher<S extends Socket> extends ConnectionErrorDispatcher<S> {

     /**
      * Fetches the logger from the DLogger singleton on every call rather than holding it in a
      * field.
      */
     protected static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    protected boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    @Override
    public void onConnectionRefused(S socket, String detailMessage) {
        if (isStrictDebugEnabled()) {
            getLogger().warn("{}:connection refused: {}", this.getClass().getSimpleName(), detailMessage);
        }
    }

    @Override
    public void onUnknownHostException(S socket, String detailMessage) {
        if (isStrictDebugEnabled()) {
            getLogger().warn("{}:unknown host: {}", this.getClass().getSimpleName(), detailMessage);
        }
    }

    @Override
    public boolean onConnectionReadTimeOut(S socket, int triesCount, int maxRetryCount) {
        if (isStrictDebugEnabled()) {
             // The class name is concatenated into the pattern, so only the two try counts fill
             // the placeholders.
             getLogger().warn(getClass().getSimpleName() +
                    ":socket timeout on try: {} from max try count: {} ...", triesCount, maxRetryCount);
        }
        return false;
    }

    @Override
    public boolean onSSLHandshakeException(S socket, int triesCount, int maxRetryCount) {
        if (isStrictDebugEnabled()) {
            getLogger().warn("{}:handshake  exception on try: {} from max try count: {}",
                    this.getClass().getSimpleName(), triesCount, maxRetryCount);
        }
        return false;
    }
}
