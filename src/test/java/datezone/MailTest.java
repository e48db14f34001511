package datezone;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.dao.IMessage;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

import static datezone.DatingSite.pick;
import static datezone.DatingSite.profileScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;

/**
 * From the datezone program's start: a profile's mail item (the profile as the exact
 * search by name opens it) opens the conversation with the messages both ways, read from the
 * dating site; a typed message is sent into it and comes back in the list, empty text is refused.
 */
public class MailTest extends DatezoneStart {

    @Test
    public void aProfilesMailItemOpensTheConversationAndSendsAMessageIntoIt() throws Exception {
        ShowProfileActivity<?, ?> profile = profileScreen(ProfileTest.byExactName(logIn("anna_k", "anna-pass1"), "ola_z"));
        pick(profile, profile.getString(R.string.itemMail_title));
        idleUntil(() -> false, 300);
        View root = started(ConversationActivityMainView.class).getWindow().getDecorView();
        // the received message and the sent one, the received one under her name
        ListView list = root.findViewById(R.id.lvConversation);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() >= 2, 5000));
        assertTrue(rows(list).toString(), rows(list).containsAll(List.of("ola_z", "Cześć! Idziemy w sobotę w góry?", "Jasne, o 7 na dworcu.")));

        EditText message = root.findViewById(R.id.etMessage);
        root.findViewById(R.id.btSendMessage).performClick();
        assertEquals(root.getContext().getString(R.string.message_cant_be_empty_text), String.valueOf(message.getError()));
        message.setText("Do zobaczenia w sobotę!");
        root.findViewById(R.id.btSendMessage).performClick();
        assertTrue(rows(list).toString(), idleUntil(() -> rows(list).contains("Do zobaczenia w sobotę!"), 5000));
        assertEquals("", message.getText().toString());
    }

    @Test
    public void aBatchWithAFailingOperationFailsForItsCaller() {
        // a message stored, then a check that finds no such message: the batch is rolled back,
        // and its caller is told so instead of getting the results as if it had succeeded
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(AppContentProvider.ALL_MESSAGES_URI)
                .withValue(MessagesTable.COLUMN_MESSAGE_ID, 9001L).withValue(MessagesTable.COLUMN_TEXT, "Hej").build());
        batch.add(ContentProviderOperation.newAssertQuery(AppContentProvider.ALL_MESSAGES_URI)
                .withSelection(MessagesTable.COLUMN_MESSAGE_ID + "=?", new String[]{"9002"}).withExpectedCount(1).build());
        assertThrows(OperationApplicationException.class,
                () -> app.getContentResolver().applyBatch(AppContentProvider.PROVIDER_NAME, batch));
    }

    @Test
    public void aMessageBuiltWithItsTimeIsStoredWithIt() throws Exception {
        logIn("anna_k", "anna-pass1");
        ISessionManager sm = app.getSessionManager();
        long sent = UtilsManipulation.string2long("14.06.2025 10:30");
        List<List<? extends IMessage>> conversations = new ArrayList<>();
        conversations.add(List.of(new UserMessage((int) sm.getCurrentUser().getBaseData().getId(), -1L, "ola_z", "ola_z", "Do jutra!", sent, "")));
        sm.getMessageSet().addMessageArrayOfConversations(UserMessage.class, sm, conversations);
        try (Cursor stored = app.getContentResolver().query(AppContentProvider.ALL_MESSAGES_URI, new String[]{MessagesTable.COLUMN_TIMESTAMP},
                MessagesTable.COLUMN_TEXT + "=?", new String[]{"Do jutra!"}, null)) {
            assertTrue(stored.moveToFirst());
            assertEquals(sent, stored.getLong(0));
        }
    }

    /** The texts of the conversation list's rows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class)) rows.add(t.getText().toString());
        }
        return rows;
    }
}
