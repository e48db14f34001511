/*
 * Fetches the start-up links from the rewards API with the app's client and reads them with
 * LinksParser. Before each test, setUp loads the app context and builds a client with the key
 * store from res/raw/cert. delegate() builds a project delegate that answers only app_id and
 * app_secret, and URLS.authEcoinsUrl uses it together with ITPD_URL to build the request URL. With
 * the secret Developers.CEPHEUS_MD5 the links include the eCoins service group; with any other
 * secret LinksParser throws.
 */
package replacement;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.Socket;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.links.ILinks;
import pl.torvavik.base.common.network.links.LinksParser;
import pl.torvavik.os.settings.app.Developers;
import pl.torvavik.projects.android.EmptyProjectDelegate;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.datezone.network.URLS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The start-up links from the rewards API (URLS.initSysAndWebLinks), read by LinksParser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardsLinksTest {

    private Context context;
    private HttpClient<Socket> client;

    @BeforeClass
    public static void startServers() throws Exception {
        AppSide.servers();
    }

    @Before
    public void setUp() throws Exception {
        context = AppSide.app();
        client = AppSide.client(context);
    }

    /** Answers app_id and app_secret as TorApp's project delegate does. */
    private IProjectDelegate delegate(final String secret) {
        return new EmptyProjectDelegate() {
            @Override
            public <T> T get(String what, Class<T> clazz) {
                // app_id gives the package name, app_secret gives the secret passed in, and any
                // other key gives null; clazz.cast(null) returns null, while asking for a class
                // other than String throws ClassCastException.
                return clazz.cast("app_id".equals(what) ? context.getPackageName() : "app_secret".equals(what) ? secret : null);
            }
        };
    }

    @Test
    public void packageDataLinksHoldTheECoinsService() throws Exception {
        String url = URLS.authEcoinsUrl(delegate(Developers.CEPHEUS_MD5), URLS.ITPD_URL);

        ILinks links = LinksParser.parse(client.get(url), url, "links");
        // Link groups are keyed by the simple class name of the interface, here
        // "URLeCoinsService".
        assertTrue(links.hasLinkIfaceKey(URLS.Torvavik.URLeCoinsService.class.getSimpleName()));
        assertEquals("space.ecoins.service", links.getLink(URLS.Torvavik.URLeCoinsService.class.getSimpleName(),
                URLS.Torvavik.URLeCoinsService.ECOINS_SERVICE_APP_ID));
    }

    @Test
    public void wrongAppSecretIsRefused() throws Exception {
        String url = URLS.authEcoinsUrl(delegate("0123456789abcdef0123456789abcdef"), URLS.ITPD_URL);
        try {
            LinksParser.parse(client.get(url), url, "links");
            fail("links given to an app with a wrong secret");
        } catch (IllegalStateException refused) {
            // Only an IllegalStateException is caught, and its message must say the links could
            // not be parsed on error; any other exception fails the test.
            assertTrue(refused.getMessage(), refused.getMessage().contains("can't parse links on error"));
        }
    }
}
