/*
 * Installs hooks that log when threads run. Every Thread constructor is hooked so that, after
 * construction, a Thread subclass that is not excluded by class name or thread name gets its own
 * run() hooked with ThreadRunMethodHook. The unhook handle for that hook is kept per thread. A
 * setName() hook repeats the same exclusion test after a rename and, if the thread now matches and
 * still has a stored handle, removes it and unhooks. Thread.run() itself is hooked last, and one
 * lock guards both the exclusion getters and the handle map.
 */
package pl.torvavik.os.android.services.hooks.whale.monit.threads;

import android.support.annotation.Keep;

import java.util.WeakHashMap;
import java.util.Map;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.exceptions.UtilsExceptions;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.base.common.utils.threads.UtilsThread;
import pl.torvavik.os.android.services.hooks.whale.xposed.XC_MethodHook;
import pl.torvavik.os.android.services.hooks.whale.xposed.XposedBridge;
import pl.torvavik.os.android.services.hooks.whale.xposed.XposedHelpers;

@Keep
public class ThreadMonit {

    /**
     * Passed to the logger's setBlockMillis() before each hook-failure error log in this class.
     */
    private static final long LOG_CRITICAL_BLOCK_TIME = 4000L;

    private final static String TAG = ThreadMonit.class.getSimpleName();

    /**
     * Both hooks look Thread.class up in this array, not the constructed thread's class; it starts
     * empty.
     */
    private static Class<?>[] _excludedClasses = new Class[0];
    /**
     * Exact fully-qualified class names compared with the constructed object's class name, so for
     * example a com.mopub.volley.CacheDispatcher thread gets no run() hook.
     */
    private static String[] _excludedFqnNames = new String[] {
            "org.chromium.android_webview.PasswordDatabase$1",
            "org.chromium.android_webview.HttpAuthDatabase$1",
            "com.mopub.volley.CacheDispatcher",
            "com.mopub.volley.NetworkDispatcher",
            "android.app.SharedPreferencesImpl$1"
    };

    /**
     * Name fragments checked against the thread's current name, both at construction and after
     * each setName(); a thread named exactly AudioThread, for example, matches and is left
     * unhooked.
     */
    private static String[] _excludedPartialThreadNames = new String[] {
            "ECoinsSignInThread",
            "T.ASS",
            "T.DL.ASS",
            "T.DL.MPU",
            "T.AIFD",
            "US/RunningState",
            "ITRA.UTILS",
            "BM.A-ItraSendEvent",
            "GAC_Executor",
            "AudioThread",
            "JNISurfaceTextureContext",
            "MediaCodec_looper",
            "Measurement Worker",
            "SharedPreferencesImpl",
            "TcmReceiver",
            "Chrome_ProcessLauncherThread",
            "CrAsyncTask",
            "Chrome_InProcGpuThread",
            "Okio Watchdog",
            "OkHttp ConnectionPool",
            "LooperProvider",
            "HwBinder"
    };

    /**
     * Zero-length array used only as a monitor, both by the getters below and around the
     * per-thread unhook map.
     */
    private static final Object[] _lock = new Object[0];

    /**
     * Returns the field itself under the lock, so each hook reads the current array reference.
     */
    @Keep
    public static Class<?>[] getExcludedClasses() {
        synchronized (_lock) {
            return _excludedClasses;
        }
    }

    @Keep
    public static String[] getExcludedClassFqnNames() {
        synchronized (_lock) {
            return _excludedFqnNames;
        }
    }

    @Keep
    public static String[] getExcludedThreadPartialNames() {
        synchronized (_lock) {
            return _excludedPartialThreadNames;
        }
    }

