/*
 * Logs in, opens the settings from the home and walks their headers. Each test reaches a fragment
 * by its header index and acts on its preferences by key. The first test checks the headers'
 * titles and keys, then follows the account screen's agreements link through two restarts of the
 * agreements screen, the second after turning the hunting switch on. The others pick list items
 * through the latest alert dialog, read summaries, and wait on the message line through liner,
 * which gives null until that line is shown.
 */
package screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.android.activities.sessionguardedpreference.AgreementsPreferenceActivity;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.ActivationSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AgreementsSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppUserSettingsPrefFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.NotificationSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.OtherSettingsPreferenceFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;

/**
 * From the datezone program's start: the settings the home's options menu opens, their
 * headers and the screens they show (the account screen opening the agreements), the activation
 * of a packet with a code.
 */
public class SettingsScreensTest extends DatezoneScreens {

    @Test
    public void theHomesSettingsShowTheUsersScreensAndAgreements() throws Exception {
        PreferenceActivity settings = settings(logIn("anna_k", "anna-pass1"));
        // The order matters: the header indices used below (0 app, 1 account, 2 notifications, 3
        // activation, 4 other) follow this list.
        assertEquals(List.of("App settings", "Account settings", "Notifications", "Activation", "Other", "Restart the app"),
                titles(settings));
        // keys flattens nested categories depth-first and skips preferences without a key, so
        // containsAll checks presence whatever the category.
        assertTrue(keys(header(settings, 0, AppSettingsFragment.class)).containsAll(List.of("slDefaultUserLogin_key",
                "user_selected_content_language_key", "slAlarmReceiverInterval_key", "pref_clear_image_cache_key")));
        // Here the list must match exactly: only these two keyed preferences, in this order.
        assertEquals(List.of("cbNotificationServiceEnabled_key", "cbShowNewNotificationsPush_key"), keys(header(settings, 2, NotificationSettingsPreferenceFragment.class)));
        assertTrue(keys(header(settings, 4, OtherSettingsPreferenceFragment.class)).containsAll(
                List.of("check_promo_key", "our_others_apps_key", "reset_pay_pal_key")));
        PreferenceFragment user = header(settings, 1, AppUserSettingsPrefFragment.class);
        assertTrue(keys(user).containsAll(List.of("userLogin_key", "userPassword_key", "cb_RememberMe_key", "prefShowAgreements_key")));

        // the account screen's agreements: the hunting agreement fetched from the client service,
        // the screen reopens with the switch; turned on, it is stored and the reopened screen says so
        click(user, "prefShowAgreements_key");
        // The first agreements screen already lists all four keys, before the restart that follows
        // the fetch.
        PreferenceActivity agreements = started(AgreementsPreferenceActivity.class);
        assertTrue(keys(shown(agreements, AgreementsSettingsFragment.class)).containsAll(
                List.of("spLocationServicesPermission_key", "spAllowShareLocation_key", "spAllowHunting_key", "sp_check_location_key")));
        // reopened waits up to 10 s for another started activity, here the agreements screen
        // restarting itself.
        PreferenceFragment fetched = shown(reopened(AgreementsPreferenceActivity.class), AgreementsSettingsFragment.class);
        // The switch is checked only once it turns enabled after the fetch, waiting up to 3 s.
        assertTrue(idleUntil(() -> fetched.findPreference("spAllowHunting_key").isEnabled(), 3000));
        click(fetched, "spAllowHunting_key");
        // Turning the switch on brings a second restart; the fresh fragment shows the stored
        // state.
        PreferenceFragment stored = shown(reopened(AgreementsPreferenceActivity.class), AgreementsSettingsFragment.class);
        assertTrue(((SwitchPreference) stored.findPreference("spAllowHunting_key")).isChecked());
        // liner returns text only while the message line is shown, so an absent or hidden line
        // fails here with null.
        assertEquals("Twoja zgoda/rezygnacja na udział w polowaniu na darmowe pakiety została uaktualniona/zapisana w systemie.",
                liner(stored.getActivity()));
    }

