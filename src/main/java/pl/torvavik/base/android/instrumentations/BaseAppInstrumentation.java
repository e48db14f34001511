/*
 * Extends the deferred-start instrumentation so that most hooks it overrides (construction, start,
 * onStart, application and activity creation, startActivitySync, every callActivityOn* step and
 * onException) first run logAndCheckWaitForDebugger with the tag "iInst.B" and then pass control
 * unchanged to the superclass. onPostCreate adds a start step after the superclass has run its own
 * deferred-intent check on the same arguments bundle. onPostNewApplication runs
 * invalidateTorLoaderIfNeed once the superclass has handled the new Application. The private
 * helpers log process ids, join a string set with commas and read a boolean from a bundle.
 */
package pl.torvavik.base.android.instrumentations;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Set;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * Class BaseAppInstrumentation.
 */
@Keep
public class BaseAppInstrumentation extends DeferredStartInstrumentation {
    /**
     * The constant iNST.
     */
    private static final String INST = "iInst.B";

    /**
     * Supplies "iInst.B" as this level's instrumentation tag.
     */
    @Override
    protected String getInstTag() {
        return INST;
    }

    /**
     * The log-and-wait check runs here as well, so it happens before any framework callback
     * reaches this object.
     */
    @Keep
    public BaseAppInstrumentation() {
        logAndCheckWaitForDebugger(INST);
    }

    @Override
    public void start() {
        logAndCheckWaitForDebugger(INST);
        super.start();
    }

    @Override
    public void onStart() {
        logAndCheckWaitForDebugger(INST);
        super.onStart();

    }

    /**
     * Each of the two steps has its own try block, so a failure in the stack-info call does not
     * stop the binder dump.
     */
    private void test(int number) {
        try {
            // Logs the process, user and thread ids of the calling thread, prefixed with the given
            // number.
            Log.i(INST, "TEST:" + number + " " +
                    ("PID:" + android.os.Process.myPid() + " UID:" + android.os.Process.myUid()
                            + " TID:" + android.os.Process.myTid()));
            ActivityManagerDefault.getStackInfo(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Takes the activity manager proxy from ActivityManagerDefault and works with its raw
            // binder.
            IInterface activityManagerProxy =
                    ActivityManagerDefault.get().peekActivityManagerOrBinderProxyAsInterface();
            IBinder am = activityManagerProxy.asBinder();
            // The file name joins the number with the current millisecond time, so repeated calls
            // with the same number still get separate files.
            File file = new File("/sdcard/binder" + number + "_" + System.currentTimeMillis());
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream fi = new FileInputStream(file);
            FileDescriptor fd = fi.getFD();
            // Hands the opened file's descriptor to the binder's dump with no arguments; any
            // exception is printed and swallowed.
            am.dump(fd, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPostCreate(Bundle arguments) {
        // The superclass runs first, so its deferred service and activity check on the same bundle
        // is done before the start attempts below.
        super.onPostCreate(arguments);
        logAndCheckWaitForDebugger(INST);

        // Tries with the flag set to true first; the false variant runs only when the first call
        // reports that nothing was started.
        boolean wasStarted = checkAndStartIntent(arguments, null, true);

        if (!wasStarted) {
            checkAndStartIntent(arguments, null, false);
        }
    }

    /**
     * Returns the negation of justStart: true gives false and false gives true, and both log lines
     * print the flag and that result.
     */
    private boolean isAllowedByUserOptionStart(boolean justStart) {

        Log.i(INST,"isAllowedByUserOptionStart: boot complete flag: "+justStart+" to start launch intent");
        getTargetContext();
        boolean res = justStart;
        Log.i(INST,"isAllowedByUserOptionStart: final combined result of flags: "
                +(!res)+" to start launch intent");
        return !res;
    }

    /**
     * A null set leaves the array null, and that null is handed on to the join as is.
     */
    private String getSetContent(Set<String> set) {
        String[] strs = null;
        String resultSet = null;
        if (set != null) {
            strs = set.toArray(new String[set.size()]);
        }
        resultSet = UtilsManipulation.join(AsciiStrings.STRING_COMMA, strs);
        return resultSet;
    }


    /**
     * A null bundle yields false even when defval is true; otherwise the bundle's value for key,
     * or defval if the key is missing.
     */
    private boolean getBundleSafe(Bundle b, String key, boolean defval) {
        return b != null && b.getBoolean(key, defval);
    }

    /**
     * invalidateTorLoaderIfNeed runs only after the superclass has finished with the new
     * Application.
     */
    @Override
    protected void onPostNewApplication(ClassLoader cl, String className, Context context, Application app) {
        super.onPostNewApplication(cl, className, context, app);
        invalidateTorLoaderIfNeed(cl, context, app);
    }

    /**
     * The check runs before the superclass builds the Application, so a waiting debugger can
     * attach before application code starts.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        logAndCheckWaitForDebugger(INST);
        return super.newApplication(cl, className, context);
    }

    /**
     * Same order for activities: check first, then creation by the superclass.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        logAndCheckWaitForDebugger(INST);
        return super.newActivity(cl, className, intent);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        logAndCheckWaitForDebugger(INST);
        return super.startActivitySync(intent);
    }

    /**
     * The lifecycle dispatch overrides below all follow one pattern: check with the "iInst.B" tag,
     * then delegate with the same arguments.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnPostCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnUserLeaving(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        super.callActivityOnDestroy(activity);
    }

    /**
     * Returns the superclass's decision on whether the exception was handled, unchanged.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        logAndCheckWaitForDebugger(INST);
        return super.onException(obj, e);
    }
}
