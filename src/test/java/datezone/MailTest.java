package datezone;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 20: a mail conversation, read by the app's MessagesParser, and a message sent as the
 * conversation screen sends it (MessageToSend's address and body).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailTest extends DatingSite {

    @Test
    public void sendsAMessageIntoTheConversation() throws Exception {
        ISUser user = logIn("anna_k", "anna-pass1");
        HttpClient client = HttpClient.getClient(settings);
        MessageToSend toOla = new MessageToSend("103", "Do zobaczenia w sobotę!", null);
        assertTrue(client.postWithCookies(toOla.getURL(), toOla.getQuery(), cookies(user)).isStatus200());

        IHttpRawResponse page = HttpClient.getClient(settings)
                .postWithCookies(URLS.DatezoneUrls.GET_ALL_MESSAGES_FOR_USER_PAGE, "id=103", cookies(user));
        List<? extends IMessage> messages = new MessagesParser().getMessageListFromIDocument(
                UserMessage.class, 101, "anna_k", "103", page.getAsIDocumentForUTF8());
        List<String> texts = new ArrayList<>();
        for (IMessage m : messages) texts.add(((Message) m).getText());
        assertEquals("Cześć! Idziemy w sobotę w góry?", texts.get(0));
        assertEquals("Do zobaczenia w sobotę!", texts.get(texts.size() - 1));
    }
}
