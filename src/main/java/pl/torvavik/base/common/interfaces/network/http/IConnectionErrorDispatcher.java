/*
 * Callbacks for connection failures, each given a context value of type S. The boolean-returning
 * ones hand a decision back to the caller.
 */
package pl.torvavik.base.common.interfaces.network.http;

import android.support.annotation.Keep;

@Keep
public interface IConnectionErrorDispatcher<S> {

	void onUnknownHostException(S args, String address);

	void onSocketTimeOutException(S args, String address);

	boolean onException(S args, Exception e);

	boolean onConnectionReadTimeOut(S string, int connTimeOut, int readTimeOut);

	void onConnectionRefused(S proxy, String url);

	boolean onSSLHandshakeException(S proxy, int tries, int maxRetries);
}
