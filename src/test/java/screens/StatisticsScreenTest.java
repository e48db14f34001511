package screens;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.android.activities.AppStatistics;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 27: the app statistics screen, filled from the client service's counts of users by state. */
public class StatisticsScreenTest extends AppStart {

    @Test
    public void refreshShowsTheUsersCountedByState() throws Exception {
        HttpClient<?> client = HttpClient.getClient(ItraActivity.getDefaultSettings());
        client.initializeKeyStore(app);
        AppStatistics statistics = Robolectric.buildActivity(AppStatistics.class, new Intent(app, AppStatistics.class)).setup().get();
        View root = statistics.getWindow().getDecorView();
        assertEquals("brak danych", cell(root, "razem:"));
        int[] before = refresh(root);

        // users' states as the app's remote session reports them (a=ss): 1 logged in, -1 logged out
        String run = String.valueOf(System.nanoTime());
        report(client, "one." + run, 1);
        report(client, "two." + run, 1);
        report(client, "three." + run, -1);
        report(client, "four." + run, -1);
        int[] after = refresh(root);
        assertEquals(before[0] + 2, after[0]);
        assertEquals(before[1] + 2, after[1]);
        assertEquals(String.valueOf(after[0] + after[1]), cell(root, "razem:"));

        // one of them logs out: one fewer online, one more offline
        report(client, "one." + run, -1);
        int[] moved = refresh(root);
        assertEquals(before[0] + 1, moved[0]);
        assertEquals(before[1] + 3, moved[1]);
    }

    private static void report(HttpClient<?> client, String login, int state) throws Exception {
        assertEquals(200, client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL,
                "a=ss&user_login=stat." + login + "&state=" + state).getStatusCode());
    }

    /** Presses refresh and reads the online and offline counts the screen shows. */
    private static int[] refresh(View root) throws Exception {
        TextView refresh = root.findViewById(R.id.btRefresh);
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        assertTrue(idleUntil(refresh::isEnabled, 5000));
        return new int[]{Integer.parseInt(cell(root, "online:")), Integer.parseInt(cell(root, "offline:"))};
    }

    private static String cell(View root, String label) {
        return ((TextView) root.findViewWithTag(label)).getText().toString();
    }
}
