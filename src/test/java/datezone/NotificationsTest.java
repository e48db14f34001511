package datezone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.NotificationSettingsPreferenceFragment;

import static datezone.DatingSite.profileScreen;
import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home's notifications page lists what the dating
 * site notified (another member's invitation), and a long press on the row offers the inviter's
 * profile, which opens; notices the site makes for the member come to the app (its
 * NotificationsService) as the app's notification, which opens the notifications dialog listing
 * them, a message's row opening its conversation, and nothing is posted with the Notification
 * settings' switch for new notifications off.
 */
public class NotificationsTest extends DatezoneStart {

    @Test
    public void anInvitationsRowOpensTheInvitersProfile() throws Exception {
        invite("marek_w", "marek-pass1", 103);
        DatezoneHomeActivity home = logIn("ola_z", "ola-pass12");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 4);
        String invitation = "marek_w zaprasza Cię do grona znajomych";
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).contains(invitation), 5000));
        View row = null;
        for (TextView t : all(root, TextView.class)) if (t.isShown() && invitation.contentEquals(t.getText())) row = t;
        while (!row.performLongClick()) row = (View) row.getParent();
        View actions = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(actions).toString(), idleUntil(() -> texts(actions).equals(List.of("Show profile marek_w")), 2000));
        AbsListView list = all(actions, AbsListView.class).get(0);
        list.getAdapter().getView(0, null, list).performClick();
        idleUntil(() -> false, 300);
        View page = profileScreen(shadowOf(app).getNextStartedActivity()).getWindow().getDecorView();
        assertTrue(texts(page).toString(), idleUntil(() -> texts(page).containsAll(List.of("marek_w ●", "Wiek: 36")), 5000));
    }

    @Test
    public void theSitesNoticesShowAsTheAppsNotificationThatOpensTheDialog() throws Exception {
        DatezoneHomeActivity home = logIn("ola_z", "ola-pass12");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // the Notification settings' switch for new notifications off: the site's notice is not posted
        PreferenceFragment settings = header(settings(home), 2, NotificationSettingsPreferenceFragment.class);
        click(settings, "New notifications");
        HttpClient tomek = signedIn("tomek_b", "tomek-pass1");
        post(tomek, "action=datezone&mode=zapros_uzytkownika_do_znajomych", "id=103");
        assertFalse(runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 4000));
        // on again, the next notice posts the notification of both
        click(settings, "New notifications");
        post(tomek, "action=user_panel&mode=zapisz_wiadomosc_odebrane&id=103", "tresc=Cze%C5%9B%C4%87!");
        assertTrue(runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty() && "2 new notifications".equals(
                String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE))), 10000));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);

        posted.contentIntent.send();
        started(NotificationsActivity.class);
        String invitation = "Użytkownik tomek_b zaprasza Cię do grona znajomych", mail = "tomek_b wysłał(a) Ci wiadomość";
        assertTrue(runUntil(() -> shownDialogWith(mail) != null, 3000));
        assertTrue(dialogTexts(mail).toString(), dialogTexts(mail).contains(invitation));
        // the message's row opens its conversation
        ListView list = all(shownDialogWith(mail).getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(mail)) tap(list, list.getChildAt(i));
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent conversation = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivityMainView.class.getName(), conversation.getComponent().getClassName());
        assertEquals("104", conversation.getStringExtra(ConversationActivityMainView.CONVERSATION_ID_KEY));
    }

    /** Another member, on the dating site: signs in there and invites the member with that id. */
    private static void invite(String login, String password, int id) throws Exception {
        post(signedIn(login, password), "action=datezone&mode=zapros_uzytkownika_do_znajomych", "id=" + id);
    }

    /** Another member signed in on the dating site (its login form). */
    private static HttpClient signedIn(String login, String password) throws Exception {
        HttpClient site = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String form = site.send(HttpRequest.newBuilder(URI.create("https://www.datezone.com/index.php?action=logowanie")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(token.find());
        post(site, "action=logowanie", "token=" + token.group(1) + "&login=" + login + "&haslo=" + password);
        return site;
    }

    private static void post(HttpClient site, String query, String body) throws Exception {
        site.send(HttpRequest.newBuilder(URI.create("https://www.datezone.com/index.php?" + query))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
