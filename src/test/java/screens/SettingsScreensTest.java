package screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.AvatarPreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.android.activities.sessionguardedpreference.AgreementsPreferenceActivity;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.ActivationSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AgreementsSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppSettingsFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AppUserSettingsPrefFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.AvatarSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.NotificationSettingsPreferenceFragment;
import pl.torvavik.projects.android.datezone.uncleaned.settings.fragments.OtherSettingsPreferenceFragment;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the os preference screens (sessionguardedpreference.*) on the started app and the settings they show. */
public class SettingsScreensTest extends AppStart {

    @Test
    public void settingsScreensShowTheirPreferences() throws Exception {
        // the app's user has no dating-site session: the logged-out headers, restart and the placeholder
        PreferenceActivity settings = open(SettingsPreferenceActivity.class, null);
        assertEquals(List.of("App settings", "Restart the app", "null"), titles(settings));
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(0), 0);
        idleUntil(() -> false, 300);
        List<String> app = keys(shown(settings, AppSettingsFragment.class));
        assertTrue(app.toString(), app.containsAll(List.of("slDefaultUserLogin_key", "user_selected_content_language_key",
                "slAlarmReceiverInterval_key", "pref_clear_image_cache_key")));

        // the Notification and Other screens, opened by name as their headers open them
        assertEquals(List.of("cbNotificationServiceEnabled_key"), keys(shown(open(SettingsPreferenceActivity.class,
                NotificationSettingsPreferenceFragment.class.getName()), NotificationSettingsPreferenceFragment.class)));
        List<String> other = keys(shown(open(SettingsPreferenceActivity.class,
                OtherSettingsPreferenceFragment.class.getName()), OtherSettingsPreferenceFragment.class));
        assertTrue(other.toString(), other.containsAll(List.of("check_promo_key", "our_others_apps_key", "reset_pay_pal_key")));

