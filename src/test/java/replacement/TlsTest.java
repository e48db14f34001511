/*
 * Shows that the app's client refuses a server using the gateway's name when its certificate is
 * self-signed. keytool from the running JDK creates a new PKCS12 key for gateway.example, and an
 * HttpsServer on ReplacementServers.ADDRESS serves with that key through AppSide.serverTls. The
 * gateway URL from UtilsSmsGatewayApp is then pointed at that server's port. The handshake must
 * fail with a CertificateException as its cause, and the request handler must never run.
 */
package replacement;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import pl.torvavik.os.android.google.isms.UtilsSmsGatewayApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's client trusts only what res/raw/cert (or the system) vouches for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TlsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppSide.servers();
    }

    @Test
    public void selfSignedGatewayIsRefused() throws Exception {
        // a server for the gateway's name whose certificate no CA of res/raw/cert issued
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "self.p12");
        // Both passwords are "changeit", the one AppSide.serverTls loads with, and the SAN names
        // gateway.example, so the host name matches and only the issuer is unknown.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
                "-keypass", "changeit", "-alias", "self", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=gateway.example", "-ext", "SAN=dns:gateway.example").inheritIO().start();
        // A non-zero keytool exit fails the test before any server starts.
        assertEquals(0, keytool.waitFor());
        // Port 0 lets the system pick a free port; 4 is the connection backlog.
        HttpsServer impostor = HttpsServer.create(new InetSocketAddress(ReplacementServers.ADDRESS, 0), 4);
        impostor.setHttpsConfigurator(new HttpsConfigurator(AppSide.serverTls(store)));
        AtomicInteger served = new AtomicInteger();
        impostor.createContext("/", exchange -> {
            served.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        impostor.start();
        try {
            Context context = AppSide.app();
            // Only a ":443/" inside the URL is swapped for the test server's port, e.g. ":443/"
            // becomes ":54321/"; the assertion below fails if there was nothing to swap.
            String url = UtilsSmsGatewayApp.getSrvUrl(context).replace(":443/", ":" + impostor.getAddress().getPort() + "/")
                    + "&a=services&s=get_state";
            assertTrue(url, url.contains(":" + impostor.getAddress().getPort() + "/"));
            try {
                AppSide.client(context).get(url);
                fail("the app's client accepted a certificate nobody it trusts issued");
            } catch (SSLHandshakeException refused) {
                assertTrue(refused.toString(), refused.getCause() instanceof CertificateException);
                // A counter of 0 shows the handshake failed before any request reached the
                // handler.
                assertEquals(0, served.get());
            }
        } finally {
            impostor.stop(0);
        }
    }
}
