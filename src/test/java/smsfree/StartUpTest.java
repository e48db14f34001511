/*
 * Checks that starting the app under the test runner leaves it ready. The project delegate
 * finishes initialising, polled for up to 10 seconds. The link fetch ends with no recorded
 * exception and yields the eCoins service link. SM hands out a SessionManager.
 */
package smsfree;

import org.junit.Test;

import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import pl.torvavik.projects.android.software.devcode.smsfree.SmsFreeApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The instrumented start fetches the links and sets the project delegate and SM up. */
public class StartUpTest extends AppStart {

    @Test
    public void startFetchesLinksAndInitialisesSessionManager() throws Exception {
        assertTrue(app instanceof SmsFreeApp);
        // The link exception is put into the message, so a timeout shows why the fetch failed.
        assertTrue("links: " + URLS.getLinkSysException(), idleUntil(() -> Classes.getInstance().getDefaultProjectDelegate().isInitialized(), 10000));
        assertNull(URLS.getLinkSysException());
        assertNotNull(URLS.getSystemLink("URLeCoinsService", "ecoins_service_pkg"));
        assertTrue(SM.getDefaultNoThrow() instanceof SessionManager);
    }
}
