/*
 * The program's start (README): starts the replacement servers, boots the app under its own
 * instrumentation, opens the launcher activity and prints what it shows. It is run through
 * Robolectric's JUnit runner, which is how Robolectric hosts an Android program on the JVM.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.network.URLS;

import host.HostShadowResources;
import host.InstrumentedStart;
import replacement.ReplacementServers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadowResources.class)
public class StartHost {

    @Test
    public void start() throws Exception {
        ReplacementServers.start();
        // started as the app restarts itself into its launcher: the launch waits for the start-up
        Application app = InstrumentedStart.boot(InstrumentedStart.deferredLaunchArguments());
        // the start-up downloads run on their own threads; let them land on the main looper
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== start-up ==");
        System.out.println("links from the rewards server: " + (URLS.getLinkSysException() == null ? "fetched" : URLS.getLinkSysException()));
        System.out.println("project delegate initialised: " + Classes.getInstance().getDefaultProjectDelegate().isInitialized());
        System.out.println("session manager: " + SM.getDefaultNoThrow());
        // the deferred launch is released when the start-up is done
        String launcherName = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        Intent launch = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (launcherName.equals(next.getComponent().getClassName())) launch = next;
        }
        if (launch == null) {
            System.out.println("the launcher was not released by the start-up");
            InstrumentedStart.finish();
            return;
        }
        Class<? extends Activity> launcher = Class.forName(launcherName).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(activity);
        InstrumentedStart.finish();
    }

    /** Prints what the activity and its shown dialogs show. */
    static void printScreen(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
