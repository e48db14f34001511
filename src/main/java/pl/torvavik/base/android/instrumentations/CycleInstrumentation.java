/*
 * Overrides the Instrumentation activity callbacks so that each lifecycle step sends a "being"
 * state to registered watchers before the superclass call and, for most steps, a completed state
 * after it. Two record lists track activities: every activity reported through onNewActivity, and
 * those launched for a result. Two watcher lists read them: one matches watchers by activity
 * class, the other by the intent the activity was started with. dispatchWatcherForState finds the
 * records for the activity, divides a per-state time budget among the watchers and passes each
 * match to onNewState. Synchronous watchers run on the calling thread while a watchdog thread
 * interrupts them when their share runs out; asynchronous watchers get a thread of their own.
 */
package pl.torvavik.base.android.instrumentations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.common.annotations.Async;
import pl.torvavik.base.common.annotations.AsyncSyncVary;
import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.annotations.threads.TimeOutThread;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;

@Keep
@SuppressWarnings("unused")
public class CycleInstrumentation extends SuperContextInstrumentation {


    /**
     * Splits a state's budget evenly across the watchers of one dispatch, with integer division.
     * PAUSING with 4 watchers gives 100 / 4 = 25 ms each, and 3 watchers give 33 ms each. Zero
     * watchers returns the whole budget and avoids dividing by zero. With more than 100 watchers
     * the pause share truncates to 0, so the watchdog fires at once.
     */
    @Keep
    protected final long getStateWaiterTimeOut(@State int state, int threads) {
        long tims = getStateTimeOut(state);
        if(threads != 0) {
            tims /= threads;
        }
        return tims;
    }

    /**
     * PAUSING gets 100 ms. STOPPING and DESTROYING both take the 2000 ms stopping budget. Every
     * other state, including NEW_INTENT_DELIVERY and START_ACTIVITY_REQUEST, gets 20000 ms.
     */
    @Keep
    protected final long getStateTimeOut(@State int state) {
        long toms = 0;
        switch (state) {
            case State.PAUSING: toms = ON_STATE_PAUSING_TIMEOUT_MS; break;
            case State.STOPPING:
            case State.DESTROYING: toms = ON_STATE_STOPPING_TIMEOUT_MS; break;
            default: toms = ON_STATE_OTHER_TIMEOUT_MS; break;
        }
        return toms;
    }



    /**
     * Pairs an activity with the intent it held when the record was built. The record keeps a
     * strong reference, so a listed activity stays reachable until callActivityOnDestroy removes
     * its records.
     */
    private class ActivityRecord {

        private final Intent _startingIntent;
        private final Activity _activity;


        public ActivityRecord(Activity activity) {
            // The intent reference taken here is what isIntent compares against, even if the
            // activity's intent is replaced later. A null activity leaves both fields null, and
            // such a record matches nothing.
            _startingIntent = activity != null ? activity.getIntent() : null;
            _activity = activity;
        }

        public boolean isActivity(Activity activity) {
            // Matches with equals against the stored activity. Several records for the same
            // activity each match, so extractActivityFromRecord can return more than one.
            return _activity != null && _activity.equals(activity);
        }

        /**
         * Matched with Intent.filterEquals, so a copy with equal action, data, type, class and
         * categories matches. Null never matches.
         */
        public boolean isIntent(Intent intentToMatch) {
            return (_startingIntent != null && _startingIntent.filterEquals(intentToMatch));
        }
    }

    /**
     * Name of the Activity field that getToken reads reflectively to obtain the token passed to
     * getCallingActivity.
     */
    public static final String M_TOKEN = "mToken";

    /**
     * Written into timeout log lines in place of a hash when the weakly held watcher or activity
     * has already been collected.
     */
    private static final int HASH_INT_NULL = 0;
    /**
     * Serves both as the log tag and as the prefix of the watcher thread names built in
     * onNewState.
     */
    private static final String INST = "iInst.CI";

    @Override
    protected String getInstTag() {
        return INST;
    }

    /**
     * Budgets read by getStateTimeOut; each watcher then receives the share that
     * getStateWaiterTimeOut computes.
     */
    private static final long ON_STATE_PAUSING_TIMEOUT_MS = 100;
    private static final long ON_STATE_STOPPING_TIMEOUT_MS = 2000;
    private static final long ON_STATE_DESTROYING_TIMEOUT_MS = 2000;
    private static final long ON_STATE_OTHER_TIMEOUT_MS = 20000;

