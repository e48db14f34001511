/*
 * The start's host code: what Android does when the app runs under its own instrumentation and
 * Robolectric does not. Android reads the manifest's <instrumentation>, creates it, lets it create
 * the Application (Instrumentation.newApplication) and calls Instrumentation.callApplicationOnCreate;
 * Robolectric creates the Application itself with no instrumentation. So the start runs under a
 * plain Robolectric Application and then does those steps with the app's own instrumentation class.
 */
package host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import pl.torvavik.base.android.instrumentations.SuperContextInstrumentation;
import pl.torvavik.os.managers.sessions.SM;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public final class InstrumentedStart {

    /** The system property naming the app class to create instead of the manifest's application. */
    public static final String APP_CLASS = "start.app.class";

    /** How long the end of a run waits for the jobs of the app's services (a parse of a page). */
    private static final long JOBS_TIMEOUT_MS = 20000;
    /** Robolectric's own instrumentation, which its tear-down finishes. */
    private static Instrumentation hostInstrumentation;
    /** The plain Application the start runs under, from which a restart starts again. */
    static Application hostApplication;
    /** The app's screens in the foreground (resumed), which go to the background when the run ends. */
    private static final List<Activity> resumed = new ArrayList<>();

    private InstrumentedStart() {
    }

    /**
     * Hands the activity thread back to Robolectric's instrumentation, which Robolectric finishes
     * when it tears the app down (Android's finishInstrumentation needs state that only a real
     * instrumented process has). Call it when the run is over.
     */
    public static void finish() {
        // Android ends a process in the background: its screens are paused first, which makes the
        // work they started stale (the ads' serving-state checks stop on their timers); left
        // running, that work would go on into the next run, on the next app's statics
        Instrumentation appInstrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        for (Activity shown : new ArrayList<>(resumed)) appInstrumentation.callActivityOnPause(shown);
        resumed.clear();
        // Android ends the process with the jobs its services still run on their threads; here the
        // session manager is cleaned up in this JVM under its lock, which such a job may wait for
        // while it holds what the cleanup waits for (the own profile's parse holds the member's
        // lock and asks the session manager for its settings): those jobs end first
        HostShadowContextImpl.awaitJobs(JOBS_TIMEOUT_MS);
        // the end of an instrumented run ends the app's session manager, which a process may
        // initialise only once; the next start in this JVM is then a fresh one
        SM.requestDeInitializedState("SM-D", true);
        if (hostInstrumentation != null) {
            reflector(ShadowActivityThread.ActivityThreadReflector.class, RuntimeEnvironment.getActivityThread())
                    .setInstrumentation(hostInstrumentation);
            hostInstrumentation = null;
        }
    }

    /**
     * Creates the manifest's application under the manifest's instrumentation and runs its start,
     * as Android's ActivityThread.handleBindApplication does for an instrumented package.
     */
    public static Application boot() throws Exception {
        return boot(new Bundle());
    }

    /**
     * The arguments the app itself gives its instrumentation when it restarts into its launcher
     * (ActivityManagerDefault.restartAppViaUInstrumentationAdLaunchDefault): the launch intent,
     * started once the start-up is done.
     */
    public static Bundle deferredLaunchArguments() {
        Application host = RuntimeEnvironment.getApplication();
        Bundle arguments = new Bundle();
        arguments.putBoolean(SuperContextInstrumentation.LAUNCH_ACTIVITY_DEFERRED_KEY, true);
        arguments.putParcelable(SuperContextInstrumentation.INTENT_KEY,
                host.getPackageManager().getLaunchIntentForPackage(host.getPackageName()));
        return arguments;
    }

    /** {@link #boot()} with the instrumentation's arguments. */
    public static Application boot(Bundle arguments) throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        hostApplication = host;
        Context appContext = host.getBaseContext();
        PackageManager pm = host.getPackageManager();
        String packageName = host.getPackageName();
        // Robolectric keeps no <instrumentation> of the package, and the start runs it under a
        // plain Application, so both names are read from the manifest; a run may choose another
        // app of the package by the system property APP_CLASS
        String instrumentationClass = manifestName("instrumentation");
        String appClass = System.getProperty(APP_CLASS, manifestName("application"));

        ClassLoader cl = InstrumentedStart.class.getClassLoader();
        Instrumentation instrumentation = (Instrumentation) cl.loadClass(instrumentationClass).getDeclaredConstructor().newInstance();
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        hostInstrumentation = thread.getInstrumentation();
        // the manifest's receivers, which Robolectric registered on its own instrumentation
        List<ShadowApplication.Wrapper> hostReceivers = shadowOf(host).getRegisteredReceivers();
        reflector(ShadowInstrumentation.InstrumentationReflector.class, instrumentation)
                .init(thread, appContext, appContext, new ComponentName(packageName, instrumentationClass), null, null);
        reflector(ShadowActivityThread.ActivityThreadReflector.class, thread).setInstrumentation(instrumentation);

        Application app = instrumentation.newApplication(cl, appClass, appContext);
        reflector(ShadowActivityThread.ActivityThreadReflector.class, thread).setInitialApplication(app);
        reflector(ShadowLoadedApk.LoadedApkReflector.class, ReflectionHelpers.getField(appContext, "mPackageInfo")).setApplication(app);
        RuntimeEnvironment.setApplicationSupplier(() -> app);
        RuntimeEnvironment.application = app;

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity a) { resumed.add(a); }
            @Override public void onActivityPaused(Activity a) { resumed.remove(a); }
            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        BoundServices.register(app, manifestNames("service"));
        ManifestReceivers.register(appContext, hostReceivers, manifestNames("receiver"));
        instrumentation.onCreate(arguments);
        instrumentation.callApplicationOnCreate(app);
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    private static String manifestName(String tag) throws Exception {
        return manifestNames(tag).get(0);
    }

    static List<String> manifestNames(String tag) throws Exception {
        Properties config = new Properties();
        try (InputStream in = InstrumentedStart.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest")))
                .getElementsByTagName(tag);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < elements.getLength(); i++) {
            names.add(((Element) elements.item(i)).getAttribute("android:name"));
        }
        return names;
    }
}
