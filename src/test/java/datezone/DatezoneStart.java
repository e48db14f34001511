package datezone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.threads.WorkerThread;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.common.activities.BootActivity;
import pl.torvavik.projects.android.datezone.DatezoneApp;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.database.AppDatabaseHelper;
import pl.torvavik.projects.android.datezone.gui.login.AuthOnWebActivity;
import pl.torvavik.projects.android.datezone.gui.login.LoginActivity;
import pl.torvavik.projects.android.software.devcode.smsfree.SmsFreeApp;

import host.HostShadowResources;
import host.InstrumentedStart;
import replacement.ReplacementServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Runs each test on the datezone program as its start (DatezoneStartHost) runs it: the replacement
 * servers up, DatezoneApp created under the package's instrumentation with the boot screen as its
 * launch, and the boot screen's checks run until the licence check stops them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadowResources.class)
public abstract class DatezoneStart {

    protected static ReplacementServers servers;
    protected DatezoneApp app;
    protected BootActivity boot;

    /** The project delegate before this app set its own, for the tests that run after. */
    private IProjectDelegate hostDelegate;

    @Before
    public void startApp() throws Exception {
        servers = ReplacementServers.start();
        // SmsFree's tests share this JVM's statics (on Android each app has a process of its
        // own): SmsFreeApp's class registers the gateway addresses that URLS builds once, so it
        // is loaded before this app first initialises URLS
        Class.forName(SmsFreeApp.class.getName());
        hostDelegate = Classes.tryGetDefaultProjectDelegate();
        // a new process of a fresh install: the app's database is opened anew, in this run's data
        // directory (the helper is a process-wide singleton)
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        Application host = RuntimeEnvironment.getApplication();
        // as the app restarts itself when its boot screen is opened from outside (BootActivity,
        // SuperContextInstrumentation.isIntentInstrumented): the instrumentation launches it
        Bundle arguments = new Bundle();
        arguments.putBoolean(SuperContextInstrumentation.LAUNCH_ACTIVITY_KEY, true);
        arguments.putParcelable(SuperContextInstrumentation.INTENT_KEY,
                UtilsIntent.getAutoFinishNewTaskIntent(host, BootActivity.class, BaseInstrumentedApp.REG_CODE));
        System.setProperty(InstrumentedStart.APP_CLASS, DatezoneApp.class.getName());
        try {
            app = (DatezoneApp) InstrumentedStart.boot(arguments);
        } finally {
            System.clearProperty(InstrumentedStart.APP_CLASS);
        }
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), launch.getComponent().getClassName());
        boot = Robolectric.buildActivity(BootActivity.class, launch).setup().get();
        idleUntil(() -> shownDialogWith(LICENCE_EXPIRED) != null, 20000);
    }

    @After
    public void finishApp() {
        // the process ends here on Android: its boot thread, search worker and project delegate
        // with it
        if (BootThread.isInitialized()) BootThread.get().killSignalReceived(0);
        ((WorkerThread) app.getThreadsMap().get(WorkerThread.THREAD_NAME)).finish();
        InstrumentedStart.finish();
        if (hostDelegate != null) Classes.getInstance().setDefaultProjectDelegate(hostDelegate);
    }

    /** The activity the app started last, set up. */
    public <A extends Activity> A started(Class<A> expected) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /**
     * Behind the licence check, the login the session manager opens (checkLogin): the login
     * dialog's "Add account", the web login form with the member's login and password, and the
     * home the login opens.
     */
    public DatezoneHomeActivity logIn(String login, String password) throws Exception {
        app.getSessionManager().checkLogin(boot.getActivityRegisteredCode());
        started(LoginActivity.class);
        assertTrue(idleUntil(() -> shownDialogWith("Add account") != null, 3000));
        shownDialogWith("Add account").findViewById(R.id.btAddAccount).performClick();
        AuthOnWebActivity auth = started(AuthOnWebActivity.class);
        ((EditText) auth.findViewById(R.id.etLogin)).setText(login);
        ((EditText) auth.findViewById(R.id.etPassword)).setText(password);
        auth.findViewById(R.id.btLogin).performClick();
        assertTrue(idleUntil(auth::isFinishing, 8000));
        return started(DatezoneHomeActivity.class);
    }

    /** Lets a second of the screen's time run, frames drawn as it goes on (the drawer's slide runs to its end). */
    public static void settle(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /**
     * Runs the screen until the condition holds or the time (ms) is up, its clock going on with
     * the time, so that frames are laid out as they come (lists show their rows).
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Taps the row of the list as a finger does (lists such as the albums' take their taps from a touch listener). */
    public static void tap(ListView list, View row) {
        int[] at = new int[2], listAt = new int[2];
        row.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (MotionEvent e : List.of(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))) {
            // as the list gets a touch: where on the screen (raw) and where in the list
            e.offsetLocation(-listAt[0], -listAt[1]);
            list.dispatchTouchEvent(e);
        }
        // a single tap is told from a double tap once the double tap's time is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** Clicks the shown view with that text. */
    public static void click(View root, String text) throws Exception {
        for (TextView t : all(root, TextView.class)) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                t.performClick();
                idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /** The licence check's message on the boot screen. */
    public static final String LICENCE_EXPIRED = "Your licence has expired.";

    /** The home's options menu → Settings. */
    public PreferenceActivity settings(DatezoneHomeActivity home) throws InterruptedException {
        shadowOf(home).clickMenuItem(R.id.itemSettings);
        return opened(SettingsPreferenceActivity.class);
    }

    /** Taps the header at that position and returns the screen it shows beside the headers. */
    public static <F extends PreferenceFragment> F header(PreferenceActivity settings, int position, Class<F> expected) throws InterruptedException {
        ListView list = settings.getListView();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idleUntil(() -> false, 300);
        return expected.cast(shown(settings, expected));
    }

    /** The activity the app started last, set up and idle. */
    public <A extends Activity> A opened(Class<A> c) throws InterruptedException {
        A a = started(c);
        idleUntil(() -> false, 300);
        return a;
    }

    /** Taps the row of the preference (not a category) with that key or title in the screen's list. */
    public static void click(PreferenceFragment f, String key) throws InterruptedException {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && !(item instanceof PreferenceGroup) && (key.equals(((Preference) item).getKey())
                    || key.equals(String.valueOf(((Preference) item).getTitle())))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The preference screen the activity shows, of the class expected. */
    public static PreferenceFragment shown(Activity a, Class<? extends PreferenceFragment> expected) {
        PreferenceFragment shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment && f.isVisible()) shown = (PreferenceFragment) f;
        }
        assertNotNull("no screen shown", shown);
        assertEquals(expected, shown.getClass());
        return shown;
    }

    /** The shown dialog with that text, or null. */
    public static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** The texts of the shown dialog with that text. */
    public static List<String> dialogTexts(String text) {
        return texts(shownDialogWith(text).getWindow().getDecorView());
    }
}
