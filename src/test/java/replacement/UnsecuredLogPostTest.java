package replacement;

import org.junit.Test;

import pl.torvavik.base.common.logger.LogSender;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.os.android.handlers.ShutdownHookHandler;
import pl.torvavik.os.android.threads.ShutdownThread;
import pl.torvavik.projects.android.datezone.network.URLS;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LogSender's unsecured mode posts to the client service's unsecured host over plain HTTP, its
 * address built by the app's start from the project delegate's client service.
 */
public class UnsecuredLogPostTest extends AppStart {

    @Test
    public void unsecuredLogPostReachesTheService() throws Exception {
        String url = URLS.Torvavik.ClientServiceAddresses.UNSEC_LOG_POST_URL;
        assertEquals("http://unsec-" + URLS.Torvavik.CLIENT_SERVICE_SERVER_NAME + ":80/logs/getlogs.php?action=send_logs", url);

        ShutdownThread shutdown = new ShutdownThread(app, new ShutdownHookHandler(app));
        new LogSender(shutdown, "java.lang.IllegalStateException: sent unsecured", "tester", "1.0",
                LogSender.SendStatus.UNSECURED_MODE).run();

        assertEquals(LogSender.SendStatus.SENT, shutdown.getLogsStatus());
        ClientServiceServer.LogUpload upload = servers.clientService.logs().get(servers.clientService.logs().size() - 1);
        assertTrue(upload.report, upload.report.contains("sent unsecured"));
    }

    @Test
    public void unsecuredHostTakesNothingButLogs() throws Exception {
        // plain HTTP, as LogSender's unsecured mode posts: the client without the key store
        HttpRawResponse reply = HttpClient.getClient().getGetAsHttpRaw(
                URLS.Torvavik.FULL_UNSECURE_CLIENT_SERVICE_ADDRESS + URLS.Torvavik.AdzPaths.GET_IP_PATH);
        assertEquals(404, reply.getStatusCode());
    }
}
