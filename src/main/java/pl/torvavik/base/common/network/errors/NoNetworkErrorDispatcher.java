/*
 * Routes connection refused, unknown host, socket timeout, read timeout and TLS handshake failures
 * into one abstract onNoNetwork callback that subclasses implement; onException keeps the base
 * result of true.
 */
package pl.torvavik.base.common.network.errors;

import android.support.annotation.Keep;

import java.net.Socket;

@Keep
public abstract class NoNetworkErrorDispatcher<S extends Socket> extends ConnectionErrorDispatcher<S> {

    @Override
    public void onConnectionRefused(S socket, String detailMessage) {
        onNoNetwork(socket,detailMessage);
    }

    @Override
    public void onUnknownHostException(S socket, String detailMessage) {
        onNoNetwork(socket,detailMessage);
    }

    @Override
    public void onSocketTimeOutException(S socket, String detailMessage) {
        onNoNetwork(socket,detailMessage);
    }

    @Override
    public boolean onConnectionReadTimeOut(S socket,int triesCount,int maxRetryCount) {
        // The counted hooks pass a null detail, so implementations must accept null; both still
        // return false.
        onNoNetwork(socket,null);
        return false;
    }

    @Override
    public boolean onSSLHandshakeException(S socket,int triesCount,int maxRetryCount) {
        onNoNetwork(socket,null);
        return false;
    }

    public abstract void onNoNetwork(S socket,String detailMessage);

    @Override
    public boolean onException(S socket, Exception e) {
        return super.onException(socket, e);
    }
}
