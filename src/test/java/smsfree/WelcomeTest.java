/*
 * Opens the welcome screen through the package's launch intent and checks its logo, its visible
 * buttons and what each button starts. It also checks how Sign up behaves when an eCoins account
 * is set, or when the account belongs to the tester group. The static helpers openWelcome, button,
 * buttonTexts, dialogTexts and first are shared with the package's other tests. They search the
 * view tree through all, and the text lists keep only views that are shown and have text. Tests
 * that set the virtual currency account reset it in finally, since ItraActivity holds it for the
 * later tests too.
 */
package smsfree;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.os.android.preferences.fragments.ECoinsAccountPreferenceFragment;
import pl.torvavik.os.managers.sessions.IVirtualCurrencyAccount;
import pl.torvavik.os.users.base.IUserAccountBase;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.WelcomeActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.NewSmsActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.gui.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's Welcome screen and what each of its buttons opens. */
public class WelcomeTest extends AppStart {

    @Test
    public void welcomeShowsLogoAndButtonsThatOpenTheirScreens() throws Exception {
        WelcomeActivity welcome = openWelcome();
        View root = welcome.getWindow().getDecorView();
        // The first ImageView in the tree is taken as the logo, and a drawable on it shows that an
        // image was set.
        ImageView logo = first(root, ImageView.class);
        assertNotNull("logo", logo);
        assertNotNull(logo.getDrawable());
        // no intro in the standard edition; the tester button and the test-mode button stay hidden
        assertEquals(List.of("New SMS", "Sign up", "Check gateway status", "Settings"), buttonTexts(root));
        // Every text view is checked, shown or not, so even a hidden intro text would fail the
        // test.
        for (TextView t : all(root, TextView.class)) assertFalse(t.getText().toString().startsWith("This is a test edition"));
        // the host runs the package unsigned, and the signature check says so
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains("NOT SIGNED APP"));

        button(welcome, "New SMS").performClick();
        // getNextStartedActivity consumes the launch, so each later check reads only its own
        // button's launch.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NewSmsActivity.class.getName(), next.getComponent().getClassName());
        // A null extras bundle shows the button adds nothing to the intent.
        assertNull(next.getExtras());

        button(welcome, "Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // no eCoins account yet: the sign-up dialog offers the e-mail sign-up
        button(welcome, "Sign up").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = dialogTexts(dialog);
        // The list is the failure message, so a missing text shows what the dialog actually held.
        assertTrue(texts.toString(), texts.contains("Select a sign-up method") && texts.contains("Sign up with e-mail"));
    }

    @Test
    public void withAnAccountSetSignUpOpensTheEcoinsAccountSettings() throws Exception {
        IVirtualCurrencyAccount account = ItraActivity.getVirtualCurrencyAccount();
        // isAccountSet is checked before the screen opens, so the test is known to start on the
        // signed-in branch.
        account.set("welcome.user", "secret1", IUserAccountBase.AccountBaseState.ENABLED);
        assertTrue(account.isAccountSet());
        try {
            WelcomeActivity welcome = openWelcome();
            // Launches recorded while opening are cleared, so the next started activity is the one
            // Sign up made.
            shadowOf(welcome).clearNextStartedActivities();

            // signed in, no sign-in provider is offered, so the account settings open instead
            button(welcome, "Sign up").performClick();
            Intent next = shadowOf(welcome).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(ECoinsAccountPreferenceFragment.class.getName(), next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
            // The target comes from the intent, so the test follows whichever PreferenceActivity
            // the button chose; asSubclass throws if it is not one.
            Class<? extends PreferenceActivity> target = Class.forName(next.getComponent().getClassName()).asSubclass(PreferenceActivity.class);
            PreferenceActivity settings = Robolectric.buildActivity(target, next).setup().get();
            idleUntil(() -> false, 300);
            List<String> texts = new ArrayList<>();
            // Only shown views count, so the eCoins account fields must be on screen and not just
            // inflated.
            for (TextView t : all(settings.getWindow().getDecorView(), TextView.class)) if (t.isShown()) texts.add(t.getText().toString());
            assertTrue(texts.toString(), texts.containsAll(List.of("eCoins account", "User name or e-mail", "Password", "Use this eCoins account")));
        } finally {
            account.reset();
        }
    }

    @Test
    public void aTesterAccountGetsTheTesterButtonOnceSignedIn() throws Exception {
        // "tess" is a tester (group 32) in the rewards server's account data
        IVirtualCurrencyAccount account = ItraActivity.getVirtualCurrencyAccount();
        account.set("tess", "tester1", IUserAccountBase.AccountBaseState.ENABLED);
        try {
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
            // the resume signs the account in, and the answer carries its groups
            assertTrue("tester after sign-in", idleUntil(() -> account.isInGroup(32), 10000));
            assertFalse(buttonTexts(welcome.get().getWindow().getDecorView()).contains("Hello"));
            // back on the screen, the tester button shows
            welcome.pause().resume();
            // Hello appears between Check gateway status and Settings once the account is known to
            // be in group 32.
            assertEquals(List.of("New SMS", "Sign up", "Check gateway status", "Hello", "Settings"),
                    buttonTexts(welcome.get().getWindow().getDecorView()));
        } finally {
            account.reset();
        }
    }

    static WelcomeActivity openWelcome() throws InterruptedException {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The launch intent of the package is what the launcher sends, so the screen starts the
        // way the launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        idleUntil(() -> false, 300);
        return welcome;
    }

    static Button button(android.app.Activity activity, String text) {
        for (Button b : all(activity.getWindow().getDecorView(), Button.class)) {
            // A button must be visible and match the whole text; with no match this throws, so
            // callers never receive null.
            if (b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    static List<String> buttonTexts(View root) {
        List<String> texts = new ArrayList<>();
        // isShown also needs every ancestor visible, and empty labels are dropped, so hidden
        // buttons and buttons without text stay out of the list.
        for (Button b : all(root, Button.class)) if (b.isShown() && b.getText().length() > 0) texts.add(b.getText().toString());
        return texts;
    }

    static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog != null) for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.isShown() && t.getText().length() > 0) texts.add(t.getText().toString());
        }
        return texts;
    }

    static <V extends View> V first(View root, Class<V> type) {
        List<V> views = all(root, type);
        // Null when there is no view of that type; callers check the result with assertNotNull.
        return views.isEmpty() ? null : views.get(0);
    }

}
