/*
 * Drives the login screen reached without a session. It waits for the add-account dialog, opens
 * the known-issues screen from it and checks the grouped list, then opens the settings from the
 * same dialog and checks their headers and the first header's keys. Each wait polls the main
 * looper through idleUntil.
 */
package screens;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.projects.android.common.activities.errors.KnownIssuesMainViewActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppSettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start, without a login: the login dialog's known
 * issues, from the client service, and its settings, which show the app screen only.
 */
public class DatingSiteScreensTest extends DatezoneScreens {

    @Test
    public void theLoginDialogShowsTheKnownIssuesAndTheAppSettings() throws Exception {
        app.getSessionManager().checkLogin(boot.getActivityRegisteredCode());
        started(LoginActivity.class);
        // idleUntil polls every 50 ms for up to 3 s, and a non-null dialog means the one with that
        // text is up. The same lookup is reused below.
        assertTrue(idleUntil(() -> shownDialogWith("Add account") != null, 3000));
        shownDialogWith("Add account").findViewById(R.id.btKnownIssues).performClick();
        View root = opened(KnownIssuesMainViewActivity.class).getWindow().getDecorView();
        // The list fills only after the service's text arrives, so this waits up to 5 s for at
        // least one ExpandableListView in the tree.
        assertTrue(idleUntil(() -> !all(root, ExpandableListView.class).isEmpty(), 5000));
        // one group per version tag of the service's text in the user's language
        assertEquals(2, all(root, ExpandableListView.class).get(0).getExpandableListAdapter().getGroupCount());
        List<String> texts = texts(root);
        // The collected texts serve as the failure message, so a miss shows what the screen held
        // instead.
        assertTrue(texts.toString(), texts.contains("Known issues"));

        // The dialog is looked up again after the known-issues screen opened, so it is expected to
        // still be showing.
        shownDialogWith("Add account").findViewById(R.id.btSettings).performClick();
        PreferenceActivity settings = opened(SettingsPreferenceActivity.class);
        // The third header has no title; titles passes its null through String.valueOf, which
        // yields the text null.
        assertEquals(List.of("App settings", "Restart the app", "null"), titles(settings));
        assertTrue(keys(header(settings, 0, AppSettingsFragment.class)).contains("slDefaultUserLogin_key"));
    }
}
