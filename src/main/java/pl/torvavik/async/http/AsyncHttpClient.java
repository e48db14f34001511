package pl.torvavik.async.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pl.torvavik.async.http.spdy.SpdyMiddleware;

/**
 * Blocking GET of a url's body, run by {@link pl.torvavik.ion.Ion} on its worker threads. Https
 * connections use the SSL context of {@link #getSSLSocketMiddleware()}; a proxy set with
 * {@link #setProxy(String, int)} carries every request, {@link #disableProxy()} sends them
 * directly, and with neither the platform's proxy settings apply.
 */
public class AsyncHttpClient {

    private static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final SpdyMiddleware _sslSocketMiddleware = new SpdyMiddleware();
    private volatile Proxy _proxy;

    public SpdyMiddleware getSSLSocketMiddleware() {
        return _sslSocketMiddleware;
    }

    public void setProxy(String host, int port) {
        _proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    public void disableProxy() {
        _proxy = Proxy.NO_PROXY;
    }

    /**
     * Downloads the body of the url.
     *
     * @throws IOException on a connection failure or a status of 400 or above
     */
    public byte[] get(String url) throws IOException {
        Proxy proxy = _proxy;
        URL address = new URL(url);
        URLConnection connection = proxy != null ? address.openConnection(proxy) : address.openConnection();
        SSLContext sslContext = _sslSocketMiddleware.getSSLContext();
        if (sslContext != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection) {
                int status = ((HttpURLConnection) connection).getResponseCode();
                if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
