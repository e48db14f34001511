/*
 * Drives the eCoins account end to end under Robolectric against the replacement servers. register
 * posts an app authentication and then a user registration straight to the API. typeCredentials
 * opens the account settings screen and writes the login and password into its preferences, after
 * which the tests act through the account object ItraActivity hands out. Account work runs through
 * job, which passes the default settings to doJob, blocks until the callback reports a status, and
 * leaves the response in the shared static jobResult. The first four tests call register and then
 * typeCredentials before touching the account; the last two instead send the propagation broadcast
 * or inspect the receivers the start registered.
 */
package smsfree;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.crypto.padding.Crypto;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.utils.files.UtilsFiles;
import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.settings.IImport;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.vc.IOnEcoinsArgsJobSimple;
import pl.torvavik.projects.android.common.parsers.RequestHelper;
import pl.torvavik.projects.android.common.parsers.ResponseResultWrapper;
import pl.torvavik.projects.android.common.parsers.ResponseTester;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.AuthEcoinsVirtualAccountHelper;
import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;
import replacement.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The eCoins account. The user types the login and password into the account settings
 * screen; the welcome screen's resume signs the account in on the rewards server; the account's
 * check-in, settings export / import and the settings another app of the family propagates.
 */
public class EcoinsAccountTest extends AppStart {

    /**
     * Base address of the API; each request appends its action and section as extra query pairs,
     * e.g. API + "&a=register&s=user".
     */
    private static final String API = "https://service.example/api.php?v=1.0";
    /**
     * Static counter shared by every test in the run, bumped once per register call so generated
     * names differ.
     */
    private static int users;

