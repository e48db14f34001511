/*
 * Sends requests to the SMS gateway the way SmsFree's screens build them, through the app's
 * client, then checks both the parsed replies and the messages held by the running gateway server
 * (servers.gateway). Before each test, setUp takes the gateway URL and app id from
 * UtilsSmsGatewayApp for the loaded app context. sendQuery builds the send form; the first test
 * feeds that reply's id and state into a state_update. The other tests cover a refused recipient,
 * the gateway's state text and the caller's address.
 */
package replacement;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.Socket;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.google.isms.UtilsSmsGatewayApp;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SMS gateway's jobs as SmsFree calls them (NewSmsActivity, WelcomeActivity, SmsFreeApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsGatewayTest {

    private static ReplacementServers servers;
    private Context context;
    private HttpClient<Socket> client;
    private String url;
    private String appId;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = AppSide.servers();
    }

    @Before
    public void setUp() throws Exception {
        context = AppSide.app();
        client = AppSide.client(context);
        url = UtilsSmsGatewayApp.getSrvUrl(context);
        appId = UtilsSmsGatewayApp.getAppId(context);
    }

    /** The pairs of NewSmsActivity.getQuery1 that the gateway reads. */
    private String sendQuery(String recipient, String text) {
        // Sender and signature are fixed, and tstamp is the current Unix time as text, so only the
        // recipient and text vary between tests.
        return UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("app_id", appId),
                UtilsHttp.getPairUnEncoded("a", "sm"),
                UtilsHttp.getPairUnEncoded("s", "1"),
                UtilsHttp.getPairUnEncoded("state", "1"),
                UtilsHttp.getPairUnEncoded("sender", "+48600100200"),
                UtilsHttp.getPairUnEncoded("recipient", recipient),
                UtilsHttp.getPairUnEncoded("message", text),
                UtilsHttp.getPairUnEncoded("sender_signature", "Ala"),
                UtilsHttp.getPairUnEncoded("tstamp", UtilsTime.currentMillisToUnixAsString()));
    }

    @Test
    public void sendThenStateUpdateQueuesTheMessage() throws Exception {
        IHttpRawResponse response = client.post(url, sendQuery("+48600300400", "hello"));
        JSONObject result = RequestResponseParser.getResultAs(response, JSONObject.class);
        // A reply without an id yields 0; no stored message is then found below, and
        // findFirst().get() throws NoSuchElementException.
        final int id = result.optInt("id", 0);
        // NewSmsActivity.getQueryC: the id and state of the first reply go back as state_update
        response = client.post(url, UtilsHttp.joinPairs(
                UtilsHttp.getPairUnEncoded("app_id", appId),
                UtilsHttp.getPairUnEncoded("a", "sm"),
                UtilsHttp.getPairUnEncoded("s", "state_update"),
                UtilsHttp.getPairUnEncoded("id", String.valueOf(id)),
                UtilsHttp.getPairUnEncoded("state", String.valueOf(result.optInt("state", 0))),
                UtilsHttp.getPairUnEncoded("tstamp", UtilsTime.currentMillisToUnixAsString())));
        result = RequestResponseParser.getResultAs(response, JSONObject.class);

        // After state_update the reply's state is 4096, while the stored message must be in
        // STATE_QUEUED.
        assertEquals(4096, result.optInt("state", 0));
        SmsGatewayServer.Message kept = servers.gateway.messages().stream().filter(m -> m.id == id).findFirst().get();
        // The recipient sent as "+48600300400" is stored as "600300400", without the +48 prefix.
        assertEquals("600300400", kept.recipient);
        assertEquals("hello", kept.text);
        assertEquals(SmsGatewayServer.STATE_QUEUED, kept.state);
    }

    @Test
    public void badRecipientIsRefused() throws Exception {
        // The count is taken first so the last assertion can show that the refused message added
        // nothing.
        int before = servers.gateway.messages().size();
        IHttpRawResponse response = client.post(url, sendQuery("12345", "hello"));

        ResponseResultWrapper<Object> wrapped = ResponseResultWrapper.fromNoDefMessage(response);
        // "12345" is refused with HTTP 417, yet the same response still carries a result whose
        // state is STATE_BAD_NUMBER.
        assertEquals(417, wrapped.getStatusCode());
        assertEquals(SmsGatewayServer.STATE_BAD_NUMBER,
                RequestResponseParser.getResultAs(response, JSONObject.class).optInt("state", 0));
        assertEquals(before, servers.gateway.messages().size());
    }

    @Test
    public void gatewayStateAsWelcomeActivityShowsIt() throws Exception {
        // getEncodeUrl adds the services/get_state query to the gateway URL, and the result must
        // be a text starting with "Gateway online:".
        IHttpRawResponse raw = client.get(UtilsHttp.getEncodeUrl(url, "a=services&s=get_state"));

        String status = ResponseResultWrapper.fromNoDefMessageResultAsString(raw).getResult();
        assertTrue(status, status.startsWith("Gateway online:"));
    }

    @Test
    public void externalIpAsSmsFreeAppRegistersIt() throws Exception {
        String ipUrl = UtilsHttp.joinPairs(url, UtilsHttp.getPairUnEncoded("a", "services"),
                UtilsHttp.getPairUnEncoded("s", "get_ip"));

        // The trimmed body must be a loopback address; InetAddress.getByName would also accept a
        // host name and resolve it.
        String ip = client.get(ipUrl).getBody().trim();
        assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
    }
}
