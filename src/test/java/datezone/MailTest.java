package datezone;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.Message;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.dao.MessageToSend;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.parsers.MessagesParser;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;

/**
 * Job 20: a mail conversation, read by the app's MessagesParser, and a message sent as the
 * conversation screen sends it (MessageToSend's address and body); the conversation screen as a
 * profile's mail item opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailTest extends DatingSite {

    @After
    public void endSessionManager() {
        SM.requestDeInitializedState("SM-D", true);
    }

    @Test
    public void aProfilesMailItemOpensTheConversationWithTheMessagesBothWays() throws Exception {
        DatezoneHomeActivity home = home(startSessionManager(settings), user("anna_k", "anna-pass1"), settings);
        // her profile as search by name and the notifications open it, then its mail item
        new ShowProfileByName(home, "ola_z").run();
        ShowProfileActivity<?, ?> profile = profileScreen(shadowOf(home).getNextStartedActivity());
        pick(profile, "Item Mail");
        idleUntil(() -> false, 300);
        Intent conversation = shadowOf(profile).getNextStartedActivity();
        View root = Robolectric.buildActivity(ConversationActivityMainView.class, conversation).setup().get().getWindow().getDecorView();
        // the received message and the sent one, stored with the logged-in user's side filled in:
        // the list's rows, the received one under her name
        ListView list = root.findViewById(R.id.lvConversation);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() >= 2, 5000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class)) rows.add(t.getText().toString());
        }
        assertTrue(rows.toString(), rows.containsAll(List.of("ola_z", "Cześć! Idziemy w sobotę w góry?", "Jasne, o 7 na dworcu.")));
    }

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
