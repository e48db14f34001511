/*
 * Drives the settings screen the way a user would. Each test opens it from the welcome screen's
 * Settings button and reads the header titles from its list adapter. Headers are clicked through
 * onHeaderClick, and the test then checks which preference fragment is visible or which intent was
 * started. The helpers titles, clickHeader and shownScreen all work on that one
 * PreferenceActivity, and clickHeader idles after the click so the fragment transaction has run
 * before shownScreen looks. Two tests write to the shared default settings, and the header test
 * restores the enabled list in a finally block so later tests see the original headers.
 */
package smsfree;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.DebugSettingsFragment;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.HOFSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppSettingsFragment;
import pl.torvavik.projects.android.software.devcode.smsfree.R;
import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings screen lists the headers SmsFreeApp enables, each opening its screen. */
public class SettingsTest extends AppStart {

    @Test
    public void settingsListTheEnabledHeadersEachOpeningItsScreen() throws Exception {
        PreferenceActivity settings = openSettingsFromWelcome();
        // The order is the adapter's order, and the steps below rely on it: positions 0 to 2 are
        // the fragment headers, 3 is More apps, 4 is Debug settings and 5 is Restart the app.
        assertEquals(List.of("App settings", "Hall of fame", "eCoins account", "More apps", "Debug settings", "Restart the app"),
                titles(settings));

        // The array is indexed by header position, so screens[i] is the fragment expected after
        // clicking header i.
        Class<?>[] screens = {AppSettingsFragment.class, HOFSettingsFragment.class, ECoinsAccountPreferenceFragment.class};
        for (int i = 0; i < screens.length; i++) {
            clickHeader(settings, i);
            PreferenceFragment shown = shownScreen(settings);
            assertEquals(screens[i], shown.getClass());
            // A non-empty preference screen shows the fragment inflated its preferences and was
            // not just instantiated; the simple name becomes the failure message.
            assertTrue(screens[i].getSimpleName(), shown.getPreferenceScreen().getPreferenceCount() > 0);
            // Back pops the fragment so the next click starts again from the header list, and the
            // idle lets the back-stack change finish first.
            settings.onBackPressed();
            idleUntil(() -> false, 100);
        }
        // Debug settings sits at position 4, after the More apps link, so it is checked outside
        // the loop whose indexes run only from 0 to 2.
        clickHeader(settings, 4);
        assertEquals(DebugSettingsFragment.class, shownScreen(settings).getClass());
        settings.onBackPressed();

        // "More apps" opens the store's page of the app's developer
        clickHeader(settings, 3);
        // More apps starts an activity instead of showing a fragment, so the check reads the next
        // intent recorded on the activity's shadow.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://dev?id=devcode.software", store.getDataString());

        // "Restart the app" starts the app anew under its instrumentation, and its start-up
        // releases the launcher
        clickHeader(settings, 5);
        // A one-element array lets the lambda store the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] launch = new Intent[1];
        // The condition both searches and records. The wait succeeds once launcherOfARestart
        // returns a launch, and fails after 10 seconds.
        assertTrue("restarted into the launcher", idleUntil(() -> (launch[0] = launcherOfARestart()) != null, 10000));
        // Building the welcome screen from the found launch intent shows that the restarted app
        // reaches the same four buttons as a fresh start.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch[0]).setup().get();
        assertEquals(List.of("New SMS", "Sign up", "Check gateway status", "Settings"), WelcomeTest.buttonTexts(welcome.getWindow().getDecorView()));
    }

