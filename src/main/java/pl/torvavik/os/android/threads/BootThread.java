/*
 * Runs the app's start-up checks on one worker thread kept as a process-wide singleton, and
 * reports progress, errors, warnings and login permission to a handler as messages. Each doWork
 * pass advances a step field through the error checks, then the warning checks, then a wait until
 * warnings are cleared, and finally allows login and goes back to idle. The error checks cover
 * connectivity, settings, crypto, the session manager, updates, discontinuation and the license.
 * Components that come up during the checks go to a helper worker, BootHelperCaller, which stores
 * the initialized ones and replays them to listeners whether they register early or late.
 * Activities query the state through activityAskStatus, and enforceCheckErrors resets the results
 * so the next triggered boot checks everything again. Requests from other threads (startPost,
 * enforceCheckErrors) and the helper's component map and listener list are guarded by the shared
 * _bootLock, and create must run before get.
 */
package pl.torvavik.os.android.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import ch.qos.logback.classic.Logger;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import pl.torvavik.base.android.activities.IOnRequestPermissions;
import pl.torvavik.base.android.applications.CatcherApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.crypto.rsa.StateControlFactory;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.services.ouid.OuIdHandler;
import pl.torvavik.base.android.state.StateControl;
import pl.torvavik.base.android.utils.permissions.UtilsPermissions;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.Blocking;
import pl.torvavik.base.common.annotations.NonBlocking;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.base.common.reference.StrongWeakReference;
import pl.torvavik.base.common.threads.WorkerHandlerThread;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.os.android.attribution.AttributionProviderChecker;
import pl.torvavik.os.android.boot.IAndroidBootThread;
import pl.torvavik.os.android.google.GoogleServicesUtils;
import pl.torvavik.os.android.handlers.BootThreadHandler;
import pl.torvavik.os.android.performance.PerformanceMeasurement;
import pl.torvavik.os.managers.sessions.IPasswordStorage;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.dao.License;
import pl.torvavik.projects.android.datezone.dao.usr.IStateControl;
import pl.torvavik.projects.android.datezone.database.AppDatabaseHelper;
import pl.torvavik.projects.android.datezone.database.tables.queries.AppTableQueries;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.AutoTags;
import pl.torvavik.projects.android.datezone.uncleaned.updates.UpdateChecker;
import pl.torvavik.projects.android.datezone.uncleaned.utils.TextUtils2;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class BootThread extends WorkerHandlerThread implements IAndroidBootThread {

    /******************************************************************************
     *  static fields
     ******************************************************************************/
    private static final String BOOT_THREAD_NAME = "BootThread";
    public static final String ENFORCE_KEY = "enforce_key";

    /**
     * Shared monitor for the boot thread and its helper: it guards the helper's component map and
     * listener list, and the enforce flag together with the step changes requested from other
     * threads. The static singleton methods use the class monitor instead, so holding one of these
     * does not exclude the other.
     */
    private final static Object _bootLock = new Object();
    /**
     * Set by create and cleared by finish; get throws while it is null.
     */
    private static BootThread _bootThread = null;
    /**
     * Mirrors whether the singleton exists: create sets it true and finish sets it false, both
     * while holding the class monitor.
     */
    private static boolean isInitialized = false;

    /**
     * Watchers are told about create and finish. finish does not empty the list, so a watcher
     * registered once is also told about each later create of a new singleton.
     */
    private static List<BootListener> _bootThreadWatcherList = new ArrayList<>();

    /**
     * Permission names checked as one set during the warning checks; a false result from that
     * check adds WARNING_NEED_REQUEST_PERMISSIONS.
     */
    public static String[] listOfPermission = {"android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_TASKS",
            "android.permission.REAL_GET_TASKS", "android.permission.REORDER_TASKS",
            "android.permission.GET_DETAILED_TASKS", "android.permission.READ_PHONE_STATE",
            "android.permission.EXPAND_STATUS_BAR", "android.permission.ACCESS_NOTIFICATION_POLICY",
            "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.KILL_BACKGROUND_PROCESSES",
            "android.permission.CAMERA", "android.permission.BLUETOOTH", "android.permission.INTERNET",
            "android.permission.NFC", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            "android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.LOCATION_HARDWARE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.VIBRATE", "android.permission.WAKE_LOCK", "android.permission.READ_FRAME_BUFFER",
            "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.READ_CONTACTS",
            "android.permission.USE_FINGERPRINT", "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION"};

    /**
     * Log lines from the boot thread and its helper go to the root logger that DLogger provides.
     */
    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }


    /******************************************************************************
     *  Boot Thread interfaces
     ******************************************************************************/
    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Synchronized on the class, like create and finish. A watcher added before create is called
     * from create, and one added afterwards is called here, so it gets onInitialized once for the
     * current singleton. A null watcher is ignored, and an equal watcher already in the list is
     * not added twice.
     */
    public static synchronized void addInitializationWatcher(BootListener bootThreadWatcher) {
        if (bootThreadWatcher != null) {
            if (_bootThreadWatcherList != null
                    && !_bootThreadWatcherList.contains(bootThreadWatcher)) {
                _bootThreadWatcherList.add(bootThreadWatcher);
            }
            if (isInitialized()) {
                // Runs on the registering thread while the class monitor is held; get reenters the
                // same monitor.
                bootThreadWatcher.onInitialized(get());
            }
        }
    }

    /**
     * adds a weak listener on boot components init list
     * @param onBootComponentInitializedListener listener to add
     */
    public void addOnBootComponentInitializedWeakListener(InitializationListener onBootComponentInitializedListener) {
        // initBootHelperCaller runs first so that a helper exists and is running before the post.
        // A helper that has finished is replaced, and the new one starts with no listeners and no
        // stored components.
        initBootHelperCaller();
        if(_helperCaller != null) {
            _helperCaller.addOnBootComponentInitializedListener(onBootComponentInitializedListener);
        }
    }

    /**
     * asWeak chooses whether the helper holds the listener weakly or strongly; an equal listener
     * that is already registered keeps its first choice.
     */
    public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener,boolean asWeak) {
        initBootHelperCaller();
        if(_helperCaller != null) {
            _helperCaller.addOnBootComponentInitializedListener(onBootComponentInitializedListener,asWeak);
        }
    }

    /**
     * Stores the user's permission answer as the PERMISSIONS_INFO component and notifies the
     * listeners. While an enforce reset is pending, the answer is dropped and only logged.
     */
    public void onPermissionResultInfo(final String[] askedNames, final String[] deniedNames) {
        getLogger().info("BootThread:onPermissionResultInfo()  received and will call setHelperInit(BootComponents.PERMISSIONS_INFO,new PermissionsInfo(askedNames, deniedNames))");
        if(!isInEnforceMode()) {
            setHelperInit(ComponentType.PERMISSIONS_INFO,
                    new PermissionsInfo(askedNames, deniedNames)
                            .setFromUserResultFlag(true));
        } else {
            getLogger().warn("BootThread:onPermissionResultInfo() skipping call to setHelperInit(BootComponents.PERMISSIONS_INFO,new PermissionsInfo(askedNames, deniedNames)) as we are in enforce mode ");
        }

    }

    /**
     * Keys of the helper's component map and of the listener switch; getBaseClassFor maps each key
     * to the type a stored component must match.
     */
    private @interface ComponentType {
        int SETTINGS = 1;
        int CRYPTO_STORAGE = 2;
        int SESSIONS_MANAGER = 3;
        int PERMISSIONS_INFO = 4;
    }

    /**
     * keeps the initialized boot components and notifies the registered listeners on its own worker thread
     */
    private class BootHelperCaller extends WorkerHandlerThread {
        /**
         * Registered listeners, each held weakly or strongly as chosen at registration. invalidate
         * empties the list after a final replay.
         */
        private List<StrongWeakReference<InitializationListener>> listeners;
        /**
         * One component per ComponentType. Only components that report isInitialized when set are
         * stored, and invalidate does not remove them.
         */
        private HashMap<Integer, IOnBootComponent> componentMap;
        /**
         * Guards initOnce, so the two collections are created once per helper.
         */
        private boolean initDone = false;

        public BootHelperCaller(String name) {
            super(name);
            initOnce();
        }

        /**
         * The helper pauses as soon as its post queue is empty. Every method that posts to it
         * calls resumeAction afterwards to wake it again. The check and the pause hold the
         * monitor resumeAction takes, so a post that comes after the check is followed by a
         * resume that finds the helper paused and wakes it (between them, the resume found it
         * running and the pause then left the post waiting on a paused helper).
         */
        @Override
        protected void doWork() throws InterruptedException {
            synchronized (this) {
                if (isPostPollEmpty()) {
                    pauseAction();
                }
            }
        }

        /**
         * True once any initialized component is stored. A newly added listener is replayed the
         * stored components only when this holds.
         */
        boolean isAnyBootComponentInitialized() {
            synchronized (_bootLock) {
                boolean listeners_ok = componentMap != null;
                boolean has_listeners = listeners_ok & !componentMap.isEmpty();
                return has_listeners;
            }
        }

        /**
         * Returns the live list, not a copy; changes to it are made under _bootLock.
         */
        public List<StrongWeakReference<InitializationListener>> getOnBootComponentInitializedListeners() {
            return listeners;
        }

        private void initOnce() {
            if (!initDone) {
                initDone = true;
                componentMap = new HashMap<>();
                listeners = new ArrayList<>();
            }
        }

        /**
         * The registered list is copied and cleared under _bootLock. Only the copy then receives
         * the final replay with state -1, so listeners must register again to hear about later
         * components.
         */
        private void callAllBootComponentStateInvalid(@NonNull List<StrongWeakReference<InitializationListener>> onBootComponentInitializedListeners) {
            synchronized (_bootLock) {
                List<StrongWeakReference<InitializationListener>> copyOnBootComponentInitializedListeners = new ArrayList<>(onBootComponentInitializedListeners);
                onBootComponentInitializedListeners.clear();
                callAllBootComponentState(-1, copyOnBootComponentInitializedListeners);
            }
        }

        /**
         * Replays every stored component to one listener with state 1; used when a listener
         * registers after components are already stored.
         */
        private void callAllBootComponentStateValid(StrongWeakReference<InitializationListener> iOnBootComponentInitializedListenerHoldWeakReference) {
            synchronized (_bootLock) {
                BootThread.getLogger().debug("BOOT-CALLING_ALL_COMPONENTS_STATE_VALID by {} ", Thread.currentThread().getName());
                List<StrongWeakReference<InitializationListener>> holdWeakReferences = Collections.singletonList(iOnBootComponentInitializedListenerHoldWeakReference);
                callAllBootComponentState(1, holdWeakReferences);
            }
        }

        public void addOnBootComponentInitializedStrongListener(InitializationListener onBootComponentInitializedListener) {
            addOnBootComponentInitializedListener(onBootComponentInitializedListener, false);
        }

        public void addOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener) {
            addOnBootComponentInitializedListener(onBootComponentInitializedListener, true);
        }

        /**
         * The registration runs as a task on this helper, so it is ordered with the component
         * notifications posted before and after it. A listener equal to one already in the list
         * reuses that entry.
         */
        public
        void addOnBootComponentInitializedListener(final InitializationListener onBootComponentInitializedListener, final boolean asWeak) {
            post(null, new Runnable() {
                @Override
                public void run() {
                    List<StrongWeakReference<InitializationListener>> obiWeak = getOnBootComponentInitializedListeners();
                    StrongWeakReference<InitializationListener> obColnWeak;
                    synchronized (_bootLock) {
                        obColnWeak = getWeakRefByOnBootComponentInitializedListener(onBootComponentInitializedListener);
                        if (obColnWeak == null) {
                            obColnWeak = new StrongWeakReference<InitializationListener>(onBootComponentInitializedListener, asWeak);
                            obiWeak.add(obColnWeak);
                        }
                    }
                    // A late listener gets a replay of the stored components; an early one waits
                    // in the list until components arrive.
                    if (isAnyBootComponentInitialized()) {
                        callAllBootComponentStateValid(obColnWeak);
                    }
                }
            });
            resumeAction();
        }

        /**
         * The live listener list is passed on and iterated only when the posted task runs, so the
         * listeners registered at that moment are the ones notified.
         */
        protected void callBootComponentInitialized(@ComponentType int bootComponent, IOnBootComponent bootComponentInitialized, boolean notify) {
            callBootComponentState(getOnBootComponentInitializedListeners(), bootComponent, bootComponentInitialized, notify);
        }

        private
        void callAllBootComponentState(final @IOnBootComponent.Status2 int internalState, final List<StrongWeakReference<InitializationListener>> iOnBootComponentInitializedListeners) {
            // Runs on the helper. For each stored component it posts a separate state task with
            // notify on, which puts the same component into the map again and calls the given
            // listeners. After the loop it calls onInvalidated directly from this task.
            post(null, new Runnable() {
                @Override
                public void run() {
                    Set<Map.Entry<Integer, IOnBootComponent>> entries = null;
                    if (componentMap != null) {
                        entries = componentMap.entrySet();
                    }
                    // A null map gives a null iterator, which ends the loop at once.
                    for (Iterator<Map.Entry<Integer, IOnBootComponent>> iterator = entries != null ? entries.iterator() : null; iterator != null && iterator.hasNext(); ) {
                        Map.Entry<Integer, IOnBootComponent> next = iterator.next();
                        Integer componentId = next.getKey();
                        IOnBootComponent component = next.getValue();
                        if (iOnBootComponentInitializedListeners != null) {
                            callBootComponentState(iOnBootComponentInitializedListeners, componentId, component, true);
                        }
                    }
                    Set<Integer> set = null;
                    if (componentMap != null) {
                        set = componentMap.keySet();
                    }
                    // onInvalidated gets the stored ids together with the state: -1 after
                    // invalidate, and 1 when a late listener is replayed.
                    callOnInvalidated(internalState, iOnBootComponentInitializedListeners, set);


                }
            });
            resumeAction();
        }

        private void callOnInvalidated(@IOnBootComponent.Status2 int internalState, List<StrongWeakReference<InitializationListener>> holdWeakReferences, Set<Integer> set) {
            callAllOnInvalidatedComponent(internalState, holdWeakReferences, set);
        }

        /**
         * Matches by equals on the referent. Entries whose referent was collected are skipped:
         * they never match and they stay in the list.
         */
        public StrongWeakReference<InitializationListener> getWeakRefByOnBootComponentInitializedListener(InitializationListener onBootComponentInitializedListener) {
            synchronized (_bootLock) {
                List<StrongWeakReference<InitializationListener>> obiWeak = getOnBootComponentInitializedListeners();
                for (Iterator<StrongWeakReference<InitializationListener>> iterator = obiWeak.iterator();
                     iterator.hasNext();
                        ) {
                    StrongWeakReference<InitializationListener> obColnWeak = iterator.next();
                    InitializationListener iOnBootComponentInitializedListener = obColnWeak.get();
                    if (iOnBootComponentInitializedListener != null && iOnBootComponentInitializedListener.equals(onBootComponentInitializedListener)) {
                        return obColnWeak;
                    }
                }
                return null;
            }
        }

        /**
         * The key set is turned into a new Integer array for each listener, and a null set passes
         * null. Listeners whose referent was collected are skipped.
         */
        private
        void callAllOnInvalidatedComponent(int internalState, List<StrongWeakReference<InitializationListener>> holdWeakReferences, Set<Integer> set) {
            for (Iterator<StrongWeakReference<InitializationListener>> iterator = holdWeakReferences != null ? holdWeakReferences.iterator() : null;
                 iterator.hasNext();
                    ) {
                WeakReference<InitializationListener> wiOnBootComponentInitializedListener = iterator.next();
                InitializationListener iOnBootComponentInitializedListener = wiOnBootComponentInitializedListener.get();
                if (iOnBootComponentInitializedListener != null) {
                    iOnBootComponentInitializedListener.onInvalidated(set != null ? set.toArray(new Integer[set.size()]) : null, internalState);
                }
            }
        }

        /**
         * Posts one task that, under _bootLock, stores the component if it is initialized and,
         * when notify is set, tells each live listener. A null component, or one that reports not
         * initialized, is not stored but still reaches the listeners through the NotValid
         * callbacks.
         */
        protected
        void callBootComponentState(
                @NonNull final List<StrongWeakReference<InitializationListener>> onBootComponentInitializedListeners,
                @ComponentType final int bootComponent,
                final IOnBootComponent component,
                final boolean notify
        ) {
            post(null, new Runnable() {
                @Override
                public void run() {
                    synchronized (_bootLock) {
                        boolean initialized = component != null && component.isInitialized();
                        if (initialized) {
                            // Putting the same id again replaces the earlier component. A later
                            // not-initialized report leaves the stored one in place.
                            componentMap.put(bootComponent, component);
                        }
                        // Listener callbacks run while _bootLock is held, so a callback must not
                        // wait on another thread that needs that lock.
                        if (notify) {
                            for (Iterator<StrongWeakReference<InitializationListener>> iterator = onBootComponentInitializedListeners.iterator();
                                 iterator.hasNext();
                                    ) {
                                WeakReference<InitializationListener> wiOnBootComponentInitializedListener = iterator.next();
                                InitializationListener iOnBootComponentInitializedListener = wiOnBootComponentInitializedListener.get();
                                if (iOnBootComponentInitializedListener != null) {
                                    callBootComponentStateListener(initialized, bootComponent, component, iOnBootComponentInitializedListener);
                                }
                            }
                        }
                    }

                }
            });
            resumeAction();
        }

        /**
         * Casts the component to the type that belongs to its id and calls the matching
         * Initialized or NotValid callback. An id outside ComponentType is ignored, and a
         * component of another type under a known id makes the cast throw.
         */
        private
        void callBootComponentStateListener(boolean initialized, @ComponentType int bootComponent, IOnBootComponent component, InitializationListener iOnBootComponentInitializedListener) {
            switch (bootComponent) {
                case ComponentType.PERMISSIONS_INFO: {
                    PermissionsInfo permissionsInfo = (PermissionsInfo) component;
                    if (initialized) {
                        iOnBootComponentInitializedListener.permissionsInfoInitialized(permissionsInfo);
                    } else {
                        iOnBootComponentInitializedListener.permissionsInfoNotValid(permissionsInfo);
                    }
                    break;
                }
                case ComponentType.SESSIONS_MANAGER: {
                    ISessionManager sessionManager = (ISessionManager) component;
                    if (initialized) {
                        iOnBootComponentInitializedListener.sessionManagerInitialized(sessionManager);
                    } else {
                        iOnBootComponentInitializedListener.sessionManagerNotValid(sessionManager);
                    }
                    break;
                }
                case ComponentType.CRYPTO_STORAGE: {
                    PasswordStorage passwordStorage = (PasswordStorage) component;
                    if (initialized) {
                        iOnBootComponentInitializedListener.cryptoInitialized(passwordStorage);
                    } else {
                        iOnBootComponentInitializedListener.cryptoNotValid(passwordStorage);
                    }
                    break;
                }
                case ComponentType.SETTINGS: {
                    ISettings settings = (ISettings) component;
                    if (initialized) {
                        iOnBootComponentInitializedListener.settingsInitialized(settings);
                    } else {
                        iOnBootComponentInitializedListener.settingsNotValid(settings);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Returns the stored component only if it is an instance of the base type for its id; a
         * missing entry, an unknown id or a type mismatch gives null. For example, a
         * PasswordStorage stored under CRYPTO_STORAGE passes the IPasswordStorage check. The
         * result is cast unchecked to C, so the caller's expected type must agree with it.
         */
        public <C> C getComponentSafe(int componentType) {
            Class classFor = getBaseClassFor(componentType);
            IOnBootComponent found;
            synchronized (_bootLock) {
                found = componentMap.get(componentType);
            }
            boolean correctClass = found == null || classFor == null
                    ? false
                    : classFor.isAssignableFrom(found.getClass());
            found = correctClass ? found : null;
            return (C) found;
        }

        private Class getBaseClassFor(int componentType) {
            Class baseClass;
            switch (componentType) {
                case ComponentType.SETTINGS: {
                    baseClass = ISettings.class;
                    break;
                }
                case ComponentType.CRYPTO_STORAGE: {
                    baseClass = IPasswordStorage.class;
                    break;
                }
                case ComponentType.SESSIONS_MANAGER: {
                    baseClass = ISessionManager.class;
                    break;
                }
                case ComponentType.PERMISSIONS_INFO: {
                    baseClass = PermissionsInfo.class;
                    break;
                }
                default: {
                    baseClass = null;
                }
            }
            return baseClass;
        }

        /**
         * Always returns true. Storing and notifying happen later on the helper thread, so the
         * result says nothing about whether the component was stored.
         */
        public boolean setComponent(
                @ComponentType int componentType,
                IOnBootComponent bootComponentInitialized, boolean notify
        ) {
            callBootComponentInitialized(componentType, bootComponentInitialized, notify);
            return true;
        }

        /**
         * Drops every listener after a final replay. Stored components stay, so listeners that
         * register again receive them.
         */
        public void invalidate(boolean finishing) {
            List<StrongWeakReference<InitializationListener>> onBootComponentInitializedListeners = getOnBootComponentInitializedListeners();
            callAllBootComponentStateInvalid(onBootComponentInitializedListeners);
        }
    }


    /******************************************************************************
     *  private fields
     ******************************************************************************/

    private final StrongWeakReference<Context> _appContextRefHolder;
    /**
     * Private preferences file named by appPreferencesFileName; it holds the crash-report flag and
     * the long UI boot flag read below.
     */
    private final SharedPreferences _appPreferences;
    private final String appPreferencesFileName = "appSettings";
    /**
     * Result of the last server reach check in checkForErrors; an enforce reset sets it back to
     * false.
     */
    private boolean _isReachable;
    /**
     * Decides where connectivity is checked: when false, checkForErrors treats it as errors; when
     * true, checkForWarnings treats it as warnings.
     */
    private boolean _offline_mode_allowed;
    /**
     * Outcome of the last error check, one of ErrorCode. It is WAIT until a check has run, and
     * again after an enforce reset or cleanup.
     */
    private int _errorCode;
    /**
     * Warning codes collected during one boot, in the order they were found. Only
     * clearWarningsState or an enforce reset empties the list.
     */
    private List<Integer> _warning_list;
    /**
     * Set once a non-empty warning list has been sent. While set, isFinished stays false and
     * activityAskStatus sends the warnings again.
     */
    private boolean _warning_list_generated;
    /**
     * Current BootPostTask step. It is volatile because other threads read it through isIdle and
     * write it through startPost and enforceCheckErrors, while doWork advances it.
     */
    private volatile int _postTask;
    /**
     * Created lazily by initBootHelperCaller and replaced once finished; cleanupBootThread sets it
     * to null.
     */
    private BootHelperCaller _helperCaller;
    /**
     * Set by enforceCheckErrors and cleared by the next BOOT_IDLE pass once the reset is done.
     * While it is set, startPost and permission results are refused.
     */
    private boolean _enforceCheckErrors;
    /**
     * Read once in the constructor. When false, sleepT does nothing, so the boot runs without its
     * display delays.
     */
    private boolean _ui_long_experience;
    /**
     * Created in the constructor and handed to the session manager during the error checks;
     * cleanupBootThread sets it to null.
     */
    private IPasswordStorage _passwordStorage;
    /******************************************************************************
     *  public fields
     ******************************************************************************/

    public @interface MessageWhat {
        /** Show activity */
        int SHOW_ACTIVITY = 1;
        /** Allow login */
        int ALLOW_LOGIN = 2;
        /** Show login */
        int SHOW_LOGIN = 3;
        /** Show Progress */
        int PROGRESS = 4;
        /** Show finish activity */
        int FINISH_ACTIVITY = 5;
        /** Show message box */
        int SHOW_ALERT_DIALOG = 6;
        /** Show toast */
        int SHOW_TOAST = 7;
        /** show warnings */
        int SHOW_WARNINGS = 8;
        /** show error */
        int SHOW_ERROR = 9;
        /** show check options */
        int SHOW_CHECK_OPTIONS = 10;
        /** start boot enforce */
        int ENFORCE = 11;
        /** enforce mode */
        int IN_ENFORCE_MODE = 12;
        /** boot initializer */
        int INIT_BOOT = 13;
        /** boot initializer */
        int CONSOLIDATE_BOOT = 15;
        /** sent after the enforced checks were reset */
        int AFTER_ENFORCE = 21;
        int POST_BOOT = 21;
        int _W3 = 22;



        /****************************************************************/
        // used internally
        /****************************************************************/
        /** boot check not done */
        int BOOT_NOT_CHECKED = 16;
        /** boot is in enforce mode */
        int BOOT_IN_ENFORCE_MODE = 17;
        /** no event */
        int NO_EVENT = -1;

        //internal
        int BOOT_CLEAN_UP = 18;
        /**
         * FINISH is the message cleanupBootThread delivers straight to the handler before ending
         * the thread.
         */
        int FINISH = 19;
        int ERROR = 20;

        /****************************************************************/



    }

    /**
     * Payload of PROGRESS messages: a string resource id and a ProgressType.
     */
    public class ProgressInfo implements Serializable {
        public final int resId;
        public final int kind;

        public ProgressInfo(int msgResId, @ProgressType int type) {
            this.resId = msgResId;
            this.kind = type;
        }
    }

    /**
     * NORMAL marks the headline steps, and ADV_INFO the detailed sub-steps inside the checks, as
     * used by the sends below.
     */
    public @interface ProgressType {
        int NORMAL = 0;
        int ADV_INFO = 1;
    }

    /**
     * getUIBootLongTime runs only after both the context holder and the preferences are assigned,
     * because it reads both.
     */
    private BootThread(BootThreadHandler bootThreadHandler) {
        super(BOOT_THREAD_NAME, bootThreadHandler);
        Context appContext = bootThreadHandler.getAppContext();
        _appContextRefHolder = new StrongWeakReference<>(appContext,false);
        _appPreferences = UtilsContext.getSharedPreferencesPrivate(appContext, appPreferencesFileName);
        _warning_list = new ArrayList<Integer>();
        // Starts with no check done (WAIT) and the step idle, so nothing runs until startPost sets
        // CHECK_ERRORS.
        _errorCode = ErrorCode.WAIT;
        _postTask = BootPostTask.BOOT_IDLE;
        _ui_long_experience = getUIBootLongTime();
        // The password storage gets a factory whose create ignores the requested class and builds
        // a StateControl on the given context.
        _passwordStorage = new PasswordStorage<>(appContext,new StateControlFactory(){
            @Override
            protected <T> IStateControl<T> create(Class<T> forCLass, Context context) {
                return new StateControl<>(context);
            }
        });
    }

    /**
     * @return a reference to the helper singleton
     */
    public static synchronized BootThread get() throws IllegalStateException {

        // There is no instance before create or after finish; the exception message names the
        // calling class.
        if (_bootThread == null) {
            throw new IllegalStateException("Caller: "
                    + StackTraceInfo.getInvokingClassName()
                    + " of "
                    + StackTraceInfo.getCurrentClassName()
                    + " is not initialized, call create(..) method first."
            );
        }
        return _bootThread;
    }

    /**
     * Only a call made while no singleton exists builds one. Later calls are ignored, even with a
     * different handler. Watchers are told while the class monitor is held.
     */
    public static synchronized void create(BootThreadHandler bootThreadHandler) {
        if (_bootThread == null) {
            _bootThread = new BootThread(bootThreadHandler);
            isInitialized = true;
            if (_bootThreadWatcherList != null) {
                for (BootListener btw : _bootThreadWatcherList) {
                    btw.onInitialized(_bootThread);
                }
            }
        }
    }

    /**
     * Answers an activity's question about the boot state by sending one reply message to the
     * handler. The decision runs as a task on the helper thread when the helper is alive,
     * otherwise inline on the caller, and it holds _bootLock throughout. With triggerBoot set, the
     * call may also start or resume the boot instead of only reporting.
     */
    public void activityAskStatus(final boolean triggerBoot) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (BootThread._bootLock) {
                    // Enforce pending: a boot thread that is no longer alive is torn down. A live
                    // one is resumed if it is paused and triggerBoot is set, and
                    // BOOT_IN_ENFORCE_MODE then carries the paused state read afterwards.
                    if (isInEnforceMode()) {
                        boolean alive = isAlive();
                        if (!alive) {
                            cleanupBootThread();
                        } else {
                            boolean paused = isPaused();
                            getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->ENFORCING AND {} ", paused ? "PAUSED" : "NOT PAUSED");
                            if (paused) {
                                if (triggerBoot)
                                    resumeAction();
                            }
                            sendIsInEnforceMode(isPaused());
                        }
                    } else if (isFinished()) {
                           // Finished means NO_ERROR with no warnings pending, so login is allowed
                           // at once.
                           sendAllowLoginToHandler(true);
                    } else {
                        //----------------------------------
                        int errorCode = getErrorCode();
                        // exists is given NO_ERROR and WAIT. Any other code is a completed check
                        // that failed, and it is reported as SHOW_ERROR.
                        boolean exists = TextUtils2.exists(errorCode, new Integer[]{ErrorCode.NO_ERROR, ErrorCode.WAIT});
                        //----------------------------------
                        if (!exists) {
                            getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->CHECKING_ERRORS");
                            sendShowErrorToHandler(errorCode);
                        } else {
                            // Warnings already sent are sent again until clearWarningsState resets
                            // the flag.
                            if (warningListGenerated()) {
                                getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->GENERATING_WARNINGS");
                                sendShowWarningsToHandler(getWarningList());
                            } else {
                                getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->OTHER->CHECKING_IDLE");
                                // Idle with no result. With triggerBoot, the check sequence starts
                                // and BOOT_NOT_CHECKED goes out with false. Without it,
                                // BOOT_NOT_CHECKED goes out with true and nothing starts.
                                if (isIdle()) {
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->CHECKING_IDLE->IDLE");
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST");
                                    if (triggerBoot) {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST->TRIGGERING");
                                        // startPost reenters _bootLock, which is already held
                                        // here. The enforce case was handled above, so it does
                                        // start.
                                        startPost();
                                        sendBootNotChecked(false);
                                    } else {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->CHECKING_IDLE->IDLE->CHECKING_TO_TRIGGER_POST->NOT_TRIGGERING->SENDING_REPLY");
                                        sendBootNotChecked(true);
                                    }
                                } else {
                                    getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->OTHER->CHECKING_PAUSED");
                                    // In the middle of the sequence but paused: resuming lets the
                                    // steps go on. A thread that is still running only gets a
                                    // BOOT_NOT_CHECKED false reply.
                                    if (isPaused()) {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->OTHER->CHECKING_PAUSED->PAUSED->RESUMING");
                                        resumeAction();
                                    } else {
                                        getLogger().debug("BOOT-ACTIVITY-ASK-STATUS->OTHER->UNKNOWN->SENDING_REPLY");
                                        sendBootNotChecked(false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        getLogger().debug("BOOT-ACTIVITY-ASKING-STATUS ...");
        // On the helper, the decision is queued in order with the component notifications. Without
        // a live helper, the caller's own thread makes it.
        if (_helperCaller != null && _helperCaller.isAlive()) {
            getLogger().debug("BOOT-ACTIVITY-ASKING-STATUS-POST-ON-HELPER ...");
            _helperCaller.post(null, runnable);
            _helperCaller.resumeAction();
        } else {
            getLogger().warn("BOOT-ACTIVITY-ASKING-STATUS-POST-OUTSIDE-HELPER ...");
            runnable.run();
        }
    }

    /**
     * Tears down the boot. The helper gets a final invalidate and is finished; then, in finally,
     * the references are dropped even if that threw, the handler is detached, FINISH is delivered
     * straight to it, and finish clears the singleton.
     */
    private void cleanupBootThread() {
        try {
            if (_helperCaller != null) {
                _helperCaller.invalidate(true);
                _helperCaller.finish();
            }
        } finally {
            _helperCaller = null;
            this._passwordStorage = null;
            this._errorCode = ErrorCode.WAIT;
            //clean up handler ref
            Handler tmpHandler = getWorkerThreadHandler();
            if (_appContextRefHolder != null) {
                _appContextRefHolder.destroyStrong();
            }
            setWorkerThreadHandler(null); //not used anymore
            if (tmpHandler != null) {
                // handleMessage is called directly on the current thread rather than queued, so
                // FINISH is handled before this method returns.
                tmpHandler.handleMessage(Message.obtain(null, MessageWhat.FINISH));
            }
            finish();
        }
    }


    /**
     * Starts a check sequence by setting CHECK_ERRORS and resuming. It is refused while an enforce
     * reset is pending, and then returns false.
     */
    private boolean startPost() {
        boolean started = false;
        synchronized (_bootLock) {
            if (!isInEnforceMode()) {
                getLogger().debug("BOOT-THREAD->TRIGGERING_POST");
                started = true;
                _postTask = BootPostTask.CHECK_ERRORS;
                resumeAction();
            }
        }
        return started;
    }

    private boolean warningListGenerated() {
        return _warning_list_generated;
    }

    /**
     * Ends the helper too when the boot thread's own loop exits, if the helper is still running.
     */
    @Override
    public void onThreadExit() {
        super.onThreadExit();
        if (_helperCaller != null && _helperCaller.isRunning()) {
            _helperCaller.finish();
        }
    }

    /**
     * Locks the instance and then the class, which is the monitor of get and create, so neither
     * can run between the watcher calls and the reset. Watchers hear onDeinitialized before the
     * singleton fields are cleared.
     */
    @Override
    public synchronized void finish() {
        synchronized (BootThread.class) {
            if (_bootThreadWatcherList != null) {
                for (BootListener btw : _bootThreadWatcherList) {
                    btw.onDeinitialized(this);
                }
            }
            _bootThread = null;
            isInitialized = false;
        }
        super.finish();
    }

    /**
     * Runs one boot step per call, chosen by _postTask, and each step sets the next one. A run
     * with no errors and no warnings goes CHECK_ERRORS, CHECKING_ERRORS, NO_ERRORS,
     * WARNINGS_GENERATED, CHECK_FINISHED, NO_WARNINGS and back to BOOT_IDLE, where the next pass
     * pauses.
     */
    @Override
    protected void doWork() throws InterruptedException {

        // Display delay before each step; it is skipped unless the long UI boot flag was on.
        sleepT(3000);
        switch (_postTask) {
            // Idle: a pending enforce reset is applied and announced with AFTER_ENFORCE, then the
            // thread pauses until startPost or enforceCheckErrors resumes it.
            case BootPostTask.BOOT_IDLE:
                getLogger().debug("BOOT-IDLE");
                boolean didEnforced = checkEnforceOnErrors();
                if (didEnforced) {
                    getLogger().warn("BOOT-IDLE_STATE_ON_ENFORCE_DONE");
                    sendAfterEnforceMode(true);
                }
                getLogger().debug("BOOT-IDLE_STATE_GOING_PAUSE!!!");
                pauseAction();
                break;
            case BootPostTask.CHECK_ERRORS:
                getLogger().debug("BOOT-CHECK_ERRORS");
                // Set before the check runs, so the next pass reads the result instead of starting
                // the check again.
                _postTask = BootPostTask.CHECKING_ERRORS;
                sendProgressToHandler(new ProgressInfo(R.string.checking_for_errors, ProgressType.NORMAL));
                // Once a check has ended in NO_ERROR, a new CHECK_ERRORS step keeps that result
                // without checking again. Only a prior failure, the initial WAIT, or an enforce
                // request makes checkForErrors run. If it throws, _errorCode keeps its previous
                // value; a WAIT code sends the thread back to idle, so the next triggered boot
                // checks again.
                if (_errorCode != ErrorCode.NO_ERROR || _enforceCheckErrors) {
                    try {
                        _errorCode = checkForErrors(getAppContext());
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        if (_errorCode == ErrorCode.WAIT) _postTask = BootPostTask.BOOT_IDLE;
                    }
                }
                break;
            // Last step: login is allowed and the thread goes idle, where it pauses on the next
            // pass.
            case BootPostTask.NO_WARNINGS:
                getLogger().debug("BOOT-NO_WARNINGS");
                sendProgressToHandler(new ProgressInfo(R.string.running_login, ProgressType.NORMAL));
                sendAllowLoginToHandler(true);
                _postTask = BootPostTask.BOOT_IDLE;
                break;
            case BootPostTask.CHECKING_ERRORS:
                getLogger().debug("BOOT-CHECKING_ERRORS");
                // WAIT leaves the step unchanged, so the next pass looks again. Any failure code
                // is sent as SHOW_ERROR and the thread goes idle.
                switch (_errorCode) {
                    case ErrorCode.NO_ERROR: {
                        _postTask = BootPostTask.NO_ERRORS;
                        break;
                    }
                    case ErrorCode.WAIT: {
                        break;
                    }
                    default: {
                        sendShowErrorToHandler(getErrorCode());
                        _postTask = BootPostTask.BOOT_IDLE;
                        break;
                    }
                }
                break;
            // checkForWarnings moves the step to WARNINGS_GENERATED itself at its end. If it
            // throws, the step stays NO_ERRORS and the next pass runs the warnings again, adding
            // to the same list.
            case BootPostTask.NO_ERRORS:
                getLogger().debug("BOOT-NO_ERRORS");
                sendProgressToHandler(new ProgressInfo(R.string.generating_warnings, ProgressType.NORMAL));
                try {
                    ISettings settings = getComponentType(ComponentType.SETTINGS);
                    checkForWarnings(getAppContext(), settings);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                break;
            case BootPostTask.WARNINGS_GENERATED:
                getLogger().debug("BOOT-WARNINGS_GENERATED");
                // An empty list leaves the generated flag false, so isFinished can hold on the
                // next pass.
                if (_warning_list.size() > 0) {
                    getLogger().info("... there were some warnings generated during boot process...");
                    _warning_list_generated = true;
                    sendShowWarningsToHandler(getWarningList());
                }
                _postTask = BootPostTask.CHECK_FINISHED;
                break;
            case BootPostTask.CHECK_FINISHED:
                // Waits here pass after pass until isFinished holds; with warnings pending, that
                // needs clearWarningsState from outside. Example: a single WARNING_NEW_VERSION
                // keeps the list size at 1, so this step repeats until the warnings are cleared.
                if (isFinished()) {
                    _postTask = BootPostTask.NO_WARNINGS;
                }
                break;
            default:
                break;
        }

    }

    private boolean setHelperInitWithoutNotify(int componentType, IOnBootComponent bootComponentInitialized) {
        return setHelperInit(componentType, bootComponentInitialized, true);
    }

    /**
     * The two-argument form always notifies the listeners.
     */
    private boolean setHelperInit(@ComponentType int componentType
            , IOnBootComponent bootComponentInitialized) {
        return setHelperInit(componentType, bootComponentInitialized, true);
    }

    /**
     * safelly init boot components requested at boot component using helper caller
     *
     * @param componentType              component type
     * @param bootComponentInitialized   component to init
     * @param notifyOnBootComponentState whether the registered listeners are notified
     * @return true if the helper caller accepted this component
     */
    private boolean setHelperInit(@ComponentType int componentType
            , IOnBootComponent bootComponentInitialized, boolean notifyOnBootComponentState
    ) {
        initBootHelperCaller();
        // False only when no helper exists after initBootHelperCaller; setComponent itself always
        // reports true.
        return _helperCaller != null && _helperCaller.setComponent(componentType, bootComponentInitialized, notifyOnBootComponentState);
    }

    /**
     * Makes sure a helper exists, then returns its stored component of that type, or null when
     * none passes the type check in getComponentSafe.
     */
    private <C extends IOnBootComponent> C getComponentType(@ComponentType int componentType) {
        initBootHelperCaller();
        IOnBootComponent onBootComponent = _helperCaller.getComponentSafe(componentType);
        onBootComponent = _helperCaller != null ? onBootComponent : null;
        return (C) onBootComponent;
    }

    /**
     * A missing or finished helper is replaced by a new one with an empty map and an empty
     * listener list. Either way, the helper is started if it has not been, and then woken.
     */
    void initBootHelperCaller() {
        if (_helperCaller == null || (_helperCaller != null && _helperCaller.isDone())) {
            _helperCaller = new BootHelperCaller("BootHelperCaller");
        }
        _helperCaller.startNotStarted();
        _helperCaller.resumeAction();
    }

    /**
     * finishes the boot thread
     */
    public void killSignalReceived(int fromWho) {
        // Ends the boot thread through finish, which also tells the watchers and clears the
        // singleton.
        finish();
    }


    boolean isInEnforceMode() {
        return _enforceCheckErrors;
    }

    /**
     * if enforce checks were requested resets the boot state
     *
     * @return enforced or not (see all happen in synchronized block)
     */
    private boolean checkEnforceOnErrors() {
        synchronized (_bootLock) {
            boolean enforced = false;
            if (isInEnforceMode()) {
                getLogger().debug("BOOT-ON_ENFORCE_ERROR");
                // WAIT makes the next CHECK_ERRORS step run checkForErrors again instead of
                // keeping an old NO_ERROR.
                _errorCode = ErrorCode.WAIT;
                _warning_list.clear();
                if (_helperCaller != null) {
                    // invalidate(false) drops the helper's listeners after a final replay; its
                    // stored components remain.
                    _helperCaller.invalidate(false);
                }
                _warning_list_generated = false;
                _isReachable = false;
                _enforceCheckErrors = false;
                enforced = true;
            }
            return enforced;
        }
    }

    /**
     * ..in synchronize block its checks if already ..->enforce then return
     * ..and if not in enforce check resume boot thread to go enforce steps
     */
    public void enforceCheckErrors() {
        // Setting BOOT_IDLE and resuming makes the next doWork pass perform the reset. A second
        // request while one is pending does nothing.
        synchronized (_bootLock) {
            if (!isInEnforceMode()) {
                _enforceCheckErrors = true;
                getLogger().warn("BOOT-REQUESTING_ENFORCE_CHECK_ERRORS");
                _postTask = BootPostTask.BOOT_IDLE;
                resumeAction();
            }
        }
    }


    @Override
    public Context getAppContext() {
        return _appContextRefHolder != null ? _appContextRefHolder.get() : null;
    }

    public boolean isOfflineModeAllowed() {
        return _offline_mode_allowed;
    }


    public int getErrorCode() {
        return _errorCode;
    }


    public boolean isFinished() {
        // Example: NO_ERROR with an empty list but the generated flag still set is not finished;
        // clearWarningsState has to run first.
        return _errorCode == ErrorCode.NO_ERROR && _warning_list.size() == 0 && !_warning_list_generated;
    }


    public List<Integer> getWarningList() {
        return _warning_list;
    }

    public void clearWarningsState() {
        // Clearing both the list and the flag lets the CHECK_FINISHED step move on to NO_WARNINGS.
        _warning_list.clear();
        _warning_list_generated = false;
    }

    /**
     * BootPostTask.BOOT_IDLE is both the starting step and the resting step after a boot.
     */
    boolean isIdle() {
        return _postTask == BootPostTask.BOOT_IDLE;
    }

    @Override
    public boolean isInDebugMode() {
        return BaseInstrumentedApp.isInDebugMode(getAppContext());
    }

    @Override
    public SSLContext getSSLContext() {
        // Each call goes through Settings.initializeConscrypt; this method keeps no result of its
        // own.
        return Settings.initializeConscrypt();
    }

    @Override
    public String getSettingsName() {
        return "S-D";
    }

    @Blocking
    public boolean isFirsStart(ISettings settings) {
        // A first start is recognised only by a stored installed version code of -2.
        return settings.getLastStoredInstalledAppVersionCode() == -2;
    }

    @Blocking
    public boolean hasVersionChanged(ISettings settings) {
        // Any difference counts, up or down: stored 40 with current 41, or stored 41 with current
        // 40, both report a change.
        return settings.getLastStoredInstalledAppVersionCode() != settings.getVersionCode();
    }


    /******************************************************************************
     *  private Methods
     ******************************************************************************/
    @Blocking
    private void checkForWarnings(Context context, final ISettings settings) throws InstantiationException {
        // -------------------------------------------- checkForWarnings
        getLogger().info("BOOT checking on warnings (CHECK-W)...");

        // -------------------------------------------- warnings - phone settings
        getLogger().info("BOOT-CHECK-W checking on phone settings...");
        // Runs the warning checks in order: phone settings, GSF, the KATANA provider, permissions,
        // offline mode when it is allowed, then tags. Each finding appends a WarningCode, and no
        // finding stops the run. At the end the method sets WARNINGS_GENERATED for the next doWork
        // pass.
        sendProgressToHandler(new ProgressInfo(R.string.checking_phone_setings, ProgressType.ADV_INFO));
        sleepT(1000);
        if (UtilsApp.isAlwaysFinishActivitiesOptionEnabled(context))
            _warning_list.add(WarningCode.WARNING_ALWAYS_KILL_ACTIVITIES_ON_NEWER_ANDROIDS);
        getLogger().info("BOOT-CHECK-W checking on phone settings done");
        // -------------------------------------------- warnings - gsf
        getLogger().info("BOOT-CHECK-W checking on GSF...");
        sendProgressToHandler(new ProgressInfo(R.string.checking_gsf, ProgressType.ADV_INFO));
        sleepT(1000);
        boolean gsfPresent = isGSFPresent(context);
        if (!gsfPresent) {
            // The report is sent on its own thread, so a slow or failed request does not hold up
            // the boot.
            reportMissingGSF(context, settings);
            _warning_list.add(WarningCode.WARNING_REPORT_GOOGLE_SERVICES_FRAMEWORK_MISSING);
        }
        getLogger().info("BOOT-CHECK-W checking on GSF done");


        getLogger().info("BOOT-CHECK-W checking on FBK...");
        // A missing provider is only reported; unlike GSF, it adds no warning.
        boolean katanaPresent = AttributionProviderChecker.isKatanaProviderPresent();
        if (!katanaPresent) {
            reportMissingKatanaProvider(context, settings);
        }
        getLogger().info("BOOT-CHECK-W checking on FBK done");

        // -------------------------------------------- warnings - permissions
        getLogger().info("BOOT-CHECK-W checking on permissions...");
        sendProgressToHandler(new ProgressInfo(R.string.checking_permissions, ProgressType.ADV_INFO));
        sleepT(1000);
        // The one-element holder lets the callback hand back its result. It is read right after
        // the call, so only a result delivered before hasAllDangerousPermissionsExceptRPSorAW
        // returns is used.
        final PermissionsInfo[] permissionsInfo = new PermissionsInfo[1];
        boolean permissions_granted = UtilsPermissions
                .hasAllDangerousPermissionsExceptRPSorAW(context,
                        listOfPermission, new IOnRequestPermissions.IOnRequestPermissionsCallback() {
                            @Override
                            public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull String[] deniedPermissions) {
                                permissionsInfo[0] = new PermissionsInfo(
                                        permissions,
                                        deniedPermissions
                                ).setSettings(settings);

                            }
                        });
        // PERMISSIONS_INFO is stored only when the check passes. Otherwise only the warning is
        // added, and onPermissionResultInfo can store the component later.
        if (!permissions_granted) {
            _warning_list.add(WarningCode.WARNING_NEED_REQUEST_PERMISSIONS);
        } else {
            if (permissionsInfo != null && permissionsInfo[0] != null) {
                setHelperInit(ComponentType.PERMISSIONS_INFO, permissionsInfo[0]);
            }
        }
        getLogger().info("BOOT-CHECK-W checking on permissions done");
        // -------------------------------------------- warnings - offline mode
        // ---------------------------- is online
        getLogger().info("BOOT-CHECK-W checking on offline mode...");
        // With offline mode allowed, lost connectivity or an unreachable server becomes a warning
        // here rather than an error in checkForErrors.
        if (isOfflineModeAllowed()) {
            getLogger().info("BOOT-CHECK-W checking on offline mode (1) is offline ...");
            sendProgressToHandler(new ProgressInfo(R.string.checking_inet_connection, ProgressType.ADV_INFO));
            sleepT(1000);
            if (!UtilsApp.isOnline(context))
                _warning_list.add(WarningCode.WARNING_OFFLINE_MODE);
            getLogger().info("BOOT-CHECK-W checking on offline mode (1) is offline done");
            // ---------------------------- server not reachable
            getLogger().info("BOOT-CHECK-W checking on offline mode (2) server reachable...");
            sendProgressToHandler(new ProgressInfo(R.string.checking_inet_reachable, ProgressType.ADV_INFO));
            sleepT(1000);
            if (!HttpClient.getClient().isServerReachable(URLS.App.FULL_SECURE_ADDRESS_WITH_PORT, 2))
                _warning_list.add(WarningCode.WARNING_OFFLINE_MODE_TRY_COMMUNICATION_WITH_SERVER);
            getLogger().info("BOOT-CHECK-W checking on offline mode (2) server reachable done");
        }
        getLogger().info("BOOT-CHECK-W checking on offline mode done");

        sendProgressToHandler(new ProgressInfo(R.string.checking_user_request_tags, ProgressType.ADV_INFO));
        // tryAdjustTags appends a tag warning on every run, so with this setting on, the boot
        // stops at CHECK_FINISHED until the warnings are cleared.
        if (settings.isAdjustAndDownloadTagsEnabled()) {
            tryAdjustTags(context);
        }

        _postTask = BootPostTask.WARNINGS_GENERATED;
        getLogger().info("BOOT-CHECK-W checking on warnings successful done!");
    }

    @NonBlocking
    private void reportMissingKatanaProvider(final Context context, final ISettings settings) {
        // A fire-and-forget report on a new thread. The response is not read, and any exception is
        // logged as a warning. A null settings object sends unknown as the device id and empty
        // values for the rest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query pairs here are added without encoding, while downloadChangelog encodes
                    // its values.
                    String pair_service_action_name = UtilsHttp.getPairUnEncoded("a", "ssus");
                    String pair_service_name = UtilsHttp.getPairUnEncoded("ssusn", "KATANA");
                    String pair_version_name = UtilsHttp.getPairUnEncoded("ssusv", "-1");
                    String pair_device_id = UtilsHttp.getPairUnEncoded("device_id", settings != null ? settings.getDeviceSafe().getId() : "unknown");
                    String pair_app_variant = UtilsHttp.getPairUnEncoded("vv", settings != null ? settings.getVariantWithVersion() : AsciiStrings.STRING_EMPTY);
                    String pair_app_version_code = UtilsHttp.getPairUnEncoded("vc", settings != null ? String.valueOf(settings.getVersionCode()) : AsciiStrings.STRING_EMPTY);
                    String query = UtilsHttp.joinPairs(pair_service_action_name, pair_service_name, pair_version_name, pair_device_id, pair_app_variant, pair_app_version_code);
                    HttpRawResponse rawResponse = HttpClient.getClient().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_URL, query);
                } catch (final Exception e) {
                    BootThread.getLogger().warn("Cant send service report: {}", e.getMessage());
                }
            }
        }, "REPORT_THREAD_KATANA").start();
    }

    @NonBlocking
    private void reportMissingGSF(final Context context, final ISettings settings) {
        // The same report as for KATANA, with GSF as the service name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pair_service_action_name = UtilsHttp.getPairUnEncoded("a", "ssus");
                    String pair_service_name = UtilsHttp.getPairUnEncoded("ssusn", "GSF");
                    String pair_version_name = UtilsHttp.getPairUnEncoded("ssusv", "-1");
                    String pair_device_id = UtilsHttp.getPairUnEncoded("device_id", settings != null ? settings.getDeviceSafe().getId() : "unknown");
                    String pair_app_variant = UtilsHttp.getPairUnEncoded("vv", settings != null ? settings.getVariantWithVersion() : AsciiStrings.STRING_EMPTY);
                    String pair_app_version_code = UtilsHttp.getPairUnEncoded("vc", settings != null ? String.valueOf(settings.getVersionCode()) : AsciiStrings.STRING_EMPTY);
                    String query = UtilsHttp.joinPairs(pair_service_action_name, pair_service_name, pair_version_name, pair_device_id, pair_app_variant, pair_app_version_code);
                    HttpRawResponse rawResponse = HttpClient.getClient().postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.SERVICES_STATE_URL, query);
                } catch (final Exception e) {
                    BootThread.getLogger().warn("Cant send service report: {}", e.getMessage());
                }
            }
        }, "REPORT_THREAD_GSF").start();
    }

    @Blocking
    private boolean isGSFPresent(Context context) {
        return GoogleServicesUtils.isGSFAvailable(context);
    }



    /**
     * Sleeps only when _ui_long_experience is set. An interruption is printed and swallowed, so
     * the check continues.
     */
    private void sleepT(int i) {
        if (_ui_long_experience) {
            try {
                sleep(i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Blocking
    private int checkForErrors(Context context) throws InstantiationException {
        // Runs the blocking error checks in order and returns the first failing ErrorCode, or
        // NO_ERROR. Each stage relies on the one before: crypto uses settings to detect a first
        // start, the session manager gets the password storage, and the update, discontinuation
        // and license checks read settings. Components are handed to the helper as they come up,
        // so listeners see settings even when a later stage fails.
        int errorCode = ErrorCode.NO_ERROR;
        getLogger().info("BOOT is performing boot up process...");
        getLogger().info("BOOT checking on errors (CHECK-E)...");
        getLogger().info("BOOT-CHECK-E checking on offline mode...");
        // Connectivity is an error only when offline mode is not allowed; otherwise the warning
        // checks handle it.
        if (!isOfflineModeAllowed()) {
            sendProgressToHandler(new ProgressInfo(R.string.checking_inet_connection, ProgressType.ADV_INFO));
            sleepT(1000);
            if (!UtilsApp.isOnline(context)) {
                return errorCode = ErrorCode.NO_INET_CONNECTION;
            }
            sendProgressToHandler(new ProgressInfo(R.string.checking_inet_reachable, ProgressType.ADV_INFO));
            sleepT(1000);
            _isReachable = HttpClient.getClient().isServerReachable(URLS.WebServer.FULL_SECURE_ADDRESS_NO_PORT, 2);
            if (!_isReachable) {
                return errorCode = ErrorCode.NO_INET_REACHABLE;
            }
        }
        getLogger().info("BOOT-CHECK-E checking on offline mode finished");

        getLogger().info("BOOT-CHECK-E initializing Settings Manager...");
        sendProgressToHandler(new ProgressInfo(R.string.initializing_settings, ProgressType.ADV_INFO));
        sleepT(1000);
        // Settings.initialize is given this thread as its IAndroidBootThread.
        boolean sIs = Settings.initialize(this);
        if (!sIs) {
            return errorCode = ErrorCode.SETTINGS_ERROR;
        }

        ISettings settings = Settings.getDefault();
        // The settings object is wrapped as a component; the helper stores it only if that
        // component reports initialized.
        IOnBootComponent settingsAsBootComponent = settings.asComponent();
        //----------------------------- settings set helper component
        setHelperInit(ComponentType.SETTINGS, settingsAsBootComponent);
        getLogger().info("BOOT-CHECK-E initializing Settings Manager done");

        // initializeCrypto
        boolean initialized = initializeCrypto(settings);
        // When crypto fails, initializeCrypto has also added a crypto warning to _warning_list,
        // and that warning stays there.
        if (!initialized) {
            return ErrorCode.CRYPTO_ERROR;
        } else {
            // The password storage is registered directly; its own isInitialized decides whether
            // the helper stores it.
            setHelperInit(ComponentType.CRYPTO_STORAGE, _passwordStorage);
        }
        //------------------- initialized settings, initialized crypto - lets try get some data
        getServerSideData(settings);

        errorCode = ErrorCode.NO_ERROR;
        try {
            getLogger().info("BOOT-CHECK-E initializing Session Manager...");
            sendProgressToHandler(new ProgressInfo(R.string.initializing_sm, ProgressType.ADV_INFO));
            sleepT(1000);
            // The session manager is registered under the default instance name with the password
            // storage built in the constructor.
            boolean initializedSM = SM.initialize(ISessionManager.SessionManagerNames.DEFAULT_INSTANCE_NAME, SessionManager.class, settings, this._passwordStorage);
            if (!initializedSM) {
                return ErrorCode.SM_ERROR;
            } else {
                ISessionManager sessionManager = SM.getDefault();
                IOnBootComponent sisAsComponent = sessionManager.asComponent();
                setHelperInit(ComponentType.SESSIONS_MANAGER, sisAsComponent);
                getLogger().info("BOOT-CHECK-E initializing Session Manager done");
            }
        } catch (IllegalStateException ise) {
            getLogger().error("{}:", ise, this.getClass().getName());
            return errorCode = ErrorCode.SM_ERROR;
        }
        // Needs the application context; the crash-log permission is applied only when the
        // application is a CatcherApp.
        setCrashLogsPermission();
        // -------------------------------- check for updates
        getLogger().info("BOOT-CHECK-E checking on updates...");
        sendProgressToHandler(new ProgressInfo(R.string.checking_for_update, ProgressType.ADV_INFO));
        sleepT(1000);
        // False means update ran after a version change and failed; an unchanged version always
        // counts as updated.
        boolean updated = checkForUpdate(settings);
        if (!updated) {
            getLogger().error("BOOT-CHECK-E Error update failed!");
            return errorCode = ErrorCode.UPDATE_ERROR;
        }
        getLogger().info("BOOT-CHECK-E checking on updates finished");
        // -------------------------------- check if app is discontinued
        getLogger().info("BOOT-CHECK-E checking is discontinued...");
        // Null settings count as not discontinued.
        boolean discontinued = isDiscontinued(settings);
        if (discontinued) {
            getLogger().error("BOOT-CHECK-E app is discontinued pleas use newest version!");
            return errorCode = ErrorCode.DISCONTINUED;
        }
        getLogger().info("BOOT-CHECK-E checking is discontinued done");
        // -------------------------------- check activation
        getLogger().info("BOOT-CHECK-E checking on activation...");
        sendProgressToHandler(new ProgressInfo(R.string.checking_license, ProgressType.ADV_INFO));
        sleepT(1000);
        // Both the license and the app activation must be valid.
        boolean validLicense = checkActivation(settings);
        if (!validLicense) {
            getLogger().error("BOOT-CHECK-E error activation not valid!");
            return errorCode = ErrorCode.LICENSE_ERROR;
        }
        getLogger().info("BOOT-CHECK-E checking on activation finished");
        getLogger().info("BOOT-CHECK-E checking on errors successful finished!");
        return errorCode;
    }

    @Blocking
    private void getServerSideData(ISettings iSettings) {
    }

    private void parseDataRespons(ISettings settings, HashMap<String, String> stringStringHashMap) {
        // Saves the add-login field name from key avfn and its delimiter from avdv. Success is
        // logged only when both saves report true, and a null map or null settings logs the
        // failure.
        String avfn = stringStringHashMap != null ? stringStringHashMap.get("avfn") : null;
        String avdv = stringStringHashMap != null ? stringStringHashMap.get("avdv") : null;
        boolean name_saved = avfn != null && settings != null ? settings.saveAddLoginFieldName(avfn) : false;
        boolean delim_saved = avdv != null && settings != null ? settings.saveAddLoginFieldValueDelim(avdv) : false;
        if (delim_saved && name_saved) {
            getLogger().info("BOOT-CHECK-E saved add field name and delimiter");
        } else {
            getLogger().error("BOOT-CHECK-E save add field name and delimiter failed!");
        }
    }

    private boolean isDiscontinued(ISettings iSettings) {
        boolean discontinued = iSettings != null
                && iSettings.isVariantDiscontinued();
        return discontinued;
    }

    private boolean initializeCrypto(ISettings settings) {
        // Returns true only when a key pair is loaded at the end. On a first start a new key pair
        // is generated first; a failure there adds WARNING_CRYPTO_KEYPAIR_GENERATION_ERROR and
        // returns false without trying to load.
        boolean success = false;
        getLogger().info("BOOT-CHECK-E initializing Crypto Manager...");
        if (getLogger().isDebugEnabled()) {
            PerformanceMeasurement.startMeasure("CRYPTO");
        }
        getLogger().info("BOOT-CHECK-E checking on first start to decide if generate new encryption keyPair...");
        if (isFirsStart(settings)) {
            String msg = null;
            try {
                getLogger().info("BOOT-CHECK-E generating encryption keyPair (as first app start)...");
                this._passwordStorage.createKeyPair();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                msg = e.getMessage();
            } catch (NotSerializableException e) {
                e.printStackTrace();
                msg = e.getMessage();
            }
            if (msg != null) {
                getLogger().error("BOOT-CHECK-E KeyPair not GENERATED: {}", msg);
                _warning_list.add(WarningCode.WARNING_CRYPTO_KEYPAIR_GENERATION_ERROR);
                return success;
            }

        } else {
            getLogger().info("BOOT-CHECK-E skipping to generate encryption keyPair (not a first apo start)...");
        }
        getLogger().debug("BOOT-CHECK-E checking if encryption keyPair is loaded...");
        // Loading and the fingerprint store setup happen only when no key pair is already in
        // memory, so a repeated check skips both.
        boolean keyPairLoaded = this._passwordStorage.getRsaKeyPair().isKeyPairLoaded();
        if (!keyPairLoaded) {
            getLogger().debug("BOOT-CHECK-E loading encryption keyPair...");
            keyPairLoaded = this._passwordStorage.getRsaKeyPair().readKeyPair();
            getLogger().debug("BOOT-CHECK-E loading fingerprint store...");
            this._passwordStorage.initFingerprintKeyStorage(getAppContext());
        }
        if (!keyPairLoaded) {
            getLogger().warn("BOOT-CHECK-E KEYPAIR NOT LOADED!!!");
            _warning_list.add(WarningCode.WARNING_CRYPTO_GENERAL);
        } else {
            if (getLogger().isDebugEnabled()) {
                PerformanceMeasurement.stopMeasure();
            }
            getLogger().info("BOOT-CHECK-E encryption initialization complete!");
            success = true;
        }
        return success;
    }

    @Blocking
    private void setCrashLogsPermission() {
        getLogger().debug("Checking for crash logs sent permission....");
        boolean transferLogs = getCrashReportPermission();
        // The test uses the class of the application context; any other application type leaves
        // the permission unset.
        if (CatcherApp.class.isAssignableFrom(getAppContext().getClass())) {
            getLogger().info("..setting allow sent logs permission: {}  to catchApp...", Boolean.valueOf(transferLogs));
            CatcherApp catcherApp = (CatcherApp) getAppContext();
            catcherApp.setCrashLogsPermission(transferLogs);
        }
    }

    private boolean setCrashReportPermission(boolean allow) {
        // commit writes synchronously and returns its success. The result is also false when there
        // is no context to read the key from.
        String key = getAppContext() != null ? getAppContext().getResources().getString(R.string.crashPermission_key) : null;
        return key != null && _appPreferences.edit().putBoolean(key, allow).commit();
    }

    private boolean getCrashReportPermission() {
        boolean allow = false;
        String key = getAppContext() != null ? getAppContext().getResources().getString(R.string.crashPermission_key) : null;
        if (key != null) {
            // Defaults to true when the key was never stored. Without a context the key cannot be
            // read, and the result is false.
            allow = _appPreferences.getBoolean(key, true);
        }
        return allow;
    }

    private boolean setUIBootLongTime(boolean allow) {
        String key = getAppContext() != null ? getAppContext().getResources().getString(R.string.spAppPrefsLongUIBoot_key) : null;
        return key != null && _appPreferences.edit().putBoolean(key, allow).commit();
    }

    /**
     * Defaults to false, so display delays stay off unless the preference was stored as true.
     */
    private boolean getUIBootLongTime() {
        boolean allow = false;
        String key = getAppContext() != null ? getAppContext().getString(R.string.spAppPrefsLongUIBoot_key) : null;
        if (key != null) {
            allow = _appPreferences.getBoolean(key, false);
        }
        return allow;
    }

    private boolean checkForUpdate(ISettings settings) {
        // Takes one of two paths. With the version unchanged, it checks for a newer version and
        // decides whether to show a changelog. After a change, it runs update and, on success,
        // records the new version and fetches the changelog. Example: stored 40 and current 41
        // take the update path with oldVersionId 40. The result is false only when update fails.
        boolean updated = true;
        boolean storedTransientInstalledTime = storeTransientAppCreationTime(settings);
        if (!storedTransientInstalledTime) {

        }
        if (!hasVersionChanged(settings)) {
            getLogger().info("BOOT-CHECK-E-U checking if new app version exist...");
            sendProgressToHandler(new ProgressInfo(R.string.checking_new_app_version, ProgressType.ADV_INFO));
            boolean existNewerVersion = checkIfNewVersionExist(settings);
            if (existNewerVersion) {
                _warning_list.add(WarningCode.WARNING_NEW_VERSION);
            }
            boolean show = false;
            getLogger().info("BOOT-CHECK-E-U checking if need show or download changelog...");
            // Not yet fetched for this version variant code: download it, and show it if the
            // server returned entries. Already fetched: show the stored one if it loads.
            show = !getFlagChangelogHasBeenFetched(settings);
            //not fetched for this version yet
            if (show) {
                show = downloadChangelog(settings);
                if (show)
                    _warning_list.add(WarningCode.WARNING_SHOW_CHANGELOG_FROM_SETTINGS);
            } else {
                show = settings.loadLastStoredChangelog();
                if (show) {
                    _warning_list.add(WarningCode.WARNING_SHOW_CHANGELOG_FROM_SETTINGS);
                }
            }

        } else {
            getLogger().info("BOOT-CHECK-E-U updating app...");
            updated = update(settings, settings.getLastStoredInstalledAppVersionCode());
            if (updated) {
                getLogger().info("BOOT-CHECK-E-U post update app...");
                // Stored only after a successful update, so a failed update is tried again on the
                // next boot from the same old code.
                settings.storeLastInstalledAppVersionCode();
                if (downloadChangelog(settings)) {
                    _warning_list.add(WarningCode.WARNING_SHOW_CHANGELOG_FROM_SETTINGS);
                }
            }
        }
        return updated;
    }

    @Blocking
    private boolean getFlagChangelogHasBeenFetched(ISettings settings) {
        // Uses warning code 400 as the key in the app table, with the version variant code the
        // changelog was fetched for as the value. A stored value equal to the current code means
        // it was already fetched.
        AppDatabaseHelper databaseManager = AppDatabaseHelper.getInstance(settings.getContext());
        SQLiteDatabase dbInstance = databaseManager.getDbInstance();
        AppTableQueries appDataTableQueries = new AppTableQueries();
        String vvc = appDataTableQueries.getValueIfExist(dbInstance, WarningCode.WARNING_SHOW_CHANGELOG_FROM_SETTINGS);
        if (isStrictDebugEnabled()) {
            getLogger().info("400 property stored in app db {} ", vvc);
        }
        return vvc != null && vvc.equals(settings.getVersionVariantCode());
    }

    @Blocking
    private boolean storeFlagChangelogHasBeenFetched(ISettings settings) {
        AppDatabaseHelper databaseManager = AppDatabaseHelper.getInstance(settings.getContext());
        SQLiteDatabase dbInstance = databaseManager.getDbInstance();
        AppTableQueries appDataTableQueries = new AppTableQueries();
        // True only when the insert reports 1.
        long shown = appDataTableQueries.insertOnlyIfNotExist(dbInstance, WarningCode.WARNING_SHOW_CHANGELOG_FROM_SETTINGS, settings.getVersionVariantCode());
        if (isStrictDebugEnabled()) {
            getLogger().info("400 app {} ", shown == 1 ? "stored proper " : "not stored - some error");
        }
        return shown == 1;
    }

    @Blocking
    private boolean getFlagKnownIssuesHasBeenFetched(ISettings settings) {
        // Same lookup as for the changelog flag, with warning code 410 as the key.
        AppDatabaseHelper databaseManager = AppDatabaseHelper.getInstance(settings.getContext());
        SQLiteDatabase dbInstance = databaseManager.getDbInstance();
        AppTableQueries appDataTableQueries = new AppTableQueries();
        String vvc = appDataTableQueries.getValueIfExist(dbInstance, WarningCode.WARNING_SHOW_KNOWN_ISSUES_FROM_SETTINGS);
        if (isStrictDebugEnabled()) {
            getLogger().info("vvc property stored in app db {} ", vvc);
        }
        return vvc != null && vvc.equals(settings.getVersionVariantCode());
    }

    @Blocking
    private boolean setFlagKnownIssuesHasBeenFetched(ISettings settings) {
        AppDatabaseHelper databaseManager = AppDatabaseHelper.getInstance(settings.getContext());
        SQLiteDatabase dbInstance = databaseManager.getDbInstance();
        AppTableQueries appDataTableQueries = new AppTableQueries();
        long inserted = appDataTableQueries.insertOnlyIfNotExist(dbInstance, WarningCode.WARNING_SHOW_KNOWN_ISSUES_FROM_SETTINGS, settings.getVersionVariantCode());
        if (isStrictDebugEnabled()) {
            getLogger().info("410 app {} ", inserted == 1 ? "stored proper " : "not stored - some error");
        }
        return inserted == 1;
    }

    @Blocking
    private boolean downloadChangelog(ISettings settings) {
        // Asks the server for this version's changelog and stores it in settings when the result
        // count is above 0. The fetched flag is written only after storeChangelog succeeds. Any
        // exception is logged and gives false.
        HttpClient client = HttpClient.getClient();
        client.initializeKeyStore(settings.getContext());
        client.setSocketReadTimeOut(-0x2);
        boolean has_message = false;
        try {
            String pair_action = UtilsHttp.getPairUnEncoded("a", "gcl");
            String pair_version_code = UtilsHttp.getPairEncoded("vc", String.valueOf(settings.getVersionCode()));
            String pair_version_name = UtilsHttp.getPairEncoded("vv", settings.getVariantWithVersion());
            String pair_version_variant_code_name = UtilsHttp.getPairEncoded("vvc", settings.getVersionVariantCode());
            String query = UtilsHttp.joinPairs(pair_action, pair_version_variant_code_name, pair_version_name, pair_version_code);
            HttpRawResponse httpRawResponse = client.postGetAsHttpRaw(URLS.Torvavik.ClientServiceAddresses.CHANGELOG_URL, query);
            if (httpRawResponse != null && httpRawResponse.hasBody()) {
                Map<String, String> t = JsonMap
                        .getAsMap("result", httpRawResponse);
                // Without a result map the count is taken as 0. A map with no count passes null to
                // parseInt, which throws and ends in the catch below.
                String scount = t != null ? t.get("count") : "0";
                int count = Integer.parseInt(scount);
                has_message = count > 0;
                if (has_message) {
                    if (settings.storeChangelog(t)) {
                        storeFlagChangelogHasBeenFetched(settings);
                    }
                }
            }

        } catch (Exception ex) {
            getLogger().error(ex.getMessage());
        }
        return has_message;
    }

    @Blocking
    private boolean storeTransientAppCreationTime(ISettings settings) {
        // On a first start, the current time in milliseconds is inserted under created_at. Later
        // starts read it back and pass it to settings, whose answer becomes the result.
        boolean stored = false;
        AppDatabaseHelper databaseManager = AppDatabaseHelper.getInstance(settings.getContext());
        SQLiteDatabase dbInstance = databaseManager.getDbInstance();
        AppTableQueries appDataTableQueries = new AppTableQueries();
        if (isFirsStart(settings)) {
            long insert = appDataTableQueries.insertOnlyIfNotExist(dbInstance, "created_at", String.valueOf(System.currentTimeMillis()));
            getLogger().info("transient app millis {} ", insert == 1 ? "stored proper " : "not stored - some error");
            stored = insert == 1;
        } else {
            String created_at = appDataTableQueries.getValueIfExist(dbInstance, "created_at");
            stored = settings.storeAppInstalledTransientInnNMillis(created_at);
        }

        return stored;
    }

    @Blocking
    private boolean checkIfNewVersionExist(ISettings settings) {
        // Queries the server only when version checking is enabled. The request uses a read
        // time-out of 6 and no retry, and any failure leaves the result false. The measurement
        // runs either way.
        PerformanceMeasurement.startMeasure("CHECKING UPDATE");
        boolean newAvailable = false;
        if (settings.isAppNewVersionCheckingEnabled()) {
            HttpClient client = HttpClient.getClient();
            client.initializeKeyStore(settings.getContext());
            client.setSocketReadTimeOut(6);
            client.disableRetry();
            try {
                String url = URLS.Torvavik.ClientServiceAddresses.GET_LAST_APP_VERSION_URL;
                String vv_code = UtilsHttp.getPairEncoded("vv", settings.getVariantWithVersion());
                String vc_code = UtilsHttp.getPairEncoded("vc", String.valueOf(settings.getVersionCode()));
                HttpRawResponse httpRawResponse = client.postGetAsHttpRaw(url, AsciiStrings.STRING_EMPTY
                        .concat(vc_code).concat(AsciiStrings.STRING_AMPERSAND).concat(vv_code));
                if (httpRawResponse != null && httpRawResponse.hasBody()) {
                    newAvailable = isGreeterCompareMinorMajorPatch(
                            httpRawResponse.getBody(),
                            settings.getVersionVariantCode()
                    );
                }
            } catch (Exception ex) {
                getLogger().error(ex.getMessage());
            }
        }
        PerformanceMeasurement.stopMeasure();
        return newAvailable;
    }

    private boolean isGreeterCompareMinorMajorPatch(String httpRawResponseBody, String variantVersion) {
        // Parses both strings into int arrays and reports true when ArraysManipulation.compare
        // finds the server's value greater. Any parse or compare exception yields false.
        boolean greater = false;
        try {
            int[] intResp = TextUtils2.getIntPrimArrayFromStrDefPattern(httpRawResponseBody);
            int[] intVers = TextUtils2.getIntPrimArrayFromStrDefPattern(variantVersion);
            int compare = ArraysManipulation.compare(intResp, intVers);
            greater = compare > 0;
        } catch (Exception ex) {
        }
        return greater;
    }

    private boolean update(ISettings settings, int oldVersionId) {
        // Runs the version updates from oldVersionId, then sets the license time-out by variant
        // and version; only applyUpdates decides the return value.
        getLogger().info("BOOT-Performing app update process...");
        getLogger().debug("Checking first start..");
        if (isFirsStart(settings)) {
            getLogger().debug("First start detected...");
            _warning_list.add(WarningCode.WARNING_FIRST_RUN_ON_UPDATE);
        }

        boolean updated = new UpdateChecker(this).applyUpdates(oldVersionId);
        // A beta variant with version code 39 to 41 inclusive gets apply3mLic, so 41 qualifies
        // while 42 falls to the standard time-out; any non-beta variant gets apply1yLic.
        if (settings.is("beta.v1")) {
            if (settings.getVersionCode() > 38 && settings.getVersionCode() <= 41) {
                apply3mLic(settings);
            } else {
                appyStd1mlic(settings);
            }
        } else {
            apply1yLic(settings);
        }
        return updated;
    }

    private void apply3mLic(ISettings settings) {
        getLogger().debug("Setting license time out as 3m..");
        License license = License.getLicense(settings);
        license.setTimeout(93, 0, 0, 0);
    }

    private void appyStd1mlic(ISettings settings) {
        getLogger().debug("Setting license time out as 1m..");
        License license = License.getLicense(settings);
        license.setTimeout();
    }

    private void apply1yLic(ISettings settings) {
        getLogger().debug("Setting license time out as 1Y..");
        License license = License.getLicense(settings);
        license.setTimeout(372, 0, 0, 0);
    }

    private boolean checkActivation(ISettings settings) {
        // Valid only when both the license and the app activation report valid; the license is
        // checked first, and a false there skips the activation check.
        settings.getApplicationSafe().getAppActivation();
        boolean valid_1 = License.getLicense(settings).isValid();
        return valid_1 && settings.getApplicationSafe().getAppActivation().isValid(settings);
    }

    private void tryAdjustTags(Context context) {
        // Rewrites the auto tags and appends exactly one warning: ONLY_BASE_TAGS when AutoTags
        // reports created, NO_TAGS otherwise.
        getLogger().info("...downloading and adjusting auto tags...");
        sendProgressToHandler(new ProgressInfo(R.string.bootWarning_Auto_Adjust_Tags_title, ProgressType.NORMAL));
        sendProgressToHandler(new ProgressInfo(R.string.bootWarning_Auto_Adjust_Tags_downloading, ProgressType.ADV_INFO));
        boolean created;
        AutoTags autoTags = AutoTags.getInstance(context);
        autoTags.autoRewriteTags();
        created = autoTags.isCreated();
        _warning_list.add(created ? WarningCode.WARNING_SETTINGS_ONLY_BASE_TAGS : WarningCode.WARNING_SETTINGS_NO_TAGS);
    }


    // initMessageSender
    private void sendShowWarningsToHandler(List<Integer> warning_list) {
        // The warning list is sent as an int array built from the list at send time.
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.SHOW_WARNINGS, ArraysManipulation.toIntArray(warning_list)));
    }

    private void sendShowErrorToHandler(int errorCode) {
        // errorCode is boxed into obj as an Integer by the three-argument obtain.
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.SHOW_ERROR, errorCode));
    }

    private void sendAllowLoginToHandler(boolean send) {
        // The flag travels in obj as a Boolean; the other boolean sends below work the same way.
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.ALLOW_LOGIN, send));
    }

    private void sendAfterEnforceMode(boolean send) {
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.AFTER_ENFORCE, send));
    }

    private void sendBootNotChecked(boolean send) {
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.BOOT_NOT_CHECKED, send));
    }

    private void sendIsInEnforceMode(boolean send) {
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.BOOT_IN_ENFORCE_MODE, send));
    }

    private void sendProgressToHandler(ProgressInfo progressInfo) {
        OuIdHandler.sendToHandlerInternal(getWorkerThreadHandler(), Message.obtain(null, MessageWhat.PROGRESS, progressInfo));
    }

    /**
     * checking constants
     */
    public interface BootPostTask {
        /**
         * boot is in idle state and wont execute do work anything until resumed
         */
        int BOOT_IDLE = 0;
        /**
         * errors are to be checked on next work cycle
         */
        int CHECK_ERRORS = 1;
        /**
         * Step values are ids, not an order; doWork sets the sequence.
         */
        int CHECKING_ERRORS = 10;
        // got no errors at all
        int NO_ERRORS = 100;
        int SHOW_ERROR = 2;
        // warnings generated - and send to ui
        int WARNINGS_GENERATED = 200;
        // waits until boot is finished
        int CHECK_FINISHED = 2000;
        /**
         * Final step before idle, reached from CHECK_FINISHED once isFinished holds.
         */
        int NO_WARNINGS = 3;
    }

    /**
     * Any code other than NO_ERROR and WAIT is a failed check, which activityAskStatus reports as
     * SHOW_ERROR.
     */
    public interface ErrorCode {
        // zero value means no error
        int NO_ERROR = 0;
        int UPDATE_ERROR = 1;
        int LICENSE_ERROR = 2;
        int NO_INET_CONNECTION = 3;
        int NO_INET_REACHABLE = 4;
        /** attempt to initialize SM error */
        int SM_ERROR = 5;
        int SETTINGS_ERROR = 6;
        // errors not checked yet
        int WAIT = 99;
        int CRYPTO_ERROR = 8;
        int DISCONTINUED = 9;
    }

    /**
     * Codes appended to _warning_list and sent with SHOW_WARNINGS. 400 and 410 also serve as keys
     * in the app table for the fetched flags.
     */
    public interface WarningCode {
        int WARNING_FIRST_START_GENERAL = -100;
        int WARNING_OFFLINE_MODE_TRY_COMMUNICATION_WITH_SERVER = 105;
        int WARNING_NEW_VERSION = 106;
        int WARNING_KNOWN_ISSUES_TO_SHOW = 999;
        int WARNING_FIRST_RUN_ON_UPDATE = 100;
        int WARNING_ALWAYS_KILL_ACTIVITIES_ON_NEWER_ANDROIDS = 101;
        int WARNING_OFFLINE_MODE = 102;
        int WARNING_FRONT_PROFILE = 103;
        int WARNING_CHANGELOG_TO_SHOW = 104;
        int WARNING_SETTINGS_NO_TAGS = 110;
        int WARNING_SETTINGS_ONLY_BASE_TAGS = 111;
        int WARNING_SETTINGS_ONLY_LOCAL_TAGS = 112;
        int WARNING_CRYPTO_GENERAL = 200;
        int WARNING_CRYPTO_KEYPAIR_GENERATION_ERROR = 201;
        int WARNING_NO_PERMISSIONS_AVAILABLE = 300;
        int WARNING_NEED_REQUEST_PERMISSIONS = 301;
        int WARNING_SHOW_CHANGELOG_FROM_SETTINGS = 400;
        int WARNING_SHOW_KNOWN_ISSUES_FROM_SETTINGS = 410;
        int WARNING_REPORT_GOOGLE_SERVICES_FRAMEWORK_MISSING = 500;
    }
}
