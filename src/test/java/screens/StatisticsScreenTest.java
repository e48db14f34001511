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
        // users' states as the app's remote session reports them (a=ss)
        HttpClient<?> client = HttpClient.getClient(ItraActivity.getDefaultSettings());
        client.initializeKeyStore(app);
        for (String report : new String[]{"user_login=stat.one&state=1", "user_login=stat.two&state=1", "user_login=stat.three&state=-1"}) {
            assertEquals(200, client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.USER_STATE_URL, "a=ss&" + report).getStatusCode());
        }

        AppStatistics statistics = Robolectric.buildActivity(AppStatistics.class, new Intent(app, AppStatistics.class)).setup().get();
        View root = statistics.getWindow().getDecorView();
        assertEquals("brak danych", cell(root, "razem:"));
        TextView refresh = root.findViewById(R.id.btRefresh);
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        assertTrue(idleUntil(refresh::isEnabled, 5000));

        int online = Integer.parseInt(cell(root, "online:"));
        int offline = Integer.parseInt(cell(root, "offline:"));
        assertTrue(online + "/" + offline, online >= 1 && offline >= 2);
        assertEquals(String.valueOf(online + offline), cell(root, "razem:"));
    }

    private static String cell(View root, String label) {
        return ((TextView) root.findViewWithTag(label)).getText().toString();
    }
}
