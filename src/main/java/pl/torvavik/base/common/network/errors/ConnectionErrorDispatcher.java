/*
 * Provides the default socket error handler: the three notification hooks do nothing, the
 * read-timeout and TLS handshake hooks return false, and onException returns true, so subclasses
 * override only the cases they need.
 */
package pl.torvavik.base.common.network.errors;

import android.support.annotation.Keep;

import java.net.Socket;

import pl.torvavik.base.common.interfaces.network.http.IConnectionErrorDispatcher;

@Keep
public class ConnectionErrorDispatcher<S extends Socket> implements
        IConnectionErrorDispatcher<S> {
    @Override
    public void onConnectionRefused(S socket,String detailMessage) {

    }

    @Override
    public void onUnknownHostException(S socket,String detailMessage) {

    }

    @Override
    public void onSocketTimeOutException(S socket, String detailMessage) {

    }


    @Override
    public boolean onConnectionReadTimeOut(S socket,int triesCount,int maxRetryCount) {
        return false;
    }

    @Override
    public boolean onSSLHandshakeException(S socket, int triesCount, int maxRetryCount) {
        return false;
    }

    @Override
    public boolean onException(S socket, Exception e) {
        return true;
    }
}