    /** Other → "Our other apps": the dialog with the fellow app opens. */
    @Test
    public void ourOtherAppsOpenTheirDialog() throws Exception {
        PreferenceFragment other = header(settings(logIn("anna_k", "anna-pass1")), 4, OtherSettingsPreferenceFragment.class);
        click(other, "our_others_apps_key");
        assertTrue(idleUntil(() -> shownDialogWith("Our other apps") != null, 3000));
    }

    /** App settings: the log file's size, in the kilobytes its unit names. */
    @Test
    public void theLogFileSizeIsShownInKilobytes() throws Exception {
        PreferenceFragment appSettings = header(settings(logIn("anna_k", "anna-pass1")), 0, AppSettingsFragment.class);
        // The log rows sit in their own category, so the search runs over that group's direct
        // children by title.
        PreferenceGroup logs = (PreferenceGroup) appSettings.findPreference("app_preferences_category_errors_key");
        String size = null;
        for (int i = 0; i < logs.getPreferenceCount(); i++) {
            // If no row is titled Log file size, size stays null and the parse below throws.
            if ("Log file size".equals(String.valueOf(logs.getPreference(i).getTitle()))) size = String.valueOf(logs.getPreference(i).getSummary());
        }
        // The file is read after the screen took its size, so it can only be the same size or
        // larger.
        long log = DLogger.get().getRootAllLoggerFile().length();
        // At least 1 kB keeps the bound below non-zero. For example, a 5000-byte log gives 5000 /
        // 1024 = 4, so a summary of 4 kB passes and 5 kB fails.
        assertTrue(log >= 1024);
        // the log has only grown since the screen read it
        assertTrue(size, Long.parseLong(size.replace(" kB", "")) <= log / 1024);
    }

    /** App settings: a mail check interval picked shows the default and the current interval. */
    @Test
    public void aPickedMailIntervalShowsTheDefaultAndTheCurrentOne() throws Exception {
        PreferenceFragment appSettings = header(settings(logIn("anna_k", "anna-pass1")), 0, AppSettingsFragment.class);
        click(appSettings, "slAlarmReceiverInterval_key");
        // Picks the second entry of the interval list, which the checks below expect to mean 5
        // minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Preference interval = appSettings.findPreference("slAlarmReceiverInterval_key");
        // The wait's result is ignored; the assertion below repeats the check with the summary as
        // its message.
        idleUntil(() -> String.valueOf(interval.getSummary()).endsWith(", current: 5 minutes"), 2000);
        String summary = String.valueOf(interval.getSummary());
        assertTrue(summary, summary.startsWith("Default: ") && summary.endsWith(", current: 5 minutes"));
    }

    /** A code the client service does not hold: the screen says the code is wrong. */
    @Test
    public void aWrongActivationCodeIsTold() throws Exception {
        // A different account is used here: one with no packet bought, so its packets start
        // inactive.
        PreferenceFragment activation = header(settings(logIn("marek_w", "marek-pass1")), 3, ActivationSettingsPreferenceFragment.class);
        // no packet bought: the user's packets stay inactive
        assertEquals("Mail packet not active", String.valueOf(activation.findPreference("mailAccess_key").getSummary()));
        click(activation, "lpActivationPacket_key");
        // Picks the third packet in the list; each fixed 300 ms wait lets one change land before
        // the next step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idleUntil(() -> false, 300);
        // The code is typed into the preference's edit field and committed with the dialog's
        // positive button, as a user would.
        click(activation, "etActivationUnlockCode_key");
        ((EditTextPreference) activation.findPreference("etActivationUnlockCode_key")).getEditText().setText("LIC-MAREK-0042");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 300);
        click(activation, "pBtnActivate_key");
        String wrong = "Podany kod jest niepoprawny.";
        // Activation asks the client service, so this waits up to 10 s for the message line to
        // show the rejection.
        assertTrue(idleUntil(() -> wrong.equals(liner(activation.getActivity())), 10000));
        // The activate button's summary carries the same text.
        assertEquals(wrong, String.valueOf(activation.findPreference("pBtnActivate_key").getSummary()));
    }
}
