/*
 * What the tests of the replacement servers share: the servers, started once, and the app's own
 * http client with the key store the app loads from res/raw/cert (HttpBaseClient.initializeKeyStore,
 * as RawResponseRequest, AutoTags and BootThread call it), and the TLS for a test's own server.
 */
package replacement;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import pl.torvavik.base.common.network.http.HttpClient;

import static org.junit.Assert.assertTrue;

final class AppSide {

    private AppSide() {
    }

    static ReplacementServers servers() throws Exception {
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

    /** The JDK's own TLS (as the servers use it) with the key in a PKCS12 store, password "changeit". */
    static SSLContext serverTls(File store) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }
}
