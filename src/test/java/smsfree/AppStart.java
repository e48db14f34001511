package smsfree;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.HostShadowResources;
import host.InstrumentedStart;
import replacement.ReplacementServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on the app as the program starts it: the replacement servers up, SmsFreeApp
 * created under its own instrumentation and its start-up finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = HostShadowResources.class)
public abstract class AppStart {

    protected static ReplacementServers servers;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        servers = ReplacementServers.start();
        app = InstrumentedStart.boot();
        idleUntil(() -> false, 1500);
    }

    @After
    public void finishApp() {
        InstrumentedStart.finish();
    }

    /** The views of that type in the tree under root. */
    public static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(all(group.getChildAt(i), type));
        }
        return found;
    }

    /** The texts of the shown views under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (android.widget.TextView t : all(root, android.widget.TextView.class)) {
            if (t.isShown()) texts.add(String.valueOf(t.getText()));
        }
        return texts;
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; true if it held. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