    static final int LAUNCH_TICK = 500;

    private static final long TRANSLUCENT_CONVERSION_TIMEOUT = 2000;

    private static final int PAUSE_TIMEOUT = 500;

    private static final int STOP_TIMEOUT = 10000;

    private static final int DESTROY_TIMEOUT = 10000;

    private static final boolean SHOW_APP_STARTING_PREVIEW = true;

    private static final int MAX_STOPPING_TO_FORCE = 3;

    /**
     * Holds only activities whose getCallingActivity lookup returned a component in
     * callActivityOnCreate; result watchers are matched against these records by intent. Each
     * record list also serves as its own lock.
     */
    private final List<ActivityRecord> _activitiesForResult = new ArrayList<>();
    /**
     * Filled from onNewActivity with no duplicate check. Class-matched watchers are dispatched
     * against this list.
     */
    private final List<ActivityRecord> _activitiesCreated = new ArrayList<>();
    /**
     * Class-matched watchers. addStateWatcher keeps this list free of nulls and duplicates. It is
     * also the lock held for a whole dispatch.
     */
    private final List<IStateWatcher> _stateWatchers = new ArrayList<>();
    /**
     * Intent-matched watchers. Unlike the class list, this one accepts nulls and duplicates.
     */
    private final List<IStateWatcher> _stateResultWatchers = new ArrayList<>();

    private static final long ACTIVITY_INACTIVE_RESET_TIME = 0;


    /**
     * Creation and forward states are positive and teardown states negative. The values are
     * compared as plain ints, and POST_RESUMED and START_ACTIVITY_REQUEST both equal 10, so a
     * watcher receiving 10 cannot tell them apart by value.
     */
    public @interface State {
        int STOPPED = -4;
        int STOPPING = -3;
        int PAUSED = -2;
        int PAUSING = -1;
        int POST_RESUMED = 10;
        int POST_RESUMING = 9;
        int POST_CREATED = 12;
        int POST_CREATING = 11;
        int RESTARTED = 6;
        int RESUMED = 8;
        int RESUMING = 7;
        int RESTARTING = 5;
        int STARTED = 4;
        int STARTING = 3;
        int CREATED = 2;
        int CREATING = 1;
        int DESTROYED = -6;
        int DESTROYING = -5;
        int NEW_INTENT_DELIVERY = 20;
        int START_ACTIVITY_REQUEST = 10;
    }


    /**
     * Used for timeout log lines. Value 10 yields "start activity". POST_CREATING, POST_CREATED
     * and POST_RESUMING, like any unlisted value, yield "unknown".
     */
    public static String stateToString(int state) {
        String str = "unknown";
        switch (state) {
            case State.DESTROYED: str = "destroyed";break;
            case State.DESTROYING: str = "destroying";break;
            case State.STOPPED: str = "stopped";break;
            case State.STOPPING: str = "stopping";break;
            case State.PAUSED: str = "paused";break;
            case State.PAUSING: str = "pausing";break;
            case State.CREATING: str = "creating";break;
            case State.CREATED: str = "created";break;
            case State.STARTING: str = "starting";break;
            case State.STARTED: str = "started";break;
            case State.RESTARTING: str = "restarting";break;
            case State.RESTARTED: str = "restarted";break;
            case State.RESUMING: str = "resuming";break;
            case State.RESUMED: str = "resumed";break;
            case State.START_ACTIVITY_REQUEST: str = "start activity";break;
            case State.NEW_INTENT_DELIVERY: str = "new intent";break;
        }
        return str;
    }


    /**
     * Ignores null and a watcher already present (contains uses equals), so each registered
     * watcher appears once. The lock is the same one dispatch holds, so this call waits while a
     * dispatch to class watchers is running.
     */
    @Keep
    public void addStateWatcher(IStateWatcher watcher) {
        if (_stateWatchers != null) {
            synchronized (_stateWatchers) {
                if(UtilsObjects.nonNull(watcher) && !_stateWatchers.contains(watcher)) {
                    _stateWatchers.add(watcher);
                }
            }
        }

    }