        // the Avatar screen: its one header opens the avatar settings
        PreferenceActivity avatar = open(AvatarPreferenceActivity.class, null);
        assertEquals(List.of("Avatar"), titles(avatar));
        avatar.onHeaderClick((PreferenceActivity.Header) avatar.getListAdapter().getItem(0), 0);
        idleUntil(() -> false, 300);
        assertEquals(List.of("lpShowMyAvatarInAppFrom_key", "selectedMyAvatar_key"),
                keys(shown(avatar, AvatarSettingsPreferenceFragment.class)));
    }

    /** The screens of the dating-site user (as the logged-in headers and the Agreements screen open them). */
    @Test
    public void theDatingSiteUsersScreensShowItsAccountPacketsAndAgreements() throws Exception {
        DatingSiteUser.sessionManager().getCurrentUser().getBaseData().setUserLogin("anna_k");
        List<String> user = keys(shown(open(SettingsPreferenceActivity.class,
                AppUserSettingsPrefFragment.class.getName()), AppUserSettingsPrefFragment.class));
        assertTrue(user.toString(), user.containsAll(List.of("userLogin_key", "userPassword_key", "cb_RememberMe_key", "prefShowAgreements_key")));

        // no packet bought: every user packet stays inactive, the unlock code and the shop are offered
        PreferenceFragment activation = shown(open(SettingsPreferenceActivity.class,
                ActivationSettingsPreferenceFragment.class.getName()), ActivationSettingsPreferenceFragment.class);
        assertTrue(keys(activation).containsAll(List.of("lpActivationPacket_key", "etActivationUnlockCode_key", "pBtnActivate_key")));
        assertEquals("Mail packet not active", String.valueOf(activation.findPreference("mailAccess_key").getSummary()));
        assertEquals("Ad-free packet not active", String.valueOf(activation.findPreference("advertsPreference_key").getSummary()));
        // a packet, a code the client service never issued, "activate": the screen tells the result
        click(activation, "lpActivationPacket_key");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idleUntil(() -> false, 300);
        click(activation, "etActivationUnlockCode_key");
        ((EditTextPreference) activation.findPreference("etActivationUnlockCode_key")).getEditText().setText("KOD-0000");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 300);
        click(activation, "pBtnActivate_key");
        String result = "Wystąpił błąd! Ponów lub skontaktuj się z wydawcą aplikacji.";
        assertTrue(idleUntil(() -> result.equals(liner(activation.getActivity())), 10000));
        assertEquals(result, String.valueOf(activation.findPreference("pBtnActivate_key").getSummary()));

        PreferenceActivity agreements = open(AgreementsPreferenceActivity.class, null);
        assertEquals(List.of("Agreements"), titles(agreements));
        agreements.onHeaderClick((PreferenceActivity.Header) agreements.getListAdapter().getItem(0), 0);
        idleUntil(() -> false, 300);
        assertTrue(keys(shown(agreements, AgreementsSettingsFragment.class)).containsAll(
                List.of("spLocationServicesPermission_key", "spAllowShareLocation_key", "spAllowHunting_key", "sp_check_location_key")));
        // the hunting agreement: fetched from the client service, the screen reopens with the
        // switch; turned on, it is stored and the reopened screen says so
        PreferenceFragment fetched = shown(reopened(AgreementsPreferenceActivity.class), AgreementsSettingsFragment.class);
        assertTrue(idleUntil(() -> fetched.findPreference("spAllowHunting_key").isEnabled(), 3000));
        click(fetched, "spAllowHunting_key");
        PreferenceFragment stored = shown(reopened(AgreementsPreferenceActivity.class), AgreementsSettingsFragment.class);
        assertTrue(((SwitchPreference) stored.findPreference("spAllowHunting_key")).isChecked());
        assertEquals("Twoja zgoda/rezygnacja na udział w polowaniu na darmowe pakiety została uaktualniona/zapisana w systemie.",
                liner(stored.getActivity()));
    }

    /** Only fragments of the app's own packages (and the platform's) open in these screens. */
    @Test
    public void aFragmentFromOutsideTheAppIsRefused() {
        Intent intent = new Intent(app, SettingsPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.example.Injected");
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(SettingsPreferenceActivity.class, intent).setup());
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Invalid fragment for this activity"));
    }

    private <A extends PreferenceActivity> A open(Class<A> c, String fragment) throws InterruptedException {
        Intent intent = new Intent(app, c);
        if (fragment != null) intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment);
        A a = Robolectric.buildActivity(c, intent).setup().get();
        idleUntil(() -> false, 300);
        return a;
    }

    /** The screen reopened by the shown one (as it restarts itself with a new state), set up. */
    private <A extends PreferenceActivity> A reopened(Class<A> c) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue("reopened", idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(c.getName(), next[0].getComponent().getClassName());
        A a = Robolectric.buildActivity(c, next[0]).setup().get();
        idleUntil(() -> false, 300);
        return a;
    }

    /** Taps the preference's row in the screen's list. */
    private static void click(PreferenceFragment f, String key) throws InterruptedException {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    private static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    private static PreferenceFragment shown(PreferenceActivity a, Class<? extends PreferenceFragment> expected) {
        PreferenceFragment shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment && f.isVisible()) shown = (PreferenceFragment) f;
        }
        assertNotNull("no screen shown", shown);
        assertEquals(expected, shown.getClass());
        return shown;
    }

    private static List<String> keys(PreferenceFragment f) {
        List<String> out = new ArrayList<>();
        collect(f.getPreferenceScreen(), out);
        return out;
    }

    private static void collect(PreferenceGroup g, List<String> out) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            if (p instanceof PreferenceGroup) collect((PreferenceGroup) p, out);
            else if (p.getKey() != null) out.add(p.getKey());
        }
    }

    private static List<String> titles(PreferenceActivity settings) {
        ListAdapter adapter = settings.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((PreferenceActivity.Header) adapter.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }
}
