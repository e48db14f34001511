/*
 * Each test first checks that the app's default Settings exist and are initialized, then starts
 * IrunService with action 1 and installs GAME, as a new app or as a replacement. It then idles for
 * 300 ms so the install broadcast is handled. The assertions read the next started activity and
 * the notice whose text names GAME.
 */
package family;

import android.content.Intent;

import org.junit.Test;

import pl.torvavik.os.android.google.irun.IrunService;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IrunService, started with action START, watches installs: a newly installed app is
 * noted in a notification ("started:false": this app's settings hold no
 * ecoins_auto_launch_installed_pkg, so nothing is opened).
 */
public class IrunServiceTest extends FamilyStart {

    private static final String GAME = "fun.rotator.v1";

    private void startWatching() throws Exception {
        startWatching(false);
    }

    private void startWatching(boolean replacing) throws Exception {
        ISettings settings = Settings.getDefaultNoThrow();
        assertNotNull(settings);
        assertTrue(settings.isInitialized());
        startService(new Intent(app, IrunService.class).putExtra("action_key", 1), IrunService.class);
        // The replacing flag travels as EXTRA_REPLACING in the PACKAGE_ADDED broadcast; it is the
        // only difference between the two tests.
        install(GAME, replacing);
        idleUntil(() -> false, 300);
    }

    @Test
    public void installIsNotedAndNotOpened() throws Exception {
        startWatching();
        // No activity may have been started for the install.
        assertNull(shadowOf(app).getNextStartedActivity());
        String notice = noticeNaming(GAME);
        assertNotNull(notice);
        assertTrue(notice, notice.endsWith(":false"));
    }

    @Test
    public void updateOfAnInstalledAppIsIgnored() throws Exception {
        startWatching(true);
        assertNull(noticeNaming(GAME));
    }
}
