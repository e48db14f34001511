/*
 * Opens saved media and statistics from the Other settings and checks what each shows. For the
 * statistics, it posts two user-state reports to the client service between two refreshes and
 * expects the online and offline counts to grow by one each. refresh presses the button, waits for
 * it to turn enabled again, then reads the counts from cells found by tag; report posts one state
 * and requires a 200 reply.
 */
package screens;

import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.android.activities.AppStatistics;
import pl.torvavik.os.android.activities.mainview.BrowseSavedMediaActivityMainView;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.OtherSettingsPreferenceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the Other settings open the saved media, browsing
 * the user's folders, and the app statistics, filled from the client service's counts of users by
 * state.
 */
public class StatisticsScreenTest extends DatezoneScreens {

    @Test
    public void theOtherSettingsOpenSavedMediaAndStatistics() throws Exception {
        PreferenceFragment other = header(settings(logIn("anna_k", "anna-pass1")), 4, OtherSettingsPreferenceFragment.class);
        click(other, "Saved media");
        BrowseSavedMediaActivityMainView media = opened(BrowseSavedMediaActivityMainView.class);
        assertFalse(media.isFinishing());
        List<String> folders = texts(media.getWindow().getDecorView());
        // Only shown views are read, through texts, so the four folder entries must be visible.
        assertTrue(folders.toString(), folders.containsAll(List.of("<attachments>", "<films>", "<others>", "<pictures>")));

        click(other, "Statistics");
        View root = opened(AppStatistics.class).getWindow().getDecorView();
        // Before any refresh the total cell holds a placeholder text instead of a number.
        assertEquals("brak danych", cell(root, "razem:"));
        int[] before = refresh(root);
        // other users' states as their apps' remote sessions report them (a=ss): 1 logged in,
        // -1 logged out
        HttpClient<?> client = HttpClient.getClient(app.getSessionManager().getSettings());
        // A per-run suffix keeps the logins unique, so each report adds a new user rather than
        // updating one from an earlier run. For example, run 123 gives stat.one.123 and
        // stat.two.123.
        String run = String.valueOf(System.nanoTime());
        report(client, "one." + run, 1);
        report(client, "two." + run, -1);
        // One user with state 1 and one with state -1 raise online and offline by one each, and
        // the total cell must equal their sum.
        int[] after = refresh(root);
        assertEquals(before[0] + 1, after[0]);
        assertEquals(before[1] + 1, after[1]);
        assertEquals(String.valueOf(after[0] + after[1]), cell(root, "razem:"));
    }

    @Test
    public void theSavedMediaScreensToolbarHasItsBackground() throws Exception {
        PreferenceFragment other = header(settings(logIn("anna_k", "anna-pass1")), 4, OtherSettingsPreferenceFragment.class);
        click(other, "Saved media");
        BrowseSavedMediaActivityMainView media = opened(BrowseSavedMediaActivityMainView.class);
        assertNotNull(((MainView) media.getMainView()).getToolBar().getBackground());
    }

    private static void report(HttpClient<?> client, String login, int state) throws Exception {
        // The body is form-encoded: with login one.123 and state 1 it reads
        // a=ss&user_login=stat.one.123&state=1.
        assertEquals(200, client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL,
                "a=ss&user_login=stat." + login + "&state=" + state).getStatusCode());
    }

    /** Presses refresh and reads the online and offline counts the screen shows. */
    private static int[] refresh(View root) throws Exception {
        TextView refresh = root.findViewById(R.id.btRefresh);
        refresh.performClick();
        // The button must turn disabled right after the press, which shows a refresh is under way
        // before the wait for its end.
        assertFalse(refresh.isEnabled());
        assertTrue(idleUntil(refresh::isEnabled, 5000));
        // Index 0 is online and index 1 offline; parseInt throws if a cell still holds non-numeric
        // text.
        return new int[]{Integer.parseInt(cell(root, "online:")), Integer.parseInt(cell(root, "offline:"))};
    }

    private static String cell(View root, String label) {
        // The label is matched as the view's tag, not its text; a tag no view carries gives null,
        // and getText then throws.
        return ((TextView) root.findViewWithTag(label)).getText().toString();
    }
}