    /** The launch of the launcher by an app other than the one the test started, or null. */
    private Intent launcherOfARestart() {
        // The application is read anew on each call because after the restart it may no longer be
        // the one held in app.
        Application now = RuntimeEnvironment.getApplication();
        // The loop runs only while the current application differs from app. It drains the started
        // activities one by one until null, so launches of other screens are consumed and skipped.
        for (Intent next; now != app && (next = shadowOf(now).getNextStartedActivity()) != null; ) {
            if (WelcomeActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        // Null keeps the caller polling; this also covers the time before the application has been
        // replaced.
        return null;
    }

    @Test
    public void aHeaderNotEnabledIsNotListed() throws Exception {
        ISettings appSettings = ItraActivity.getDefaultSettings();
        // The enabled list is saved before it is changed, and this saved value is what the finally
        // block restores.
        int[] enabled = appSettings.getSafeEnabledPreferenceHeaderList();
        try {
            // Only these three ids stay enabled. The assertion shows that Hall of fame, More apps
            // and Restart the app drop out while the rest keep their relative order.
            appSettings.setEnabledPreferenceHeaderList(new int[]{R.id.app_settings, R.id.ecoins, R.id.debug_settings});
            PreferenceActivity settings = openSettingsFromWelcome();
            assertEquals(List.of("App settings", "eCoins account", "Debug settings"), titles(settings));
        } finally {
            // Restoring in finally means a failed assertion still leaves the shared default
            // settings as the other tests expect them.
            appSettings.setEnabledPreferenceHeaderList(enabled);
        }
    }

    /** The debug settings' set of enabled frameworks: a framework ticked in it is enabled, one left out is not. */
    @Test
    public void aFrameworkTickedInTheEnabledSetIsEnabled() {
        // commit, unlike apply, writes before returning, so the two checks that follow read the
        // new set.
        ISettings appSettings = ItraActivity.getDefaultSettings();
        // 10: the debug settings' file
        appSettings.getSharedPreferenceForName(10).edit()
                .putStringSet(app.getString(R.string.pref_enable_frameworks_key), Set.of("firebase")).commit();
        // Only firebase is in the set, so firebase is on and the permission framework is off; the
        // check reads membership of the set.
        assertTrue(appSettings.isFirebaseFrameworkEnabled());
        assertFalse(appSettings.isPermissionFrameworkEnabled());
    }

    /** Only the fragments of its headers open in it (the licence activation screen is not one of them). */
    @Test
    public void aFragmentOfNoHeaderIsRefused() throws Exception {
        // PreferenceActivity validates a fragment requested through EXTRA_SHOW_FRAGMENT while it
        // is created, and it throws IllegalArgumentException for one it refuses.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.ActivationSettingsPreferenceFragment");
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(SettingsActivity.class, intent).setup());
        // Only the start of the message is matched, because the fragment's name follows in the
        // rest of it.
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Invalid fragment for this activity"));
    }

    private PreferenceActivity openSettingsFromWelcome() throws InterruptedException {
        WelcomeActivity welcome = WelcomeTest.openWelcome();
        WelcomeTest.button(welcome, "Settings").performClick();
        // The button only records an intent on the welcome shadow. The settings activity is built
        // from that same intent, so any extras the button adds reach it.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idleUntil(() -> false, 300);
        return settings;
    }

    private static List<String> titles(PreferenceActivity settings) {
        ListAdapter adapter = settings.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header.getTitle takes Resources because a title may be a resource id or literal
            // text; String.valueOf turns the resulting CharSequence into a String.
            titles.add(String.valueOf(((PreferenceActivity.Header) adapter.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }

    private static void clickHeader(PreferenceActivity settings, int position) throws InterruptedException {
        // Instead of a click on the list view, onHeaderClick is called with the adapter's header
        // at the same position.
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(position), position);
        idleUntil(() -> false, 100);
    }

    private static PreferenceFragment shownScreen(PreferenceActivity settings) {
        PreferenceFragment shown = null;
        // Only a visible PreferenceFragment counts, so one left hidden by an earlier back press is
        // skipped. If several are visible, the last in the manager's list is kept.
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment && f.isVisible()) shown = (PreferenceFragment) f;
        }
        // Failing here gives a clear message when a click opened nothing, instead of a
        // NullPointerException in the caller.
        assertFalse("no screen shown", shown == null);
        return shown;
    }
}
