package pl.torvavik.async.http.spdy;

import javax.net.ssl.SSLContext;

/**
 * The secure-socket part of {@link pl.torvavik.async.http.AsyncHttpClient}: it holds the
 * {@link SSLContext} whose socket factory opens every https connection. Without one, the
 * platform's default is used.
 */
public class SpdyMiddleware {

    private volatile SSLContext _sslContext;

    public void setSSLContext(SSLContext sslContext) {
        _sslContext = sslContext;
    }

    public SSLContext getSSLContext() {
        return _sslContext;
    }
}