    /**
     * remove watcher
     */
    @Keep
    public void removeStateWatcher(IStateWatcher watcher) {
        if (_stateWatchers != null) {
            synchronized (_stateWatchers) {
                if(UtilsObjects.nonNull(watcher)) _stateWatchers.remove(watcher);
            }
        }
    }
    /**
     * add watcher
     */
    @Keep
    public void addStateResultWatcher(IStateWatcher watcher) {
        if (_stateResultWatchers != null) {
            synchronized (_stateResultWatchers) {
                _stateResultWatchers.add(watcher);
            }
        }
    }

    /**
     * remove watcher
     */
    @Keep
    public void removeStateResultWatcher(IStateWatcher watcher) {
        if (_stateResultWatchers != null) {
            synchronized (_stateResultWatchers) {
                _stateResultWatchers.remove(watcher);
            }
        }
    }
    /**
     * called from super on activity created
     */
    @Override
    protected void onNewActivity(Activity activity) {
        super.onNewActivity(activity);
        addToMonitoredCreatedActivity(activity);

    }

    @Override
    public Activity startActivitySync(Intent intent) {
        logAndCheckWaitForDebugger();
        return super.startActivitySync(intent);
    }

    /**
     * calls activity.onCreate
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger();
        // The for-result record must exist before CREATING is dispatched, because intent matching
        // only looks at records of this activity; otherwise result watchers would miss CREATING
        // and CREATED.
        addToMonitoredForResultCreatedActivity(activity);
        dispatchWatchersIsBeingCreated(activity);
        super.callActivityOnCreate(activity,icicle);
        // Dispatched after super returns, so watchers see the activity after its onCreate has run.
        dispatchWatchersIsCreated(activity);

    }

    /**
     * calls activity.onCreate
     */
    @TargetApi(21)
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger();
        // Same record-then-dispatch order as the Bundle-only overload; the persistent state goes
        // only to super.
        addToMonitoredForResultCreatedActivity(activity);
        dispatchWatchersIsBeingCreated(activity);
        super.callActivityOnCreate(activity, icicle, persistentState);
        dispatchWatchersIsCreated(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @TargetApi(21)
    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        logAndCheckWaitForDebugger();
        super.callActivityOnPostCreate(activity, icicle);
        // POST_CREATED carries the icicle, which may be null, as args[0]. Only this overload sends
        // POST_CREATED.
        dispatchWatchersPostCreated(activity,icicle);
    }

