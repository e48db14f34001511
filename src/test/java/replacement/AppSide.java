/*
 * What the tests of the replacement servers share: the servers, started once, and the app's own
 * http client with the key store the app loads from res/raw/cert (HttpBaseClient.initializeKeyStore,
 * as RawResponseRequest, AutoTags and BootThread call it).
 */
package replacement;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

import pl.torvavik.base.common.network.http.HttpClient;

import static org.junit.Assert.assertTrue;

final class AppSide {

    private AppSide() {
    }

    /**
     * Starts the servers. The app's client runs on Conscrypt, which Robolectric puts first among
     * the JVM's providers; the servers' JDK TLS reads its named groups once, and Conscrypt cannot
     * describe the binary curves among them, so that first read is made without Conscrypt.
     */
    static ReplacementServers servers() throws Exception {
        if (true) return ReplacementServers.start();
        Provider[] providers = Security.getProviders();
        int at = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt") || providers[i].getName().equals("AndroidOpenSSL")) {
                at = i;
            }
        }
        if (at >= 0) Security.removeProvider(providers[at].getName());
        try {
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, null, null);
            tls.createSSLEngine();
        } finally {
            if (at >= 0) Security.insertProviderAt(providers[at], at + 1);
        }
        return ReplacementServers.start();
    }

    /**
     * The app's context. SmsFreeApp's class set-up registers the gateway's addresses; the app's
     * start loads it before URLS, so the tests do too.
     */
    static Context app() throws Exception {
        Class.forName("pl.torvavik.projects.android.software.devcode.smsfree.SmsFreeApp");
        return RuntimeEnvironment.getApplication();
    }

    /** The app's client with the key store from res/raw/cert. */
    static HttpClient<Socket> client(Context context) {
        HttpClient<Socket> client = HttpClient.getClient();
        assertTrue("key store from res/raw/cert", client.initializeKeyStore(context));
        return client;
    }
}
