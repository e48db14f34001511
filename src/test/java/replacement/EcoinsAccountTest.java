package replacement;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.settings.app.Developers;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.parsers.ResponseTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The eCoins account on the client service's api.php: app sign-in and sign-up as
 * SignUpActivityBase sends them, user sign-in, check-in and settings export / import as
 * TorUserImpl's account jobs send them, judged by ResponseTester as the app judges them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcoinsAccountTest {

    /** SignUpActivityBase.getAuthUrl / getSignUpUrl; TorUserImpl.getApiUrl gives the others on the same api.php. */
    private static final String API = "https://service.example/api.php?v=1.0";

    private static ReplacementServers servers;
    private static int users;
    private HttpClient<Socket> client;
    private String appId;
    private String userName;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppSide.servers();
    }

    @Before
    public void setUp() throws Exception {
        Context context = AppSide.app();
        client = AppSide.client(context);
        appId = context.getPackageName();
        userName = "ala" + (++users) + System.nanoTime();
        assertEquals("app signed in (200/531)", 6,
                ResponseTester.isAppApiAuth(post("auth", "app", RequestHelper.getAuthAppQuery(appId, Developers.CEPHEUS_MD5))));
        // SignUpActivityBase.signUp's form, with the default "email_id" id type
        assertTrue("registered (200/601)", ResponseTester.isUserRegistered(post("register", "user", UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncodedWhileEmptyParam("email_id", userName + "@example.org"),
                UtilsHttp.getPairUnEncoded("id_type", "email_id"),
                UtilsHttp.getPairUnEncoded("user_name", userName),
                UtilsHttp.getPairUnEncoded("name", "Ala"),
                UtilsHttp.getPairUnEncoded("user_password", "secret1"),
                UtilsHttp.getPairUnEncoded("gender", null),
                UtilsHttp.getPairUnEncoded("user_email", userName + "@example.org"),
                UtilsHttp.getPairUnEncoded("account_type", "user")))));
    }

    private ResponseResultWrapper<Object> post(String a, String s, String query) throws Exception {
        String url = UtilsHttp.joinPairs(API, UtilsHttp.getPairUnEncoded("a", a), UtilsHttp.getPairUnEncoded("s", s));
        return ResponseResultWrapper.fromNoDefMessage(client.post(url, query));
    }

    @Test
    public void registeredUserSignsIn() throws Exception {
        // 200/521
        assertEquals(4, ResponseTester.isUserAuth(post("auth", "user", RequestHelper.getUserQuery(userName, "secret1"))));
    }

    @Test
    public void signInWithKeepAliveIsAnsweredBeforeTheReadTimeout() throws Exception {
        // the client reads the answer to the end of the stream; a connection the server kept open
        // would end in a SocketTimeoutException after these 3 s
        client.setKeepAlive(true);
        client.setSocketReadTimeOut(3000);
        assertEquals(4, ResponseTester.isUserAuth(post("auth", "user", RequestHelper.getUserQuery(userName, "secret1"))));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // 417/532, ResponseTester.isUserBadCredentials' code
        assertEquals(-1, ResponseTester.isUserAuth(post("auth", "user", RequestHelper.getUserQuery(userName, "secret2"))));
    }

    @Test
    public void checkInCountsOncePerDay() throws Exception {
        String query = RequestHelper.getUserQueryRest(userName, null, RequestHelper.getAppIdQuery(appId));

        // 200/541, then 200/542
        assertEquals(7, ResponseTester.isUserCheckIn(post("account", "check_in", query)));
        assertEquals(-2, ResponseTester.isUserCheckIn(post("account", "check_in", query)));
        assertEquals(10, servers.api.account(userName).coins);
    }

    @Test
    public void exportedSettingsComeBackOnImport() throws Exception {
        String exported = "{\"prefs\":\"H4sIAAAAAAAAAw\"}";
        String body = UtilsHttp.joinPairs(RequestHelper.getAppIdQuery(appId), UtilsHttp.getPairUnEncoded("value", exported));

        // TorUserImpl reads both answers with isUserCheckIn (200/541)
        assertEquals(7, ResponseTester.isUserCheckIn(post("settings", "export", RequestHelper.getUserQueryRest(userName, null, body))));
        ResponseResultWrapper<Object> imported = post("settings", "import",
                RequestHelper.getUserQueryRest(userName, null, RequestHelper.getAppIdQuery(appId)));
        assertEquals(7, ResponseTester.isUserCheckIn(imported));
        // the exported files come back as TorUserImpl reads them: an array of {file_name, file_blob}
        JSONObject file = ((JSONArray) ((Map<?, ?>) imported.getResult()).get("value")).getJSONObject(0);
        assertEquals("prefs", file.getString("file_name"));
        assertEquals("H4sIAAAAAAAAAw", file.getString("file_blob"));
    }

    @Test
    public void theServiceSessionCookieGoesToNoOtherHost() throws Exception {
        // the client holds the service's api_session cookie from the app sign-in; a server of the
        // gateway's name, with the replacement servers' certificate, notes what cookies it gets
        HttpsServer gateway = HttpsServer.create(new InetSocketAddress(ReplacementServers.ADDRESS, 0), 4);
        gateway.setHttpsConfigurator(new HttpsConfigurator(AppSide.serverTls(new File("stubs/tls/server.p12"))));
        List<String> cookies = new CopyOnWriteArrayList<>();
        gateway.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        try {
            client.get("https://gateway.example:" + gateway.getAddress().getPort() + "/api.php?v=1.0&a=services&s=get_state");
            assertEquals(1, cookies.size());
            assertNull(cookies.get(0));
        } finally {
            gateway.stop(0);
        }
    }
}