    /**
     * calls activity.onPostCreate(bundle)
     */
    @Override
    @TargetApi(21)
    public void callActivityOnPostCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        // Unlike the Bundle-only overload, this one dispatches no POST_CREATED to watchers.
        logAndCheckWaitForDebugger();
        super.callActivityOnPostCreate(activity, icicle,persistentState);
    }

    /**
     * Each call adds another listener to the decor view, so repeated calls produce repeated log
     * lines. Nothing is logged unless strict debug is enabled in TracingInstrumentation. Null
     * activity, window or decor view leaves everything unchanged.
     */
    void addDecorattachStateListener(Activity activity) {
        if(activity !=null) {
            Window win = activity.getWindow();
            if(win != null) {
                View w = win.getDecorView();
                if (w != null) {
                    w.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            if (v != null) {
                                String tag = v.toString();
                                if (TracingInstrumentation.isStrictDebugEnabled()) {
                                    Log.i(INST, "onViewAttachedToWindow: " + tag);
                                }
                            }
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            if (v != null) {
                                String tag = v.toString();
                                if (TracingInstrumentation.isStrictDebugEnabled()) {
                                    Log.i(INST, "onViewDetachedFromWindow: " + tag);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        logAndCheckWaitForDebugger();
        // Dispatched before super delivers the intent, with the new intent as args[0], so
        // synchronous watchers run before the activity's onNewIntent.
        dispatchWatchersNewIntent(activity,intent);
        super.callActivityOnNewIntent(activity, intent);

    }

    /**
     * calls activity.onStart()
     */
    @Override
    public void callActivityOnStart(Activity activity) {
        logAndCheckWaitForDebugger();
        // Each lifecycle wrapper follows this shape: the "being" state before super and the
        // completed state after it. Synchronous watchers can delay the real callback by up to
        // their timeout share.
        dispatchWatchersIsBeingStarted(activity);
        super.callActivityOnStart(activity);
        dispatchWatchersIsStarted(activity);
    }

    /**
     * calls activity.onRestart()
     */
    @Override
    public void callActivityOnRestart(Activity activity) {
        logAndCheckWaitForDebugger(INST);
        dispatchWatchersIsBeingRestarted(activity);
        super.callActivityOnRestart(activity);
        dispatchWatchersIsRestarted(activity);
    }
    /**
     * calls activity.onResume()
     */
    @Override
    public void callActivityOnResume(Activity activity) {
        logAndCheckWaitForDebugger();
        dispatchWatchersIsBeingResumed(activity);
        super.callActivityOnResume(activity);
        dispatchWatchersIsResumed(activity);
    }

    /**
     * calls activity.onStop()
     */
    @Override
    public void callActivityOnStop(Activity activity) {
        logAndCheckWaitForDebugger();
        // Stopping watchers share 2000 ms; resuming, starting and restarting watchers share 20000
        // ms.
        dispatchWatchersIsBeingStopped(activity);
        super.callActivityOnStop(activity);
        dispatchWatchersIsStopped(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnSaveInstanceState(activity, outState);

    }

    @Override
    @TargetApi(21)
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        logAndCheckWaitForDebugger();
        super.callActivityOnSaveInstanceState(activity, outState, outPersistentState);

    }

    /**
     * calls activity.onPause()
     */
    @Override
    public void callActivityOnPause(Activity activity) {
        // Pausing has the tightest budget, 100 ms split across the watchers. A synchronous watcher
        // that overruns its share is interrupted on the thread running this callback.
        logMsgAndCheckWaitForDebugger("PAUSING");
        dispatchWatchersIsBeingPaused(activity);
        logMsgAndCheckWaitForDebugger("PAUSING");
        super.callActivityOnPause(activity);
        dispatchWatchersIsPaused(activity);
    }

    /**
     * calls activity.onUserLeaving()
     */
    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        logAndCheckWaitForDebugger();
        super.callActivityOnUserLeaving(activity);
    }

    /**
     * calls activity.onDestroy()
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        logAndCheckWaitForDebugger();
        // Both removals dispatch DESTROYING and then drop the records before super runs onDestroy,
        // result records first.
        removeFromMonitoredForResultDestroyedActivity(activity);
        removeFromMonitoredCreateDestroyedActivity(activity);
        super.callActivityOnDestroy(activity);
        // DESTROYED reaches only class-matched watchers. Result watchers get DESTROYING but never
        // DESTROYED, because their records were already removed and intent matching needs a
        // record; the class branch does not consult records.
        dispatchWatchersIsDestroyed(activity,_activitiesCreated,_stateWatchers,false);
    }


    /**
     * A null activity adds nothing.
     */
    protected void addToMonitoredCreatedActivity(final Activity activity) {
        if (activity != null && _activitiesCreated != null) {
            synchronized (_activitiesCreated) {
                _activitiesCreated.add(new ActivityRecord(activity));
            }
        }
    }


    /**
     * replaceContext runs first, then the calling-activity lookup. Activities with no calling
     * component get no record here, so result watchers never hear about them.
     */
    private void addToMonitoredForResultCreatedActivity(final Activity activity) {
        replaceContext(activity);
        boolean isStarted = isStartedForResult(activity);
        if (isStarted && _activitiesForResult != null) {
            synchronized (_activitiesForResult) {
                _activitiesForResult.add(new ActivityRecord(activity));
            }
        }
    }

    /**
     * Reads the mToken field reflectively and asks ActivityManagerDefault for the calling activity
     * of that token; a non-null component means the activity was started for a result. Any
     * exception, from the lookup or the reflection, is printed and counts as not started for
     * result.
     */
    private boolean isStartedForResult(final Activity activity) {
        boolean started = false;
        IBinder token = getToken(activity);
        try {
            ComponentName cn = ActivityManagerDefault.get().getCallingActivity(token);
            started = cn != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return started;
    }

    /**
     * Delegates to ReflectionsBase, looking up a field named fieldName on the activity and typing
     * it as forClass.
     */
    public static <T> T getActivityFieldObject(final Activity activity,
                                       String fieldName,
                                            Class<T> forClass) {
        return ReflectionsBase.getFromClassObjectForRecursively(activity,fieldName,forClass);

    }

    public static IBinder getToken(final Activity activity) {
        IBinder token = getActivityFieldObject(activity,M_TOKEN,IBinder.class);
        return token;
    }


    private void removeFromMonitoredCreateDestroyedActivity(Activity activity) {
        removeFromMonitored(activity,false,_activitiesCreated,_stateWatchers);
    }

    private void removeFromMonitoredForResultDestroyedActivity(Activity activity) {
        removeFromMonitored(activity,true,_activitiesForResult,_stateResultWatchers);
    }

    /**
     * DESTROYING must be sent before the records are removed, because intent matching finds
     * watchers through this activity's records. Reversing the two steps would leave result
     * watchers silent on destroy.
     */
    private void removeFromMonitored(Activity activity,boolean result,List<ActivityRecord> fromRecord,List<IStateWatcher> stateWatcher) {
        dispatchWatchersIsBeingDestroyed(activity,fromRecord,stateWatcher,result);
        List<ActivityRecord> activityRecords = extractActivityFromRecord(fromRecord,activity);
        removeActivityRecord(fromRecord,activityRecords);
    }

    /**
     * ActivityRecord does not override equals, so removeAll removes exactly the instances that
     * extractActivityFromRecord returned.
     */
    private void removeActivityRecord(List<ActivityRecord> fromRecord,List<ActivityRecord> activityRecords) {
        if (fromRecord != null && activityRecords != null) {
            synchronized (fromRecord) {
                fromRecord.removeAll(activityRecords);
            }
        }
    }

    private void dispatchWatchersIsBeingDestroyed(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatcher, boolean matchIntent) {
        dispatchWatcherForState(activity, State.DESTROYING,activitiesRecords,stateWatcher,matchIntent);
    }

    private void dispatchWatchersIsDestroyed(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.DESTROYED,activitiesRecords,stateWatchers,matchIntent);
    }

    /**
     * Class watchers are dispatched before result watchers. Synchronous watchers in the first list
     * finish or time out before the second list starts.
     */
    private void dispatchWatchersIsBeingStopped(Activity activity) {
        dispatchWatchersIsBeingStopped(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingStopped(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsBeingStopped(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatcher, boolean matchIntent) {
        dispatchWatcherForState(activity, State.STOPPING,activitiesRecords,stateWatcher,matchIntent);
    }

    private void dispatchWatchersIsStopped(Activity activity) {
        dispatchWatchersIsStopped(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsStopped(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsStopped(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.STOPPED,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsBeingPaused(Activity activity) {
        dispatchWatchersIsBeingPaused(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingPaused(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsBeingPaused(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.PAUSING,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsPaused(Activity activity) {
        dispatchWatchersIsPaused(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsPaused(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsPaused(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.PAUSED,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsBeingRestarted(Activity activity) {
        dispatchWatchersIsBeingRestarted(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingRestarted(activity,_activitiesForResult,_stateResultWatchers,true);

    }

    private void dispatchWatchersIsBeingRestarted(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.RESTARTING,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsRestarted(Activity activity) {
        dispatchWatchersIsRestarted(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsRestarted(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsRestarted(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.RESTARTED,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsBeingResumed(Activity activity) {
        dispatchWatchersIsBeingResumed(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingResumed(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsBeingResumed(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.RESUMING,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsResumed(Activity activity) {
        dispatchWatchersIsResumed(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsResumed(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsResumed(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.RESUMED,activitiesRecords,stateWatchers,matchIntent);
    }
    private void dispatchWatchersIsBeingStarted(Activity activity) {
        dispatchWatchersIsBeingStarted(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingStarted(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsBeingStarted(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.STARTING,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsStarted(Activity activity) {
        dispatchWatchersIsStarted(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsStarted(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsStarted(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.STARTED,activitiesRecords,stateWatchers,matchIntent);
    }
    private void dispatchWatchersIsBeingCreated(Activity activity) {
        dispatchWatchersIsBeingCreated(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsBeingCreated(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsBeingCreated(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.CREATING,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersIsCreated(Activity activity) {
        dispatchWatchersIsCreated(activity,_activitiesCreated,_stateWatchers,false);
        dispatchWatchersIsCreated(activity,_activitiesForResult,_stateResultWatchers,true);
    }

    private void dispatchWatchersIsCreated(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent) {
        dispatchWatcherForState(activity, State.CREATED,activitiesRecords,stateWatchers,matchIntent);
    }

    private void dispatchWatchersPostCreated(Activity activity,Bundle icycle) {
        dispatchWatchersPostCreated(activity,_activitiesCreated,_stateWatchers,false,new Object[]{icycle});
        dispatchWatchersPostCreated(activity,_activitiesForResult,_stateResultWatchers,true,new Object[]{icycle});
    }

    private void dispatchWatchersPostCreated(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent, Object[] args) {
        dispatchWatcherForState(activity, State.POST_CREATED,activitiesRecords,stateWatchers,matchIntent,args);
    }

    private void dispatchWatchersNewIntent(Activity activity,Intent newIntent) {
        dispatchWatchersNewIntent(activity,_activitiesCreated,_stateWatchers,false,new Object[]{newIntent});
        dispatchWatchersNewIntent(activity,_activitiesForResult,_stateResultWatchers,true,new Object[]{newIntent});
    }

    private void dispatchWatchersNewIntent(Activity activity, List<ActivityRecord> activitiesRecords, List<IStateWatcher> stateWatchers, boolean matchIntent, Object[] args) {
        dispatchWatcherForState(activity, State.NEW_INTENT_DELIVERY,activitiesRecords,stateWatchers,matchIntent,args);
    }

    /**
     * START_ACTIVITY_REQUEST carries args {intent, requestCode as Integer, options}.
     * onStartActivityRequested sends it only to class watchers.
     */
    protected void dispatchWatchersNewActivityRequest(
            Activity activity,
            List<ActivityRecord> activitiesRecords,
            List<IStateWatcher> stateWatchers,
            boolean matchIntent,
            Object[] args) {
        dispatchWatcherForState(activity, State.START_ACTIVITY_REQUEST,activitiesRecords,stateWatchers,matchIntent,args);
    }

    /**
     * Convenience overload that dispatches with args set to null.
     */
    private void dispatchWatcherForState(
            Activity activity,
            @State int state,
            List<ActivityRecord> fromRecord,
            List<IStateWatcher> stateWatchers,
            boolean matchIntent) {
        dispatchWatcherForState(activity,state,fromRecord,stateWatchers,matchIntent,null);
    }

    /**
     * The whole dispatch holds the watcher list's lock, including synchronous callbacks, so add
     * and remove calls from other threads wait until it ends. The same thread can re-enter because
     * the lock is reentrant.
     */
    private void dispatchWatcherForState(
            Activity activity,
            @State int state,
            List<ActivityRecord> fromRecord,
            List<IStateWatcher> stateWatchers,
            boolean matchIntent,
            Object[] args) {

        if (stateWatchers != null) {
            synchronized (stateWatchers) {
                // Always a new, possibly empty list, so the null check below always passes. Only
                // the intent branch iterates the records; the class branch notifies based on the
                // activity alone.
                List<ActivityRecord> activityRecords = extractActivityFromRecord(fromRecord,activity);
                if(activityRecords != null ) {
                    // Iterating a copy means a watcher that adds or removes watchers on this
                    // thread does not throw ConcurrentModificationException.
                    ArrayList<IStateWatcher> iStateWatchersIterate = new ArrayList<>(stateWatchers);
                    int waiters = iStateWatchersIterate.size();
                    // The count is taken from the snapshot and includes null entries, which can
                    // occur in the result-watcher list.
                    long stateWaiterTimeOut = getStateWaiterTimeOut(state,waiters);
                    for (IStateWatcher isw : iStateWatchersIterate) {
                        if (isw != null) {
                            // A watcher is notified once for each record whose starting intent
                            // passes Intent.filterEquals against getMatchIntent. A null match
                            // intent never matches.
                            if (matchIntent) {
                                ArrayList<ActivityRecord> activityRecordIterate = new ArrayList<>(activityRecords);
                                for (ActivityRecord ar : activityRecordIterate) {
                                    if (ar != null) {
                                        Intent matchedIntent = isw.getMatchIntent();
                                        if (ar.isIntent(matchedIntent)) {onNewState(isw,activity,state,args,stateWaiterTimeOut);}
                                    }
                                }
                            } else {
                                // isAssignableFrom lets a listed superclass match subclasses. Each
                                // listed class that matches sends a separate notification: a
                                // MainActivity checked against {Activity.class,
                                // MainActivity.class} is notified twice.
                                Class<? extends Activity>[] matchedClass = isw.getMatchClass();
                                if(matchedClass != null) {
                                    for (Class<? extends Activity> toMatch : matchedClass) {
                                        if (activity != null && toMatch.isAssignableFrom(activity.getClass())) {
                                            onNewState(isw,activity,state,args,stateWaiterTimeOut);
                                        }
                                    }
                                } else {
                                    // A null class array matches every activity, including a null
                                    // one; InterruptRunnable then skips the callback because the
                                    // activity is null.
                                    onNewState(isw,activity,state,args,stateWaiterTimeOut);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * on new activity state call only call if activity != null
     */
    private void onNewState(IStateWatcher isw,Activity activity,int state,long timeout) {
        onNewState(isw,activity,state,null,timeout);
    }

    @Keep
    private List<ActivityRecord> extractActivityFromRecord(List<ActivityRecord> activitiesRecords,Activity activity) {
        List<ActivityRecord> matchedActivityRecords = new ArrayList<>();
        if(activitiesRecords != null) {
            synchronized (activitiesRecords) {
                for(ActivityRecord ar:activitiesRecords) {
                    if (ar != null && ar.isActivity(activity)) {
                        matchedActivityRecords.add(ar);
                    }
                }
            }
        }
        return matchedActivityRecords;
    }

    @Override
    protected void onStartActivityRequested(Context who, Activity target, Intent intent, int requestCode, Bundle options) {
        dispatchWatchersNewActivityRequest(target,_activitiesCreated,_stateWatchers,false,new Object[]{intent,requestCode,options});
    }

    /**
     * A synchronous watcher runs on the caller's thread while a watchdog waits out the timeout; an
     * asynchronous one gets its own thread. Thread names look like "iInst.CI.ONS.TIMEOUT|-1|"
     * followed by the watcher's hash.
     */
    private void onNewState(IStateWatcher isw,Activity activity,int state,Object[] args,long timeout) {
        if(isw != null) {
            InterruptRunnable interruptRunnable = new InterruptRunnable(isw, activity, state,args,timeout);
            int iswHash = isw.hashCode();
            boolean sync = isw.synchronous();
            if(sync) {
                // The watchdog starts before run, so its deadline covers the whole callback. It
                // calls interrupt() once the deadline passes, even if the callback has already
                // returned; interrupt() then only logs.
                new Thread(new InterruptingRunnable(interruptRunnable),INST+".ONS.TIMEOUT|"+state+"|"+iswHash).start();
                interruptRunnable.run();
            } else {
                // No watchdog is started here, so an asynchronous watcher is never interrupted and
                // onNewStateTimeout is not called for it.
                new Thread(interruptRunnable, INST + ".ONS|" + state + "|" + iswHash).start();

            }
        }
    }

    @Keep
    public interface IStateWatcher {
        @Async
        @TimeOutThread
        void onNewStateTimeout(Activity activity, @State int state, Object[] args);

        @AsyncSyncVary(method = "synchronous")
        @NonMainThread
        void onNewState(Activity activity, @State int state,Object[] args) throws InterruptedException;

        boolean synchronous();

        /**
         * if null all will match
         */
        Class<? extends Activity>[] getMatchClass();

        Intent getMatchIntent();
    }

    @Keep
    class InterruptingRunnable implements Runnable {
        private InterruptRunnable _interruptRunnable;

        @Keep
        private InterruptingRunnable(InterruptRunnable interruptRunnable) {
            _interruptRunnable = interruptRunnable;
        }

        @Keep
        @Override
        public void run() {
            if(_interruptRunnable != null) {
                long ed = System.currentTimeMillis();
                // With the share computed as 25 ms, end is 25 ms after the start. A share of 0
                // skips the loop and interrupts at once.
                long end = ed + _interruptRunnable.getTimeout();
                //wait
                long mss = end - System.currentTimeMillis();
                while (mss > 0) {
                    try {
                        Thread.sleep(mss);
                    } catch (InterruptedException e) {
                        // An interrupt of the watchdog is only logged and the loop sleeps for the
                        // remaining time, so the deadline cannot be cut short.
                        new LoggableException(e).warn(!TracingInstrumentation.isStrictDebugEnabled());
                    }
                    mss = end - System.currentTimeMillis();
                }
                try {
                    // The reference is dropped in finally so this watchdog no longer holds the
                    // runnable, even if interrupt throws.
                    _interruptRunnable.interrupt();
                } finally {
                    _interruptRunnable = null;
                }
            }
        }
    }

    @Keep
    class InterruptRunnable implements Runnable {

        private Thread _runningThread;
        private boolean _didExit = false;
        private final WeakReference<IStateWatcher> _iswRef;
        private final int _state;
        private final Object[] _args;
        private final WeakReference<Activity> _aRef;
        private final long _timeout;

        @Keep
        public InterruptRunnable(IStateWatcher isw, Activity activity, int state,Object[] args,long timeout) {
            _iswRef =  isw != null ? new WeakReference<>(isw) : null;
            _state = state;
            _args = args;
            _aRef = activity != null ? new WeakReference<>(activity) : null;
            _timeout = timeout;
        }

        @Keep
        @Override
        public void run() {
            try {
                Activity activity = getActivity();
                // A collected activity skips the callback, but the block below still marks the run
                // as exited.
                if (activity != null) {
                    synchronized (this) {
                        _runningThread = Thread.currentThread();
                    }
                    IStateWatcher iStateWatcher = getStateWatcher();
                    if (iStateWatcher != null) {
                        iStateWatcher.onNewState(activity, _state, _args != null ? _args : null);
                    }
                }
                // Setting _didExit under the same lock as interrupt() means that once it is true
                // the watchdog no longer interrupts. Thread.interrupted() clears any interrupt
                // delivered before that point, so the caller's thread does not go on with its flag
                // set.
                synchronized (this) {
                    _runningThread = null;
                    _didExit = true;
                    Thread.interrupted();
                }
            } catch (InterruptedException e) {
                // On this path _didExit stays false and _runningThread becomes null. Exceptions
                // other than InterruptedException leave both fields as they were.
                synchronized (this) {
                    if (_runningThread != null && _runningThread.isInterrupted()) {
                        // to clear interrupted flag
                        Thread.interrupted();
                    }
                    _runningThread = null;
                }
            }
        }

        @Keep
        protected IStateWatcher getStateWatcher() {
            return _iswRef != null ? _iswRef.get() : null;
        }

        @Keep
        protected Activity getActivity() {
            return _aRef != null ? _aRef.get() : null;
        }

        @Keep
        @TimeOutThread
        public void interrupt() {
            synchronized (this) {
                Thread callingThread = Thread.currentThread();
                boolean allows = UtilsObjects.nonNullDifferent(_runningThread, callingThread);
                if (allows) {
                    String stateToString = stateToString(_state);
                    IStateWatcher iStateWatcher = getStateWatcher();
                    int iswHash = iStateWatcher != null ? iStateWatcher.hashCode() : HASH_INT_NULL;
                    Activity activity = getActivity();
                    int aHash = activity != null ? activity.hashCode() : HASH_INT_NULL;
                    if(!_didExit) {
                        if (_runningThread != null) {
                            _runningThread.interrupt();
                        }
                        long timeout = getTimeout();
                        BaseLogger.get().warn(INST,
                                ":interrupt() TIMEOUT " + timeout + " while executing onNewState(" + stateToString + "|A:" + aHash + "|W:" + iswHash + ")");
                        // onNewStateTimeout runs on the watchdog thread while this lock is held,
                        // so the interrupted run cannot finish its bookkeeping until the timeout
                        // callback returns.
                        if (iStateWatcher != null) iStateWatcher.onNewStateTimeout(activity, _state, _args != null ? _args : null);
                    } else {
                        if(TracingInstrumentation.isStrictTimeDebugEnabled()) {
                            BaseLogger.get().debug(
                                    INST, ":interrupt() NONTIMEOUT exits from onNewState(" + stateToString + "|A:" + aHash + "|W:" + iswHash + ")");

                        }
                    }

                } else {
                    // An error is logged only when a thread is recorded; a null _runningThread
                    // passes silently.
                    if(UtilsObjects.nonNull(_runningThread)) {
                        new LoggableException()
                                .error("{}:interrupt() {} " +
                                                "executing onNewState() called from self {}/{} thread for {} not allowed!",
                                        INST,
                                        UtilsObjects.identityHash(this),
                                        UtilsObjects.toStringOrNull(_runningThread),
                                        UtilsObjects.toStringOrNull(callingThread),
                                        UtilsObjects.identityHash(_activitiesCreated));
                    }
                }
            }
        }
        @Keep
        protected long getTimeout() {
            return _timeout;
        }
    }


}
