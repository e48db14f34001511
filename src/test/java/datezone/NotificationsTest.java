package datezone;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.notifications.NotificationsActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.services.user_panel.notifications.ExtendedNotificationWrapper;

import static datezone.DatingSite.profileScreen;
import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 15 from the datezone program's start: the home's notifications page lists what the dating
 * site notified (another member's invitation), and a long press on the row offers the inviter's
 * profile, which opens; the notifications dialog (NotificationsActivity, the manifest's
 * showActivityRecordAction) lists the records it is opened with, and its "Close" ends it.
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
    public void theNotificationsDialogListsItsRecordsAndCloses() throws Exception {
        logIn("anna_k", "anna-pass1");
        ArrayList<Parcelable> records = new ArrayList<>();
        records.add(record("message.103", "Nowa wiadomość", "ola_z wysłała Ci wiadomość"));
        records.add(record("notification", "Powiadomienie", "marek_w zaprasza Cię do grona znajomych"));
        Intent show = new Intent("showActivityRecordAction").setClass(app, NotificationsActivity.class)
                .putParcelableArrayListExtra("notificationsBundleKey", records);
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, show).setup().get();
        List<String> shown = dialogTexts("Lista powiadomień:");
        assertTrue(shown.toString(), shown.containsAll(List.of("Close", "Clear", "Nowa wiadomość", "ola_z wysłała Ci wiadomość",
                "Powiadomienie", "marek_w zaprasza Cię do grona znajomych")));
        for (TextView t : all(shownDialogWith("Close").getWindow().getDecorView(), TextView.class)) {
            if ("Close".contentEquals(t.getText())) t.performClick();
        }
        assertTrue(idleUntil(screen::isFinishing, 2000));
    }

    /** A record as the app builds its notifications (UtilsNotifications), wrapped with its tag. */
    private ExtendedNotificationWrapper record(String tag, String title, String text) {
        return new ExtendedNotificationWrapper(UtilsNotifications.getStandardNotificationBuilder(app, null, title, text, null,
                R.drawable.mail_draw_48, System.currentTimeMillis(), true, null).build(), tag, 0, null, 0, 0);
    }

    /** Another member, on the dating site: signs in there and invites the member with that id. */
    private static void invite(String login, String password, int id) throws Exception {
        HttpClient site = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String form = site.send(HttpRequest.newBuilder(URI.create("https://www.datezone.com/index.php?action=logowanie")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(token.find());
        post(site, "action=logowanie", "token=" + token.group(1) + "&login=" + login + "&haslo=" + password);
        post(site, "action=datezone&mode=zapros_uzytkownika_do_znajomych", "id=" + id);
    }

    private static void post(HttpClient site, String query, String body) throws Exception {
        site.send(HttpRequest.newBuilder(URI.create("https://www.datezone.com/index.php?" + query))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }
}
