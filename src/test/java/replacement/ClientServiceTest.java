package replacement;

import android.app.Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client service's page tags, fetched and read by the app's AutoTags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientServiceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppSide.servers();
    }

    @Test
    public void autoTagsComeFromTheService() throws Exception {
        // The app's start sets the client service's base address when it initialises the project
        // delegate; this test runs without that start, so it gives it the service's host itself,
        // before URLS.Torvavik.ClientServiceAddresses is first read.
        URLS.Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT = "https://service.example";
        assertEquals("https://service.example/get_tags.php", URLS.Torvavik.ClientServiceAddresses.ADZ_AUTO_TAGS);
        AutoTags tags = new AutoTags(AppSide.app());

        assertTrue(tags.autoRewriteTags());
        assertEquals("3", tags.getAutoTagVersion());
        assertEquals("2026-12-01", tags.getAutoTagDate());
        assertEquals("sf-gallery-name", tags.getProfileTags().galleryNameClass);
    }
}
