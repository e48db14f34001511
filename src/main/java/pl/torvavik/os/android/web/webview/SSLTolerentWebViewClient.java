/*
 * Handles SSL certificate errors reported to a WebView. It picks a readable description from the
 * error's primary code, then defers to the default WebViewClient handling when a handler is
 * supplied.
 */
package pl.torvavik.os.android.web.webview;

import android.net.http.SslError;
import android.support.annotation.Keep;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * This class can be used
 * with WebView.setWebViewClient(WebViewClient)
 * to describe SSL certificate validation
 * errors and leave their handling to the
 * default WebViewClient behaviour.
 */
@Keep
public class SSLTolerentWebViewClient extends WebViewClient {
    @Override
    @Keep
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        String message = "SSL Certificate error. ";
        // Only the primary error is checked. Codes not listed here leave the message as the
        // generic prefix alone.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message += "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message += "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message += "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message += "The certificate is not yet valid.";
                break;
        }

        // With a null handler the method returns without delegating, so the superclass is never
        // called with a null handler.
        if(handler != null) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
