/*
 * Checks the client service's ad links, install reports, app packages and service checks against
 * the running replacement servers, using the context `app` that AppStart provides. JSON requests
 * go through the app's client from AppSide.client, and json() turns each reply into an object only
 * after requiring status 200. Package downloads bypass that client and use HttpsURLConnection for
 * a plain GET. The install tests share the service's stored reports, so each one uses its own
 * login (Tracker1, tracker2, tracker3); a listing for one login is then not affected by the
 * others.
 */
package replacement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.multipart.MultipartPart;
import pl.torvavik.projects.android.datezone.network.URLS;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The client service's ad links, install reports, app packages and service tests
 * (URLS.Torvavik.ClientServiceAddresses), fetched with the app's own client after its start.
 */
public class ClientServicePathsTest extends AppStart {

    /**
     * AppSide.client asserts that the key store from res/raw/cert loaded, so a failed load fails
     * the test here, before any request is sent.
     */
    private HttpClient<Socket> client() {
        return AppSide.client(app);
    }

    private static JSONObject json(HttpRawResponse reply) throws Exception {
        // The body is the assertion message, so a non-200 reply shows what the server said; a 200
        // body that is not a JSON object makes the constructor below throw JSONException.
        assertEquals(reply.getBody(), 200, reply.getStatusCode());
        return new JSONObject(reply.getBody());
    }

    @Test
    public void adLinksPointAtImagesTheServiceHolds() throws Exception {
        // The variant sent as "vv=pro.v1" selects which ads come back under result.links:
        // "collage" must be present and "pro_upgrade", another variant's ad, must not.
        JSONObject links = json(client().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.GET_ADS_LINKS_URL, "vv=pro.v1"))
                .getJSONObject("result").getJSONObject("links");
        assertTrue(links.has("collage"));
        assertTrue("another variant's ad left out", !links.has("pro_upgrade"));
        String image = links.getJSONObject("collage").getString("img_src");
        // The image link must equal GET_COLLAGE_URL exactly; it is then fetched with the same
        // client and must come back as JPEG.
        assertEquals(URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL, image);
        HttpRawResponse picture = client().getGetAsHttpRaw(image);
        assertEquals(200, picture.getStatusCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    @Test
    public void installReportsAreKeptForTheirUser() throws Exception {
        String url = URLS.Torvavik.ClientServiceAddresses.TRACK_INSTALLS_URL;
        JSONObject stored = json(client().postGetAsHttpRaw(url, "pkg=fun.rotator.v1&user_login=Tracker1&action=added&track_id=2"))
                .getJSONObject("result");
        // pkg_installs is 1 after this single "added" report for fun.rotator.v1.
        assertEquals(1, stored.getInt("pkg_installs"));
        // The listing asks for "tracker1" in lower case and still finds the report posted as
        // "Tracker1", so the service matches these two logins although their case differs.
        JSONArray mine = json(client().postGetAsHttpRaw(url, "a=gi&user_login=tracker1")).getJSONArray("result");
        assertEquals(1, mine.length());
        assertEquals("fun.rotator.v1", mine.getJSONObject(0).getString("pkg"));
    }

    @Test
    public void installReportWithoutAPackageIsRefused() throws Exception {
        JSONObject reply = json(client().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.TRACK_INSTALLS_URL,
                "pkg=not a package&user_login=tracker2"));
        // The refusal still arrives with HTTP 200, because json() passed it; the 417 is error.ec
        // inside the body.
        assertEquals(417, reply.getJSONObject("error").getInt("ec"));
        // The listing for tracker2 is empty, so the refused report was not stored.
        assertEquals(0, json(client().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.TRACK_INSTALLS_URL,
                "a=gi&user_login=tracker2")).getJSONArray("result").length());
    }

    @Test
    public void eachVariantsPackageIsServed() throws Exception {
        // Each row pairs a download URL with the package name that archive must contain;
        // GET_LAST_TEST_APP_URL serves the beta package.
        String[][] packages = {
                {URLS.Torvavik.ClientServiceAddresses.PRO_APK_URL, "place.datezone.pro.v1"},
                {URLS.Torvavik.ClientServiceAddresses.BETA_APK_URL, "place.datezone.beta.v1"},
                {URLS.Torvavik.ClientServiceAddresses.STANDARD_APK_URL, "place.datezone.standard.v1"},
                {URLS.Torvavik.ClientServiceAddresses.LITE_APK_URL, "place.datezone.lite.v1"},
                {URLS.Torvavik.ClientServiceAddresses.UNCUT_APK_URL, "place.datezone.uncut.v1"},
                {URLS.Torvavik.ClientServiceAddresses.GET_LAST_TEST_APP_URL, "place.datezone.beta.v1"},
        };
        // fetched as Android's DownloadManager fetches UtilsDownload's link: a plain HTTPS GET
        for (String[] p : packages) {
            HttpsURLConnection apk = (HttpsURLConnection) new URL(p[0]).openConnection();
            assertEquals(p[0], 200, apk.getResponseCode());
            assertEquals("application/vnd.android.package-archive", apk.getContentType());
            String archive;
            try (InputStream in = apk.getInputStream()) {
                // ISO_8859_1 maps each byte to exactly one char, so the binary archive survives
                // intact: startsWith("PK") checks the zip signature and contains() finds the text
                // entry.
                archive = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            assertTrue(p[0], archive.startsWith("PK") && archive.contains("Package: " + p[1]));
        }
        // A file name under APP_PATH that is not one of the listed packages must give 404.
        HttpsURLConnection other = (HttpsURLConnection) new URL(URLS.Torvavik.FULL_SECURE_CLIENT_SERVICE_ADDRESS_NO_PORT
                + URLS.Torvavik.AdzPaths.APP_PATH + "latest-other.apk").openConnection();
        assertEquals(404, other.getResponseCode());
    }

    @Test
    public void serviceTestsReportWhatTheServiceHolds() throws Exception {
        assertEquals("ok", json(client().getGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_PHP_URL))
                .getJSONObject("result").getString("php"));
        // An install is posted, and its reply left unchecked, so the installs table has at least
        // one row whatever order the tests run in.
        client().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.TRACK_INSTALLS_URL, "pkg=fun.rotator.v2&user_login=tracker3");
        JSONObject tables = json(client().getGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_MYSQL_URL))
                .getJSONObject("result").getJSONObject("tables");
        // The check is >= 1 rather than an exact count because other tests add rows to the same
        // table.
        assertTrue(tables.toString(), tables.getInt("installs") >= 1);

        List<MultipartPart> sent = new ArrayList<>();
        sent.add(new MultipartPart("param1", "value1", "text/plain", "UTF-8", false));
        // The two parts differ only in their last constructor argument; both values must come
        // back, keyed by part name.
        sent.add(new MultipartPart("param2", "value2", "text/plain", "UTF-8", true));
        JSONObject parts = json(client().postMultipart(URLS.Torvavik.ClientServiceAddresses.MULTIPART_TEST, sent))
                .getJSONObject("result").getJSONObject("parts");
        assertEquals("value1", parts.getJSONObject("param1").getString("value"));
        assertEquals("value2", parts.getJSONObject("param2").getString("value"));
    }
}