    /** Registers an account on the server the way the sign-up screen posts it. */
    static String register(String password) throws Exception {
        // The counter followed by up to five digits of nanoTime, e.g. counter 3 and nanoTime
        // ending in 42137 give "ala342137", so users from earlier runs on the same server are
        // unlikely to clash.
        String user = "ala" + (++users) + System.nanoTime() % 100000;
        ISettings settings = Settings.getDefault();
        HttpClient client = HttpClient.getClient();
        // The app must authenticate with its id and secret first; the test demands the parsed
        // result 6 before it tries to register a user.
        assertEquals(6, ResponseTester.isAppApiAuth(ResponseResultWrapper.fromNoDefMessage(client.post(API + "&a=auth&s=app",
                RequestHelper.getAuthAppQuery(settings.getApplicationSafe().getApplicationId(), settings.getApplicationSafe().getAppSecret())))));
        // Name, password and an e-mail built from the name go out as unencoded pairs, so a refused
        // registration fails here rather than later at sign-in.
        assertTrue(ResponseTester.isUserRegistered(ResponseResultWrapper.fromNoDefMessage(client.post(API + "&a=register&s=user",
                UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("user_name", user), UtilsHttp.getPairUnEncoded("user_password", password),
                        UtilsHttp.getPairUnEncoded("user_email", user + "@example.org"))))));
        return user;
    }

    /** Opens the account settings as the welcome screen does and types the credentials in. */
    public static void typeCredentials(Application app, String user, String password) throws Exception {
        // The opener returns true and starts an activity instead of showing the screen itself, so
        // the test takes that intent off the application's started-activity queue.
        assertTrue(ECoinsAccountPreferenceFragment.openEcoinsAccountSettings(app, Settings.getDefault()));
        Intent settingsIntent = shadowOf(app).getNextStartedActivity();
        // The activity class is loaded by reflection from the intent's component, so whichever
        // settings activity the opener picks is built with the same intent and taken through
        // setup.
        Activity settings = Robolectric.buildActivity(
                Class.forName(settingsIntent.getComponent().getClassName()).asSubclass(Activity.class), settingsIntent).setup().get();
        ECoinsAccountPreferenceFragment fragment = null;
        // If more than one account fragment is attached, the loop keeps the last one.
        for (Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof ECoinsAccountPreferenceFragment) fragment = (ECoinsAccountPreferenceFragment) f;
        }
        // Fails with the activity's description when that activity did not attach the account
        // fragment.
        assertNotNull("account screen shown in " + settings, fragment);
        ((EditTextPreference) fragment.findPreference(app.getString(pl.torvavik.base.common.R.string.ecoins_account_user_data_login_key))).setText(user);
        ((EditTextPreference) fragment.findPreference(app.getString(pl.torvavik.base.common.R.string.ecoins_account_user_data_password_key))).setText(password);
        // A condition that never holds turns idleUntil into a fixed pause of 200, letting work
        // queued by the two setText calls run.
        idleUntil(() -> false, 200);
    }

    /** The result of the last job run by {@link #job}. */
    private static Object jobResult;

    /** Runs one account job the way the app's sign-in helper does and waits for its status. */
    private static int job(IVirtualCurrencyAccount vca, int jobId) throws Exception {
        // Integer.MIN_VALUE marks that no answer has arrived; the one-element array lets the
        // anonymous callback write the status back into this method.
        final int[] status = {Integer.MIN_VALUE};
        // The outcome arrives only through onJobDone, which is why the method waits below instead
        // of relying on doJob returning.
        vca.doJob(jobId, new IOnEcoinsArgsJobSimple(jobId, new String[]{"ISettings"}, new Object[]{Settings.getDefault()}) {
            @Override
            protected void onJobDone(IVirtualCurrencyAccount account, int id, int s) {
                // Keeps the base class's own onJobDone handling before the test records the
                // outcome.
                super.onJobDone(account, id, s);
                // The result is unwrapped from its ResponseResultWrapper, or null when the job
                // stored none, and is written before status so that once the wait sees a status
                // the result is already in place.
                jobResult = getIJob().getResult() != null ? ((ResponseResultWrapper<?>) getIJob().getResult()).getResult() : null;
                status[0] = s;
            }
        });
        // Waits up to 10000 for the callback; a job that never calls back fails with its id in the
        // message.
        assertTrue("job " + jobId + " answered", idleUntil(() -> status[0] != Integer.MIN_VALUE, 10000));
        // The status is whatever the job reported, e.g. 7 for a first check-in and -2 for a
        // repeated one in the first test.
        return status[0];
    }

    @Test
    public void accountTypedInSettingsSignsInOnWelcomeAndChecksInOncePerDay() throws Exception {
        // A fresh user per test keeps coins and sign-ins from other tests out of the counts.
        String user = register("secret1");
        // Server-side record of the account, read later for its sign-ins and its coin balance.
        ApiServer.Account account = servers.api.account(user);
        typeCredentials(app, user, "secret1");

        // Typing the credentials is enough for the shared account object to carry the user name
        // and report itself set, before any server call.
        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
        assertEquals(user, vca.getUserName());
        assertTrue(vca.isAccountSet());

        // Building the welcome screen through setup runs its resume, which signs the account in;
        // the wait polls the server's sign-in list for this account until it is non-empty.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue("signed in on the server", idleUntil(() -> !servers.api.signIns(account, 0).isEmpty(), 10000));
        // with the account set, the welcome screen's "Sign up" offers no provider and opens the account screen
        find(welcome.getWindow().getDecorView(), app.getString(
                pl.torvavik.projects.android.software.devcode.smsfree.R.string.bt_sign_up_text)).performClick();
        // Pause so the click's follow-up can start the next activity.
        idleUntil(() -> false, 200);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The start may be recorded on the activity or on the application, so both queues are
        // checked.
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        // The screen opened is a PreferenceActivity told through EXTRA_SHOW_FRAGMENT to show the
        // account fragment.
        assertEquals(ECoinsAccountPreferenceFragment.class.getName(), next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // Job 2 is the daily check-in: the first call reports 7 and the server credits 10 coins.
        assertEquals(7, job(vca, 2));
        assertEquals(10, account.coins);
        // a second check-in the same day gives nothing
        assertEquals(-2, job(vca, 2));
        // The balance is still 10, so the refused check-in credited nothing.
        assertEquals(10, account.coins);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String user = register("secret1");
        // The password typed differs from the one registered.
        typeCredentials(app, user, "secret2");
        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
        // the welcome screen's check, AuthEcoinsVirtualAccountHelper, gets 417/532: bad credentials
        final int[] status = {Integer.MIN_VALUE};
        // The helper is called directly; the callback only stores the status and returns null.
        AuthEcoinsVirtualAccountHelper.doSignInCallback(vca, Settings.getDefault(), s -> {
            status[0] = s;
            return null;
        });
        assertTrue(idleUntil(() -> status[0] != Integer.MIN_VALUE, 10000));
        // -1 is the status the helper reports for the refused credentials.
        assertEquals(-1, status[0]);
        // The refused attempt leaves no sign-in on the server for this account.
        assertTrue(servers.api.signIns(servers.api.account(user), 0).isEmpty());
    }

    @Test
    public void exportedSettingsComeBackOnImport() throws Exception {
        String user = register("secret1");
        typeCredentials(app, user, "secret1");
        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();

        // Job 5 exports the settings and must report 7.
        assertEquals(7, job(vca, 5));
        // the export carried the app's preference files, which the import hands back as the app reads them
        assertEquals(200, job(vca, 6));
        Map<String, String> files = new HashMap<>();
        // Each entry's name maps to its data; a repeated name would keep only its last data.
        for (Object file : (List<?>) jobResult) files.put(((IImport<String, String>) file).getName(), ((IImport<String, String>) file).getImportData());
        ISettings settings = Settings.getDefault();
        // The names must be exactly the files of preference indices 100, 4 and 1; Set.of also
        // throws if two indices gave the same name.
        assertEquals(Set.of(settings.getPreferenceFileName(100), settings.getPreferenceFileName(4), settings.getPreferenceFileName(1)), files.keySet());
        // the eCoins settings file holds the account typed in
        assertTrue(UtilsFiles.gZipBase64StrToStr(files.get(settings.getPreferenceFileName(4))).contains(user));
    }

    @Test
    public void importWithNothingExportedIsNotReportedAsDone() throws Exception {
        String user = register("secret1");
        typeCredentials(app, user, "secret1");
        // No export was run for this fresh user, so the import that follows has nothing to fetch.
        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
        // the server answers 417/532: the account holds no exported settings
        assertEquals(-2, job(vca, 6));
    }

    @Test
    public void propagatedSettingsNotifyAndApplyOnConfirm() throws Exception {
        // The same PIN pads the password and travels in its own extra; it is the PIN shown back to
        // the user.
        byte[] pin = "4712".getBytes(StandardCharsets.US_ASCII);
        Bundle extras = new Bundle();
        // The sender name appears in the confirmation text asserted below.
        extras.putString("who_sending_key", "space.ecoins.home");
        extras.putString("user_name_key", "ola");
        extras.putByteArray("password_key", Crypto.padBytes("secret9".getBytes(), pin));
        extras.putByteArray("pin_key", pin);
        extras.putInt("account_state_flags_key", 1);
        // The broadcast reaches the receiver registered for this action, whose guard the last test
        // checks.
        app.sendBroadcast(new Intent("space.ecoins.propagate_settings").putExtras(extras));
        // Pause so the receiver can post its notification and show its dialog.
        idleUntil(() -> false, 300);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the user is asked to confirm the PIN that came with the settings, in the notification and the dialog
        String asked = "New settings received from space.ecoins.home\r\nConfirm that the PIN 4712 matches the one you entered in the sending app.";
        // The notification with id 12312 carries the text as its big text, and the \r\n break must
        // match exactly.
        assertEquals(asked, String.valueOf(shadowOf(shadowOf(nm).getNotification(12312)).getBigText()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).toString(), texts(dialog.getWindow().getDecorView()).contains(asked));
        // The confirm button is located by the text of the pin_confirm string resource.
        View confirm = find(dialog.getWindow().getDecorView(), app.getString(pl.torvavik.projects.android.common.R.string.pin_confirm));
        assertNotNull(confirm);
        // Confirming applies the received settings, which the next lines check on the account and
        // in the preferences.
        confirm.performClick();
        idleUntil(() -> false, 200);

        IVirtualCurrencyAccount vca = ItraActivity.getVirtualCurrencyAccount();
        assertEquals("ola", vca.getUserName());
        // The login is stored in preference file 4, the same file in which the export test found
        // the user.
        Map<String, ?> prefs = Settings.getDefault().getSharedPreferenceForName(4).getAll();
        assertEquals("ola", prefs.get(app.getString(pl.torvavik.base.common.R.string.ecoins_account_user_data_login_key)));
    }

    @Test
    public void propagatedSettingsAreTakenOnlyFromTheFamilysSignedApps() throws Exception {
        // the receiver the start registers wants its senders to hold the family's permission, which only the family's signature gives
        String permission = "space.ecoins.permission.PROPAGATE_SETTINGS";
        // The permission must exist with signature protection, so only apps signed with the same
        // key can hold it.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
        // Collects the permission that each registered receiver of the propagate action demands of
        // its senders.
        List<String> guards = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction("space.ecoins.propagate_settings")) guards.add(receiver.broadcastPermission);
        }
        // At least one such receiver must exist; otherwise the comparison below would pass on an
        // empty list.
        assertFalse(guards.isEmpty());
        // Every collected guard must equal the permission, so a receiver registered with no guard
        // would add null and fail the comparison.
        assertEquals(Collections.nCopies(guards.size(), permission), guards);
    }

    /**
     * Depth-first search from v, children in index order, for the first visible TextView whose
     * text equals text; returns null when none matches, and only the match's own visibility is
     * checked, not its parents'.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }
}