    /**
     * hook thread create and start to monit it sources..
     *
     * @return true
     */
    @Keep
    public static boolean monitThreadCreation() {
        // Target of the constructor and setName() hooks, and the class whose plain instances are
        // left to the final Thread.run() hook.
        final Class<?> hookedClass = Thread.class;
        // Shared by the constructor and setName() hooks and guarded by _lock. An entry is removed
        // when setName() makes its thread excluded, or once its thread is no longer referenced.
        final Map<Thread, XC_MethodHook.Unhook> setNameRemovedThreads = new WeakHashMap<>();
        BaseLogger.get().debug(TAG, ":monitThreadCreation() hooking {} <init>**()..", hookedClass);
        try {
            // Any failure while installing this hook or the setName() one is logged by the catch
            // below and rethrown, so the final run() hook is then never attempted.
            XposedBridge.hookAllConstructors(hookedClass, new XC_MethodHook() {

                @Override
                @Keep
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    Thread thread = getParamThisObjAs(param, Thread.class);
                    long tid = UtilsThread.getThreadId(thread);
                    Class<?> clazz = UtilsClassesBase.getObjectClass(thread);
                    BaseLogger.get().debug(TAG, ":monitThreadCreation()->AHM() {}/{} {} <init>**() done so adding monit...",
                            tid, thread, clazz);
                    // A thread id of -1 is skipped, and so is a plain Thread instance, because
                    // Thread.run() gets its own hook at the end of this method; only subclasses
                    // get a run() hook here.
                    if (tid != -1 && clazz != hookedClass) {
                        Class<?>[] excludedClasses = getExcludedClasses();
                        String[] excludedClassFqnNames = getExcludedClassFqnNames();
                        String[] excludedThreadNames = getExcludedThreadPartialNames();

                        String clazzFqn = UtilsClassesBase.getName(clazz);
                        String threadName = UtilsThread.getThreadName(thread);
                        boolean excluded = false;
                        try {
                            // One match in any of the three lists is enough: a subclass whose name
                            // is in _excludedFqnNames, or whose thread name hits a fragment, gets
                            // no run() hook.
                            if (ArraysManipulation.contains(excludedClasses,
                                    hookedClass)
                                    || ArraysManipulation.contains(excludedClassFqnNames,
                                    clazzFqn)
                                    || ArraysManipulation.checkStringContainsOneOf(threadName,
                                    excludedThreadNames)) {
                                    excluded = true;
                            }

                            if (!excluded) {
                                BaseLogger.get().debug(TAG, ":monitThreadCreation()->AHM() {}/{} {} detected as not excluded" +
                                                " for add run() hook and store unhook for setName()..",
                                        tid, thread,
                                        UtilsClassesBase.getName(clazz));
                                // Hooks run() on the thread's runtime class; the returned handle
                                // is stored so that a later rename matching the exclusion lists
                                // can undo it.
                                Unhook runHook = XposedHelpers.findAndHookMethod(clazz, "run", new ThreadRunMethodHook());
                                // add unhooking method when setName is called for excluded thread instance
                                synchronized (_lock) {
                                    setNameRemovedThreads.put(thread, runHook);
                                }
                            } else {
                                BaseLogger.get().debug(TAG, ":monitThreadCreation()->AHM() {}/{} {}" +
                                                " skipping hook run() as criteria unmeet",
                                        tid, thread,
                                        UtilsClassesBase.getName(clazz)
                                );
                            }
                        } catch (NoSuchMethodError noSuchMethodError) {
                            // A lookup failure whose message contains "#exact", for example a
                            // subclass that does not override run(), is logged and swallowed so
                            // construction goes on; any other NoSuchMethodError is rethrown.
                            if (UtilsManipulation.contains(UtilsExceptions.getMessage(noSuchMethodError), "#exact")) {
                                BaseLogger.get().error(TAG,
                                        ":monitThreadCreation()->AHM() {}/{} {} hook run() failed [?is it override in this subclass?] - {}",
                                        tid,
                                        thread,
                                        UtilsClassesBase.getName(clazz),
                                        noSuchMethodError.getMessage());
                            } else throw noSuchMethodError;
                        }
                    }
                }

            });

            BaseLogger.get().debug(TAG, ":monitThreadCreation() hooking {} setName()..", hookedClass);
            // hook setName() to unhook run() of a thread that becomes excluded after being renamed
            XposedHelpers.findAndHookMethod(
                    hookedClass,
                    "setName",
                    String.class,
                    new XC_MethodHook() {
                        @Override
                        @Keep
                        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            Thread thread = getParamThisObjAs(param, Thread.class);
                            long tid = UtilsThread.getThreadId(thread);
                            // The new name argument is only logged; the exclusion test uses the
                            // name read back from the thread.
                            String setName = getParamArgAs(param, 0, String.class);
                            Class<?>[] excludedClasses = getExcludedClasses();
                            String[] excludedClassFqnNames = getExcludedClassFqnNames();
                            String[] excludedThreadNames = getExcludedThreadPartialNames();
                            Class<?> clazz = UtilsClassesBase.getObjectClass(thread);
                            String clazzFqn = UtilsClassesBase.getName(clazz);
                            String threadName = UtilsThread.getThreadName(thread);
                            BaseLogger.get().debug(TAG,
                                    ":monitThreadCreation()->AHM() {}/{} {} hook setName() looking monit exclusion...",
                                    tid, thread,
                                    UtilsClassesBase.getName(clazz)
                            );
                            boolean excluded = false;
                            // Same three-list test as at construction, applied to the name after
                            // the rename has taken effect, since this is an after-hook.
                            if (ArraysManipulation.contains(excludedClasses, hookedClass)
                                    || ArraysManipulation.contains(excludedClassFqnNames, clazzFqn)
                                    || ArraysManipulation.checkStringContainsOneOf(threadName, excludedThreadNames)) {
                                excluded = true;
                            }
                            if (excluded) {
                                synchronized (_lock) {
                                    // Only threads that got a run() hook at construction have an
                                    // entry; for any other thread, or for a second matching rename
                                    // once the entry is gone, nothing happens.
                                    if (setNameRemovedThreads.containsKey(thread)) {
                                        BaseLogger.get().debug(TAG,
                                                ":monitThreadCreation()->AHM() {}/{} {} is excluded from monit by setName()" +
                                                        " -> unhooking run() and removing",
                                                tid, thread,
                                                UtilsClassesBase.getName(clazz),
                                                setName
                                        );
                                        // unhook run() and stop monitoring this thread
                                        Unhook unhook = setNameRemovedThreads.remove(thread);
                                        // Removal happens under the lock, so two renames of the
                                        // same thread unhook at most once; a null handle is
                                        // skipped.
                                        if (unhook != null) {
                                            unhook.unhook();
                                        }
                                    }
                                }
                            }
                        }
                    }
            );
        } catch (Throwable t) {
            // Logged with the block time set, then rethrown so the caller of monitThreadCreation()
            // sees the hook failure.
            BaseLogger.get().setBlockMillis(LOG_CRITICAL_BLOCK_TIME).error(TAG, ":monitThreadCreation() failed hook {} <init>**() - {}",
                    UtilsClassesBase.getName(hookedClass), t.getMessage());
            throw t;
        }
        try {
            //trying hook anyway
            BaseLogger.get().debug(TAG, ":monitThreadCreation() hooking {} run()...", UtilsClassesBase.getName(hookedClass));
            // Hooks the base Thread.run() for plain Thread instances, which the constructor hook
            // leaves alone; reached only if both earlier hooks were installed.
            XposedHelpers.findAndHookMethod(Thread.class, "run", new ThreadRunMethodHook());
        } catch (Throwable t) {
            BaseLogger.get().setBlockMillis(LOG_CRITICAL_BLOCK_TIME).error(TAG, ":monitThreadCreation() failed hook {} run() - {}",
                    UtilsClassesBase.getName(hookedClass), t.getMessage());
            throw t;
        }
        // Reached only when every hook was installed, since each failure above is rethrown.
        return true;
    }

}
