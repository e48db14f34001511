/*
 * Keeps the application-wide startup flow for instrumented builds and tracks ad event counts per
 * network against click limits. onContextAttachWithInstrumentation registers a project delegate on
 * the Classes singleton. onPostCreate, only when instrumented, initializes settings, parses links
 * and, on success or on a matching failure, posts initDeferring, which starts the session manager
 * and ends the deferred start. getClkStateOnEventTrack lazily builds one LocalEventsTrack that
 * counts events per network and event id and judges them against limits read from settings; the
 * static _clkLock guards every part of that state, and the time a disabled limit took effect is
 * kept in shared preferences. Data pushed from the service package is routed to cache-property
 * hooks that subclasses can override.
 */
package pl.torvavik.projects.android.common.tor.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.activities.ActivityManagerDefault;
import pl.torvavik.base.android.activities.SysButtonListener;
import pl.torvavik.base.android.applications.MemTrimApp;
import pl.torvavik.base.android.applications.specialized.BaseInstrumentedApp;
import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.instrumentations.DeferredStartInstrumentation;
import pl.torvavik.base.android.instrumentations.ISuperContextInstrumentation;
import pl.torvavik.base.android.instrumentations.UtilsContext;
import pl.torvavik.base.android.utils.bundles.UtilsBundle;
import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsIntentsBase;
import pl.torvavik.base.android.utils.os.UtilsLooper;
import pl.torvavik.base.common.annotations.Async;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.annotations.Synchronous;
import pl.torvavik.base.common.annotations.threads.MainThread;
import pl.torvavik.base.common.annotations.threads.NonMainThread;
import pl.torvavik.base.common.annotations.threads.VaryThread;
import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.classes.UtilsClassesBase;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.interfaces.on.IOnReturnVoid;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.links.ILinks;
import pl.torvavik.base.common.network.links.LinksHelper;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.maps.UtilsMaps;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces.NetworkNames;
import pl.torvavik.os.android.ads.cepheus.anads.Modules.ClkLimitType;
import pl.torvavik.os.android.ads.cepheus.anads.Modules.ClkStates;
import pl.torvavik.os.android.ads.cepheus.anads.Modules.IClkLimit;
import pl.torvavik.os.android.ads.cepheus.anads.Modules.IClkLimit.ClkCountState;
import pl.torvavik.os.android.boot.IAndroidBootThread;
import pl.torvavik.os.android.google.itra.ItraServiceBinder;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.os.android.google.itra.events.IItraEvent.EventId;
import pl.torvavik.os.boot.IBootThread;
import pl.torvavik.os.job.ArgsGet;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.os.settings.IShortSettings;
import pl.torvavik.os.settings.SettingsCodes;
import pl.torvavik.os.settings.app.AndroidBaseApp;
import pl.torvavik.os.settings.app.Developers;
import pl.torvavik.os.settings.app.IDeveloper;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.EmptyProjectDelegate;
import pl.torvavik.projects.android.IClasses;
import pl.torvavik.projects.android.IProjectDelegate;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.dao.IDataFilter;
import pl.torvavik.projects.android.common.dao.ads.ClkStateLimit;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.common.settings.TorAndroidSettings;
import pl.torvavik.projects.android.common.threads.EmptyAndroidBootThread;
import pl.torvavik.projects.android.common.tor.activities.ItraActivity;
import pl.torvavik.projects.android.common.tor.activities.MoPubActivityHelper;
import pl.torvavik.projects.android.common.tor.activities.WarnDeferredActivity;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.DebugSettingsHelper;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsPrefHelper;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.EcoinsSpaceHelper;
import pl.torvavik.projects.android.common.tor.activities.fragments.settings.pkgs.PkgEcoins;
import pl.torvavik.projects.android.common.tor.consts.EcoinsAppConst;
import pl.torvavik.projects.android.common.tor.sm.TorSessionManagerProxyImpl;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.network.IJobExceptionProbeDns;
import pl.torvavik.projects.android.datezone.network.IJobLinksUrlException;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.settings.UtilsPref;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import pl.torvavik.projects.common.transport.base.WhatBase;
import pl.torvavik.projects.common.transport.iface.IWhat;
import pl.torvavik.projects.common.transport.iface.IWho;

@SuppressWarnings("WeakerAccess")
@Keep
public abstract class TorApp extends MemTrimApp {

    /**
     * Host prefix returned by the delegate's getClientServiceHostName in test builds; it is "test"
     * plus a period so it can be joined straight before the domain name.
     */
    private static final String DEFAULT_ECOINS_HOST = "test" + AsciiStrings.STRING_PERIOD;

    /**
     * One static monitor guards every tracker, every shared limit instance and the stored disabled
     * time, so nested synchronized blocks on it from these methods re-enter rather than deadlock.
     */
    @Keep
    private static final Object _clkLock = new Object();

    private static final String TAG_TORAPP = "APP.TOR";


    private static final boolean THROW_ISETTINGS_NOT_INITIALIZED = true;

    /**
     * Name under which Settings must be registered: getISettings and onPostCreate check it, and
     * getBootThread passes it to the boot thread's constructor.
     */
    private static final String TOR_APP_SETTINGS_NAME = "S-D";

    /**
     * Name under which initPostSetting registers the session manager; initDeferring checks it to
     * avoid a second initialization.
     */
    private static final String TOR_APP_SM_NAME = "SM-D";

    /**
     * Created on the first getClkStateOnEventTrack call and reused afterwards, so event counts
     * live for the life of this application object.
     */
    @Keep
    private LocalEventsTrack _localEventTrack;

    /**
     * Gets the limits fresh on each call, builds or updates the single tracker, optionally counts
     * the event and returns its state; null comes back only when no limit in the tracker answers.
     * Example with no settings yet: the limits fall back to LIMITS_DISABLED_ALL, the stored time
     * reads 0, so the tracker is built with LIMITS_SINGLE; with eventDid true the count becomes 1,
     * which reaches its sync limit of 1, so the returned state is 30.
     */
    @Keep
    @Nullable
    @ClkStates
    public final ClkStateLimit getClkStateOnEventTrack(String netName, @EventId int eventId, boolean eventDid) {
        synchronized (_clkLock) {
            // Null or empty limits from settings become LIMITS_DISABLED_ALL, so the tracker never
            // receives an empty array from here.
            IClkLimit[] adsIfaceNetLimit = getAdsIfaceNetLimitOrDisabledAll();
            LocalEventsTrack inst = _localEventTrack;
            if (inst == null) {
                long disabledWhen = getStoredDisabledLimitWhen();
                // The substitution happens only when the tracker is first built; a disabled-all
                // array from a stored time greater than zero becomes the restored-disabled limit,
                // and otherwise the single limit is used.
                if (LocalEventsTrack.areSameClkLimits(adsIfaceNetLimit,LocalEventsTrack.LIMITS_DISABLED_ALL)) {
                    adsIfaceNetLimit = disabledWhen > 0L ? LocalEventsTrack.LIMITS_DISABLED_RESTORED : LocalEventsTrack.LIMITS_SINGLE;
                }
                inst = new LocalEventsTrack(adsIfaceNetLimit,disabledWhen);
                _localEventTrack = inst;
                int type = LocalEventsTrack.getTypeAt(adsIfaceNetLimit, 0);
                getLogger().info("{}:getClkStateOnEventTrack() instantiating new CLK [{}] limit", TAG_TORAPP, type);
            } else inst.updateWrapperLimits(adsIfaceNetLimit);
            // Counting happens before the state is read, so the returned state already includes
            // this event.
            if (eventDid) {
                inst.inc(netName, eventId);
            }
            return inst.getLocalAdsClkState(netName, eventId);
        }
    }

    /**
     * Holds counts per network name and event id together with the current limit array; every
     * public and package method locks _clkLock, so counts and limits change together.
     */
    @Keep
    static class LocalEventsTrack implements ILocalEventsTrack {

        /**
         * Maps network name to a map from event id to count; a missing entry reads as 0.
         */
        private final Map<String, Map<Integer, Integer>> _map;

        private final LimitWrapper _iLimitsWrapper;

        /**
         * Shared limit that allows one event per network and event id; its timer is shared by
         * every tracker because the instance is static.
         */
        private static final IClkLimit LIMIT_SINGLE = new IClkLimit() {

            private final StreamTimer timer = new StreamTimer();

            {
                // Set once when the shared instance is built; the timer is only started later, by
                // initWhen.
                timer.setTimeout(120000L);
            }

            // Starts the timer when timer.hasDuration() reports true; every method below calls it
            // first, so the first use of this limit starts its timing.
            void initWhen() {
                if (timer.hasDuration()) {
                    timer.start();
                }
            }
            // A limit of 1 means a single counted event is enough for isDrained to report true.
            @Override
            public final int getSyncLimit(String netName, @EventId int eventId) {
                initWhen();
                return 1;
            }

            // Reads the count from the given map, treating a null map, a missing network or a
            // missing event as 0, and reports drained once that count reaches the sync limit.
            @Override
            public final boolean isDrained(Map<String, Map<Integer, Integer>> map, @NetworkNames String forNet,
                                           @EventId int eventId) throws
                    UnsupportedOperationException {
                synchronized (_clkLock) {
                    initWhen();
                    Map<Integer, Integer> admobMap = map != null ? map.get(forNet) : null;
                    Integer did = admobMap != null ? admobMap.get(eventId) : null;
                    int cDid = did != null ? did : 0;
                    int syncLimit = getSyncLimit(forNet, eventId);
                    return (cDid >= syncLimit);
                }
            }

            // Type 2, which getClkStateOnEventTrack logs when it builds a tracker with this limit.
            @Override
            @ClkLimitType
            public final int getType() {
                synchronized (_clkLock) {
                    initWhen();
                    return 2;
                }
            }
            // Start time divided by 1000, so a millisecond start time is reported in whole
            // seconds.
            @Override
            public final long when() {
                synchronized (_clkLock) {
                    initWhen();
                    return timer.getStartTime() / 1000L;
                }
            }

            @Override
            public long leftSeconds() {
                return timer.getLeftSafe();
            }

            @Override
            public final boolean isTimeOut(String forNet,@EventId int forEvent) {
                synchronized (_clkLock) {
                    initWhen();
                    return timer.isTimeoutSafe(true);
                }

            }

            // Never allows a sync.
            @Override
            public boolean canSync(String netName, int eventId, boolean wouldClean) throws UnsupportedOperationException {
                initWhen();
                return false;
            }

            // Returns -3, which getSyncLimitCounts passes on and doClean treats as "do not rewrite
            // the count".
            @Override
            @ClkCountState
            public int getSyncCount(String netName, int eventId, boolean wouldClean)
                    throws UnsupportedOperationException {
                initWhen();
                return -3;
            }
        };

        /**
         * Limit used when a disabled time was already stored; it is drained and timed out from the
         * start, with a sync limit of 0.
         */
        private static final IClkLimit LIMIT_DISABLED_RESTORED = new IClkLimit() {

            private long whenMillis = 0L;

            // Takes its time only on the first call, so when() stays fixed for the life of the
            // process.
            void initWhen() {
                if (whenMillis == 0L) {
                    whenMillis = UtilsTime.currentMillisToUnix();
                }
            }

            @Override
            public final int getSyncLimit(String netName, @EventId int eventId) {
                initWhen();
                return 0;
            }

            @Override
            public final boolean isDrained(Map<String, Map<Integer, Integer>> map, @NetworkNames String forNet,
                                           @EventId int eventId) throws
                    UnsupportedOperationException {
                initWhen();
                return true;
            }

            // Type 4 sets this limit apart from the single limit and the plain disabled limit,
            // which both report 2.
            @Override
            @ClkLimitType
            public final int getType() {
                initWhen();
                return 4;
            }

            @Override
            public final long when() {
                initWhen();
                return whenMillis;
            }

            @Override
            public long leftSeconds() {
                return 0;
            }

            @Override
            public final boolean isTimeOut(String forNet,@EventId int forEvent) {
                initWhen();
                return true;
            }

            @Override
            public boolean canSync(String netName, int eventId, boolean wouldClean) throws UnsupportedOperationException {
                initWhen();
                return false;
            }

            @Override
            @ClkCountState
            public int getSyncCount(String netName, int eventId, boolean wouldClean)
                    throws UnsupportedOperationException {
                initWhen();
                return -3;
            }
        };

        /**
         * Disabled limit whose arrays getAdsIfaceNetLimitOrDisabledAll returns when settings give
         * no limits; it is drained and timed out, and its time is refreshed on every call.
         */
        private static final IClkLimit LIMIT_DISABLED = new IClkLimit() {

            private long whenMillis = 0L;

            // Unlike the restored limit, this overwrites the time on each call, so when() gives
            // the time of the latest query.
            void initWhen() {
                whenMillis = UtilsTime.currentMillisToUnix();
            }

            @Override
            public final int getSyncLimit(String netName,@EventId int eventId) {
                initWhen();
                return 0;
            }

            @Override
            public final boolean isDrained(Map<String, Map<Integer, Integer>> map, @NetworkNames String forNet,
                                           @EventId int eventId) throws
                    UnsupportedOperationException {
                initWhen();
                return true;
            }

            @Override
            @ClkLimitType
            public final int getType() {
                initWhen();
                return 2;
            }

            @Override
            public final long when() {
                initWhen();
                return whenMillis;
            }

            @Override
            public long leftSeconds() {
                return 0;
            }

            @Override
            public final boolean isTimeOut(String forNet,@EventId int forEvent) {
                initWhen();
                return true;
            }

            @Override
            public boolean canSync(String netName, int eventId, boolean wouldClean) throws UnsupportedOperationException {
                initWhen();
                return false;
            }

            @Override
            @ClkCountState
            public int getSyncCount(String netName, int eventId, boolean wouldClean)
                    throws UnsupportedOperationException {
                initWhen();
                return -3;
            }
        };

        @Keep
        public static final IClkLimit[] LIMITS_EMPTY = new IClkLimit[]{};

        /**
         * Arrays wrap the shared static instances, so trackers built from the same array share one
         * timer and one time value.
         */
        @Keep
        public static final IClkLimit[] LIMITS_SINGLE = new IClkLimit[]{LIMIT_SINGLE};

        @Keep
        public static final IClkLimit[] LIMITS_DISABLED_RESTORED = new IClkLimit[]{LIMIT_DISABLED_RESTORED};

        /**
         * Compared against incoming limits to detect the disabled case, both here and in
         * LimitWrapper.replaceInter.
         */
        @Keep
        public static final IClkLimit[] LIMITS_DISABLED_ALL = new IClkLimit[]{LIMIT_DISABLED};

        /**
         * Returns 0 when the element at the index is null, so logging and comparisons still get a
         * number.
         */
        @Keep
        static int getTypeAt(IClkLimit[] limit, int at) {
            synchronized (_clkLock) {
                IClkLimit _limit = ArraysManipulation.getAtAsUnchecked(limit, at);
                return UtilsObjects.nonNull(_limit) ? _limit.getType() : 0;
            }
        }

        /**
         * Returns 0 when the element is null; setLimit stores this value as the disabled time.
         */
        @Keep
        static long getWhenAt(IClkLimit[] limit, int at) {
            synchronized (_clkLock) {
                IClkLimit _limit = ArraysManipulation.getAtAsUnchecked(limit, at);
                return UtilsObjects.nonNull(_limit) ? _limit.when() : 0L;
            }
        }

        /**
         * A null element counts as timed out, so a missing limit never holds back a replacement.
         */
        @Keep
        static boolean isTimedOutAt(IClkLimit[] limit, int at,@NetworkNames String forNet, @EventId int forEvent) {
            synchronized (_clkLock) {
                IClkLimit _limit = ArraysManipulation.getAtAsUnchecked(limit, at);
                return UtilsObjects.isNull(_limit) || _limit.isTimeOut(forNet,forEvent);
            }
        }


        @Keep
        static boolean areSameClkLimits(IClkLimit[] limitFirst, IClkLimit[] limitSecond) {
            synchronized (_clkLock) {
                return UtilsArrays.equals(limitFirst, limitSecond);
            }
        }

        /**
         * Reports true when any element is null or timed out; a null or empty array gives false.
         */
        @Keep
        static boolean isTimedOutAny(IClkLimit[] limit) {
            synchronized (_clkLock) {
                boolean result = false;
                if (UtilsArrays.nonNullOrEmpty(limit)) {
                    for (IClkLimit _limit : limit) {
                        if (UtilsObjects.isNull(_limit) || _limit.isTimeOut("any",0)) { // one missing or timed out limit is enough
                            return true;
                        }
                    }
                }
                return result;
            }
        }
        /**
         * Time the disabled limit took effect, 0 while limits are enabled; setLimit writes it to
         * preferences whenever it changes.
         */
        private long _disabledWhen;

        @Keep
        final long getDisabledWhen() {
            synchronized (_clkLock) {
                return _disabledWhen;
            }
        }


        /**
         * Starts with no disabled time, as if none had been stored.
         */
        @Keep
        LocalEventsTrack(IClkLimit[] iLimits) {
            this(iLimits,0L);
        }

        /**
         * The stored time comes from preferences, so a disabled state survives a restart of the
         * process.
         */
        @Keep
        LocalEventsTrack(IClkLimit[] iLimits,long storedDisabledWhen) {
            _iLimitsWrapper = new LimitWrapper(iLimits);
            _map = new HashMap<>();
            _disabledWhen = storedDisabledWhen;
        }

        /**
         * Inner class so setLimit can update the tracker's _disabledWhen next to its own limit
         * array.
         */
        private class LimitWrapper {

            private IClkLimit[] limits;

            @Keep
            final IClkLimit[] getLimits() {
                synchronized (_clkLock) {
                    return limits;
                }
            }

            LimitWrapper(IClkLimit[] iLimits) {
                limits = iLimits;
            }

            /**
             * Reads the current array under the lock and hands it to replaceInter, so the
             * comparison and the swap see the same state.
             */
            @Keep
            final boolean replace(IClkLimit[] newLimits) {
                synchronized (_clkLock) {
                    IClkLimit[] iClkOldLimits = getLimits();
                    return replaceInter(iClkOldLimits, newLimits);
                }

            }

            /**
             * Accepts new limits when they differ from the current ones and either are not
             * disabled-all or some current limit has timed out. Example: current LIMITS_SINGLE
             * whose timer has not run out and new LIMITS_DISABLED_ALL gives false, so nothing
             * changes; once the timer runs out the same call is accepted.
             */
            @Keep
            final boolean replaceInter(IClkLimit[] oldLimits, IClkLimit[] newLimits) {
                synchronized (_clkLock) {
                    boolean result = false;
                    boolean isSameLimit = LocalEventsTrack.areSameClkLimits(oldLimits, newLimits);
                    int clkTypeNewAt0 = LocalEventsTrack.getTypeAt(newLimits, 0);
                    boolean clkTimeOutOldAt0 = LocalEventsTrack.isTimedOutAny(oldLimits);
                    boolean isDisabledLimit = LocalEventsTrack.areSameClkLimits(LIMITS_DISABLED_ALL,newLimits);
                    // Enabled limits replace the current ones straight away; a switch to disabled
                    // must wait for a time-out.
                    boolean isLimitAcceptable = !isSameLimit && (!isDisabledLimit || clkTimeOutOldAt0);
                    if (isLimitAcceptable) {
                        String clkOldState = clkTimeOutOldAt0 ? "EXPIRED" : "VALID";
                        int clkTypeOldAt0 = LocalEventsTrack.getTypeAt(oldLimits, 0);
                        String newClkState = isDisabledLimit ? "L.DISABLED" : "L.ENABLED";
                        TorApp.getLogger().info("{}:LimitWrapper.replace() CLK limit {}/{} -> {}/{}", new Object[]{
                                TAG_TORAPP,clkTypeNewAt0,clkOldState,clkTypeOldAt0, newClkState });
                        // The result of setLimit becomes the result of replace, which makes
                        // updateWrapperLimits rewrite counts.
                        result = setLimit(newLimits, isDisabledLimit);
                    }
                    return result;
                }
            }
            /**
             * A disabled switch records its time but leaves the array as it was, while an enabled
             * switch clears the time and installs the new array.
             */
            @Keep
            final boolean setLimit(IClkLimit[] newLimits, boolean isDisabledLimit) {
                synchronized (_clkLock) {
                    boolean result = false;
                    String limitType = "replaceme";
                    long prevWhen = _disabledWhen;
                    // Because the array is kept, the current limits still differ from
                    // disabled-all, so later disabled calls can be accepted again and record a
                    // newer time.
                    if (isDisabledLimit) {
                        _disabledWhen = LocalEventsTrack.getWhenAt(newLimits, 0);
                    } else {
                        _disabledWhen = 0L;
                        limits = newLimits;
                    }
                    // Preferences are written only when the time actually changed, for example
                    // from 0 to the disabled limit's time.
                    result = prevWhen != _disabledWhen;
                    if (result) {
                        TorApp.getLogger().info("{}:LimitWrapper.setLimit() " +
                                        "established new CLK {} limit | disabled[{}] | when[{}]"
                                , new Object[]{TAG_TORAPP,limitType, isDisabledLimit, _disabledWhen});
                        storedLimitDisabledWhen(_disabledWhen);
                    }
                    // Returns true on both branches, so each accepted replacement is followed by
                    // doClean.
                    return true;
                }
            }
        }

        /**
         * Creates the inner map on the first event for a network, then stores the count plus one.
         * Example: no entry for a network gives count 1, and a second call gives 2.
         */
        @SuppressLint("UseSparseArrays")
        @Keep
        @Override
        public final void inc(String forNet, @EventId int forEvent) {
            synchronized (_clkLock) {
                Map<Integer, Integer> eidMap = _map.get(forNet);
                Integer did = eidMap != null ? eidMap.get(forEvent) : null;
                int cDid = (did != null) ? did : 0;
                if (eidMap == null) {
                    eidMap = new HashMap<>();
                }
                cDid++;
                Integer previous = eidMap.put(forEvent, cDid);
                // Putting the inner map back is needed for the newly created case; for an existing
                // map it stores the same object again.
                _map.put(forNet, eidMap);
            }
        }

        /**
         * Counts missing networks or events as 0 without creating entries.
         */
        @Keep
        @Override
        public final int get(String forNet,@EventId int forEvent) {
            synchronized (_clkLock) {
                Map<Integer, Integer> eidMap = _map.get(forNet);
                Integer did = eidMap != null ? eidMap.get(forEvent) : null;
                return did != null ? did : 0;
            }

        }

        /**
         * Public entry from ILocalEventsTrack; it only adds the lock around getWrapperClkStateFor.
         */
        @Nullable
        @Keep
        @Override
        public final ClkStateLimit getLocalAdsClkState(String netName, @EventId int eventId) {
            synchronized (_clkLock) {
                return getWrapperClkStateFor(netName, eventId);
            }
        }

        /**
         * The first limit that does not throw UnsupportedOperationException builds the result;
         * state 30 means drained and 20 means not yet drained.
         */
        @SuppressWarnings("ConstantConditions")
        @Nullable
        @Keep
        final ClkStateLimit getWrapperClkStateFor(String netName, @EventId int eventId) {
            synchronized (_clkLock) {
                ClkStateLimit res = null;
                // The copy is shallow, so the inner maps are the live ones; an empty map is passed
                // as null, which the built-in limits read as a count of 0.
                HashMap<String, Map<Integer, Integer>> copy = !_map.isEmpty() ? (new HashMap<>(_map)) : null;
                IClkLimit[] clkLimit = getWrapperLimits();
                if (clkLimit != null) {
                    for (IClkLimit _limit : clkLimit) {
                        try {
                            // getSyncLimit, when and isTimeOut are all called on the same limit,
                            // so its values match one another.
                            @ClkStates int clkState = _limit.isDrained(copy, netName, eventId)
                                    ? 30 : 20;
                            res = new ClkStateLimit(netName, _limit.getType(),_limit.getSyncLimit(netName,eventId),
                                    get(netName,eventId),clkState, _limit.when(), _limit.leftSeconds(), _limit.isTimeOut(netName,eventId));
                            break;
                        } catch (UnsupportedOperationException e) { // continue
                        }
                    }
                }
                if (res == null) {
                    // The missing-state warning is skipped when the method seven stack frames up
                    // is bannerFailedJob, which expects a null result.
                    String method = StackTraceInfo.getInvokingMethodNameAt(7);
                    if (!method.equals("bannerFailedJob")) {
                        BaseLogger.get()
                                .logTagArg0(true,
                                        "{}:getWrapperClkStateFor() returned NULL CLK[{}/{}] PAIR!",
                                        new Object[]{TAG_TORAPP,netName,eventId});
                    }
                }
                return res;
            }
        }

        @Keep
        @Nullable
        final IClkLimit[] getWrapperLimits() {
            synchronized (_clkLock) {
                // Null only when no wrapper exists; the constructors always create one.
                return _iLimitsWrapper != null ? _iLimitsWrapper.getLimits() : null;
            }
        }

        /**
         * Counts are rewritten only after replace accepts the new limits.
         */
        @Keep
        final void updateWrapperLimits(IClkLimit[] newLimits) {
            synchronized (_clkLock) {
                if (_iLimitsWrapper != null) {
                    if (_iLimitsWrapper.replace(newLimits)) {
                        synchronized (_clkLock) {
                            doClean(newLimits);
                        }
                    }
                }
            }
        }

        /**
         * Walks a shallow copy of the counts and overwrites each count with the value the new
         * limits report, skipping values below 0. Each put goes into the live inner map under a
         * key taken from that same map's key set, so it only replaces a value and the iteration
         * stays valid.
         */
        private void doClean(IClkLimit[] ref) {
            synchronized (_clkLock) {
                HashMap<String, Map<Integer, Integer>> copy = !_map.isEmpty() ? (new HashMap<>(_map)) : null;
                Set<Map.Entry<String, Map<Integer, Integer>>> entries = copy != null ? copy.entrySet() : null;
                Iterator<Map.Entry<String, Map<Integer, Integer>>> iterator = entries != null ? entries.iterator() : null;
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, Map<Integer, Integer>> pair = iterator.next();
                        String net = pair != null ? pair.getKey() : null;
                        Map<Integer, Integer> value = pair != null ? pair.getValue() : null;
                        Set<Integer> eventIDs = value != null ? value.keySet() : null;
                        if (net != null && eventIDs != null) {
                            for (Integer eventID : eventIDs) {
                                if (eventID != null) {
                                    // With any of the built-in limits this returns -3, so their
                                    // counts are left as they are.
                                    int did = getSyncLimitCounts(ref, net, eventID);
                                    if (did > -1) { //replace
                                        Map<Integer, Integer> integerIntegerMap = _map.get(net);
                                        if (integerIntegerMap != null) {
                                            integerIntegerMap.put(eventID, did);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The first limit that does not throw gives the count, -3 is returned when every limit
         * throws or the array is null.
         */
        @ClkCountState
        int getSyncLimitCounts(IClkLimit[] _limits, String netName, int eventId) {
            if (_limits != null) {
                int resFromDrain = -3;
                for (IClkLimit _limit : _limits) {
                    try {
                        resFromDrain = _limit.getSyncCount(netName, eventId, true);
                        break;
                    } catch (UnsupportedOperationException e) { // continue
                    }
                }
                return resFromDrain;
            } else {
                return -3;
            }
        }
    }

    /**
     * Returns false without writing when settings or their preferences are not available yet.
     */
    @Keep
    private static final boolean storedLimitDisabledWhen(long when) {
        synchronized (_clkLock) {
            ISettings settings = getISettings();
            // Preference set 100 is shared by the stored time and the component switches read in
            // isComponentEnabled.
            final SharedPreferences prefs = settings != null ? settings.getSharedPreferenceForName(100) : null;
            final boolean result = prefs != null;
            if (result) {
                // apply() writes in the background, so an immediate read on another path may still
                // see the old value.
                prefs.edit().putLong("DLW",when).apply();
            }
            return result;
        }
    }

    /**
     * Returns 0 when settings are missing, so a tracker built before settings exist starts as if
     * no disabled time was stored.
     */
    @Keep
    private static final long getStoredDisabledLimitWhen(){
        synchronized (_clkLock) {
            ISettings settings = getISettings();
            final SharedPreferences prefs = settings != null ? settings.getSharedPreferenceForName(100) : null;
            return prefs != null ? prefs.getLong("DLW",0L) : 0L;
        }
    }

    /**
     * Removes the stored time, after which getStoredDisabledLimitWhen reads 0 again.
     */
    @Keep
    private static final boolean removeLimitDisableWhen() {
        synchronized (_clkLock) {
            ISettings settings = getISettings();
            SharedPreferences prefs = settings != null ? settings.getSharedPreferenceForName(100) : null;
            boolean result = prefs != null;
            if (result) {
                prefs.edit().remove("DLW").apply();
            }
            return result;
        }
    }

    @Keep
    private final IClkLimit[] getAdsIfaceNetLimitOrDisabledAll() {
        synchronized (_clkLock) {
            IClkLimit[] itraLocalClkLimits = peekAdsInterfaceClkLimits();
            if (itraLocalClkLimits == null || itraLocalClkLimits.length <= 0) {
                itraLocalClkLimits = LocalEventsTrack.LIMITS_DISABLED_ALL;
            }
            return itraLocalClkLimits;
        }
    }

    /**
     * Reads the limits anew from the current settings each time it is called.
     */
    @Keep
    @Nullable
    public static IClkLimit[] peekAdsInterfaceClkLimits() {
        ISettings settings = getISettings();
        return EcoinsSpaceHelper.getItraLocalClkLimits(settings);
    }

    @Keep
    public static String[] getSupportedApps(IDataFilter iDataFilter) {
        return EcoinsSpaceHelper.getSupportedAppsILinksPkg(iDataFilter);
    }

    /**
     * Passing a null filter asks EcoinsSpaceHelper for its unfiltered list.
     */
    @Keep
    public static String[] getSupportedApps() {
        return getSupportedApps(null);
    }

    /**
     * Name returned by the IDeveloper built in getDeveloperInternal.
     */
    @Keep
    protected abstract String getDeveloperName();

    /**
     * Header ids for the settings screen; getEnabledHeadersIdsInter adds the debug header to them.
     */
    @Keep
    protected abstract int[] getEnabledHeadersIds();

    @Keep
    protected abstract Class<? extends Activity> getSettingsActivityClass();

    /**
     * Created on the first unhandled event and reused for later ones.
     */
    @Keep
    private ItraServiceBinder _itraServiceBinder;

    /**
     * The class is loaded by name through the given loader, so a subclass can swap in another
     * settings type.
     */
    @Keep
    protected Class<? extends ISettings> getSettingsClass(ClassLoader using) {
        return UtilsReflections.loadClassOrNull(using, TorAndroidSettings.class.getName(), false);
    }

    @Keep
    protected Class<? extends ISessionManager> getSessionManagerClass(ClassLoader using) {
        return UtilsReflections.loadClassOrNull(using, SessionManager.class.getName(), false);
    }

    /**
     * Loads the boot thread class by name and builds it through a constructor taking the settings
     * name and the context.
     */
    @Keep
    protected IBootThread getBootThread(Context context,ClassLoader using) {
        Class<IAndroidBootThread> iAndroidBootThreadClass = UtilsReflections
                .loadClassOrNull(using, EmptyAndroidBootThread.class.getName(), false);
        return UtilsReflections.instantiateOrNull(iAndroidBootThreadClass,
                new Class[]{String.class, Context.class},
                new Object[]{TOR_APP_SETTINGS_NAME, context},
                false);
    }

    /**
     * The debug settings header is always appended after the subclass's headers, unless the
     * subclass listed it already.
     */
    private int[] getEnabledHeadersIdsInter() {
        int[] ids = getEnabledHeadersIds();
        return ArraysManipulation.contains(ids, R.id.debug_settings) ? ids
                : ArraysManipulation.concat(ids, new int[]{R.id.debug_settings});
    }

    /**
     * Default for component ids that the delegate's isComponentEnabled does not handle itself.
     */
    @Keep
    protected boolean isComponentEnabled(int componentId) {
        return false;
    }

    @Override
    protected boolean enableStrictDebug() {
        return false;
    }

    @Override
    protected void enableComponents(Context context) {
        super.enableComponents(context);
    }

    /**
     * Runs while the context is being attached, before onPostCreate, so the project delegate is in
     * place before links are parsed.
     */
    @Override
    public void onContextAttachWithInstrumentation(final Context base, ISuperContextInstrumentation instrumentation) {
        // The short settings passed here give only the base context; their version string is null.
        HttpClient.applyPHPDebugCookiePersistent(new IShortSettings() {
            @Override
            public Context getContext() {
                return base;
            }

            @Override
            public String getVersionString() {
                return null;
            }
        });
        //noinspection FinalAnonymousClass
        attachClassesBaseDelegate(new IEcoinsSettingsWrapper() {

            // Domain name the delegate reports for client service calls and download links.
            private static final String serviceDomainName = "service.example";

            private final String testHostName = DEFAULT_ECOINS_HOST;

            @Override
            public String getClientServiceDomainName() {
                return serviceDomainName;
            }

            // Test builds get the test prefix and other builds an empty host, so joining host and
            // domain gives either the prefixed or the bare domain.
            @Override
            public String getClientServiceHostName() {
                return BaseInstrumentedApp.isTest(TorApp.this) ? testHostName : AsciiStrings.STRING_EMPTY;
            }

            @Override
            public String getECoinsServicePkg() {
                ISettings iSettings = getISettings();
                return EcoinsSpaceHelper.getEcoinsSpaceSettingsPkg(TorApp.this, iSettings);
            }
        });
    }

    /**
     * Without instrumentation the app is restarted through the broadcast helper rather than
     * running its own boot handling.
     */
    @SuppressWarnings("deprecation")
    @Keep
    @Synchronous
    @Override
    public void onBootCompleteReceived(Context context, Intent intent, boolean withInstrumentation) {
        super.onBootCompleteReceived(context, intent, withInstrumentation);
        if (withInstrumentation) {
            onTorBootCompleteReceived(context, intent);
        } else {
            ActivityManagerDefault.restartAppViaUInstrumentationAdBroadcast(context, intent);
        }
    }

    /**
     * Hook for subclasses; it runs only when the boot broadcast arrives with instrumentation.
     */
    @Keep
    @Synchronous
    protected void onTorBootCompleteReceived(Context context, Intent intent) {
    }

    /**
     * Builds the default project delegate and installs it on the Classes singleton; later calls
     * replace the earlier delegate.
     */
    protected final void attachClassesBaseDelegate(final IEcoinsSettingsWrapper iEcoinsSettingsWrapper) {
        IProjectDelegate classesDefaultDelegate = new EmptyProjectDelegate() {

            @Override
            public String getClientServiceDomainName() {
                // Each forwarding getter returns null when no wrapper was given.
                return iEcoinsSettingsWrapper != null ? iEcoinsSettingsWrapper.getClientServiceDomainName() : null;
            }

            @Override
            public String getClientServiceHostName() {
                return iEcoinsSettingsWrapper != null ? iEcoinsSettingsWrapper.getClientServiceHostName() : null;
            }

            /**
             * The dating site the datezone client reads (its login address is
             * https://www.datezone.com/login/logged): domain "datezone.com", host "www.".
             */
            @Override
            public String getProjectWebDomainName() {
                return "datezone.com";
            }

            @Override
            public String getProjectWebHostName() {
                return "www.";
            }

            @Override
            public String getECoinsServicePkg() {
                return iEcoinsSettingsWrapper != null ? iEcoinsSettingsWrapper.getECoinsServicePkg() : null;
            }

            @Override
            public boolean init() {
                return super.init();
            }

            // Each key maps to the client service domain, whatever it names.
            @Override
            public String getDomainName(String forWhat) {
                return getClientServiceDomainName();
            }

            @Override
            public String getHostName(String forWhat) {
                return getClientServiceHostName();
            }

            // Reports the settings activity chosen by the subclass.
            @Override
            public Class<? extends Activity> getSettingsClass() {
                return TorApp.this.getSettingsActivityClass();
            }

            @Override
            public Class<? extends Activity> getHomeActivityClass() {
                return DatezoneHomeActivity.class;
            }

            // Ids 1000, 400 and 410 are decided here; every other id goes to the subclass through
            // forceComponentEnabledSettingsState.
            @Override
            public final boolean isComponentEnabled(@SettingsCodes.ResponseCodes int id) {
                ISettings settingsState = getISettings();
                Context context = TorApp.this.getApplicationContext();
                switch (id) {
                    // Enabled unless the debug settings say the service was stopped.
                    case 1000: {
                        return !DebugSettingsHelper.isStopItra(context, settingsState);
                    }
                    // Read from preference set 100; when the key is missing, the default is on for
                    // trusted users or testers and off for others.
                    case 400: {
                        final boolean isTester = SM.isUserTrustedOrTester(SM.getDefaultNoThrow());
                        return UtilsPref.getSettingsBoolean(context, settingsState,
                                100,
                                R.string.sp_component_enabled_mopub_inter_key, isTester);
                    }
                    case 410: {
                        final boolean isTester = SM.isUserTrustedOrTester(SM.getDefaultNoThrow());
                        return UtilsPref.getSettingsBoolean(context, settingsState,
                                100,
                                R.string.sp_component_enabled_mopub_banner_key, isTester);
                    }
                    default: {
                        return forceComponentEnabledSettingsState(settingsState,TorApp.this.isComponentEnabled(id));
                    }
                }
            }

            @Override
            public final IDeveloper getDeveloper() {
                return TorApp.this.getDeveloper();
            }

            // Version code 100 builds the link from host and domain and makes it secure through
            // URLS; other codes use the base delegate's link.
            @Override
            public final String getDownloadUrl(String lastVersion,int versionCode) {
                String url;
                switch (versionCode) {
                    case 100: {
                        String host = getClientServiceHostName();
                        String domain = getClientServiceDomainName();
                        url = host + domain;
                        url = URLS.toSecureUrl(url);
                        break;
                    }
                    default: {
                        url = super.getDownloadUrl(lastVersion, versionCode);
                        break;
                    }
                }
                return url;
            }

            // The five package keys return a boolean from isServicePkg, cast to the requested
            // class, while unknown keys go to the base delegate.
            @Keep
            @Override
            public final <T> T get(@EcoinsAppConst.Key String what, Class<T> clazz) {
                //noinspection IfCanBeSwitch
                if ("app_id".equals(what)) {
                    // The app id is the package reported by the settings.
                    ISettings settingsState = getISettings();
                    String pkg = AndroidBaseApp.getAppPackage(settingsState);
                    return UtilsObjects.aS(pkg, clazz);
                } else if ("app_secret".equals(what)) {
                    String secret = TorApp.this.getAppSecret();
                    return UtilsObjects.aS(secret, clazz);
                } else if (ArraysManipulation.in(new String[]{
                        EcoinsAppConst.Key.ECOINS_SPACE_BETA_PKG_NAME,
                        EcoinsAppConst.Key.ECOINS_SPACE_PKG_NAME,
                        EcoinsAppConst.Key.LOCATION_SERVICE_PKG_NAME,
                        EcoinsAppConst.Key.ECOINS_LAUNCHER_BETA_PKG_NAME,
                        EcoinsAppConst.Key.ECOINS_LAUNCHER_PKG_NAME
                },what)) {
                    boolean serviceIsPkg = isServicePkgInter(what);
                    return UtilsObjects.aS(serviceIsPkg,clazz);
                } else {
                    return super.get(what,clazz);
                }
            }
        };
        // From here on, code that asks Classes for its default delegate gets this instance,
        // including onPostCreate.
        Classes.getInstance().setDefaultProjectDelegate(classesDefaultDelegate);
    }

    @Keep
    private final boolean isServicePkgInter(@EcoinsAppConst.Key String which) {
        return isServicePkg(which);
    }

    /**
     * Default reports that no key is a service package; subclasses override to claim one.
     */
    @Keep
    protected boolean isServicePkg(@EcoinsAppConst.Key String which) {
        return false;
    }

    /**
     * Returns the subclass's answer unchanged.
     */
    private boolean forceComponentEnabledSettingsState(ISettings settingsState,boolean result) {
        return result;
    }


    /**
     * Null until Settings has an instance registered under the settings name.
     */
    @SuppressWarnings("SameReturnValue")
    @Nullable
    @Keep
    protected static final ISettings getISettings() {
        return Settings.getState(TOR_APP_SETTINGS_NAME) ? Settings.getInstance(TOR_APP_SETTINGS_NAME) : null;
    }

    @Keep
    private final String getAppSecret() {
        return Developers.CEPHEUS_MD5;
    }

    /**
     * Subclasses may override; the default wraps getDeveloperName.
     */
    @Keep
    protected IDeveloper getDeveloper() {
        return getDeveloperInternal();
    }

    private IDeveloper getDeveloperInternal() {
        return new IDeveloper() {
            @Override
            public String getDeveloperName() {
                return TorApp.this.getDeveloperName();
            }
        };
    }

    /**
     * Without instrumentation it only logs; with it, the service app is started, the deferred
     * start is set, settings are initialized, and link parsing is started, whose callbacks drive
     * the rest of startup.
     */
    @Override
    public boolean onPostCreate(boolean withInstrumentation) {
        boolean result = super.onPostCreate(withInstrumentation);
        Context context = TorApp.this.getApplicationContext();
        MoPubActivityHelper.logStrict();
        String pkgContext = UtilsContext.getContextPackageName(context);
        if (!withInstrumentation) {
            getLogger().warn("{}:onPostCreate() package {} is not instrumented :/ ",TAG_TORAPP,pkgContext);
        } else {
            getLogger().info("{}:onPostCreate() package {} is instrumented :) ",TAG_TORAPP,pkgContext);
            PkgEcoins.startIschApp(context, false);
            PkgEcoins.registerServiceCacheReceiver(context);
            PkgEcoins.readServiceCacheBaseData(context,null);
            // The deferred flag is set before the early activity check, so that check and the
            // later release see a pending start.
            setDeferredStart(context,true);
            // Code 16 is passed to WarnDeferredActivity as its code extra if a deferred activity
            // or progress feature is pending.
            startDeferredActivity(context,16);
            final ClassLoader cl = getClassLoader();
            final Class<? extends ISettings> settingsClass = getSettingsClass(cl);
            final IBootThread iBootThread = getBootThread(context,cl);
            // The settings class and boot thread both come from this application's class loader,
            // so subclass overrides take part.
            Settings.initialize(settingsClass,iBootThread);
            // If the settings name is not registered after initialization, startup stops with an
            // exception, since the rest of this method needs the settings.
            if (!Settings.getState(TOR_APP_SETTINGS_NAME)) {
                throw new RuntimeException("ISettings not initialized in: "+UtilsClassesBase.getObjectClassName(this));
            } else {
                final ISettings iSettings = Settings.getDefault();
                // Includes the debug settings header as well as the subclass's header ids.
                final int[] enabledHeadersIds = getEnabledHeadersIdsInter();
                iSettings.setEnabledPreferenceHeaderList(enabledHeadersIds);
                // Location id is read from the service cache before the subclass hook runs.
                onSettingsInitializedInter(context,iSettings);
                final IClasses instance = Classes.getInstance();
                final IProjectDelegate defaultProjectDelegate = instance.getDefaultProjectDelegate();
                // The delegate read here is the one attachClassesBaseDelegate installed when the
                // context was attached.
                URLS.initSysAndWebLinks(defaultProjectDelegate, new URLS.SimpleWebLinksObserver() {

                    @Keep
                    @Override
                    public void onLinkParsed(ILinks iLinks) {
                        // Both callbacks lock on the class, so a success and a failure cannot run
                        // initDeferring at the same time.
                        synchronized (TorApp.class) {
                            boolean foundEcoinsLink = false;
                            if (UtilsObjects.nonNull(iLinks)) {
                                foundEcoinsLink = iLinks.hasLinkIfaceKey(URLS.Torvavik.URLeCoinsService.class.getSimpleName());
                            }
                            // Only a parsed link set holding the service link key counts as ready;
                            // other results leave the deferred start pending.
                            if (foundEcoinsLink) {
                                initDeferring(context, cl, iSettings, defaultProjectDelegate, DeferredStartInstrumentation.DeferredCode.DEFERRED_READY);
                            }
                        }
                    }

                    @Keep
                    @Override
                    public void onLinkParseException(IJobLinksUrlException e) {
                        super.onLinkParseException(e);
                        synchronized (TorApp.class) {
                            boolean isItpdExpected = UtilsObjects.isAssignableFrom(e, IJobExceptionProbeDns.class);
                            String eUrl = LinksHelper.getUrl(e);
                            // Failures on other addresses are ignored; a DNS-probe failure gives
                            // the DNS error code and a failure on the ITPD address gives the
                            // general error code.
                            if (UtilsManipulation.contains(eUrl, URLS.ITPD_URL) || isItpdExpected) {
                                initDeferring(context, cl, iSettings, defaultProjectDelegate, isItpdExpected
                                        ? DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS
                                        : DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR);
                            }
                        }
                    }
                });
            }
        }
        return result;
    }

    /**
     * Runs the location id read before the subclass hook.
     */
    @Keep
    @MainThread
    @Synchronous
    private void onSettingsInitializedInter(Context context, ISettings iSettings) {
        readLocationIdFromCache(context,iSettings);
        onSettingsInitialized(context,iSettings);
    }

    @Keep
    @MainThread
    @Synchronous
    protected void onSettingsInitialized(Context applicationContext, ISettings iSettings) {

    }

    @Keep
    @MainThread
    @Synchronous
    private void onSessionManagerInitializedInter(Context context, ISessionManager iSessionManager) {
        onSessionManagerInitialized(context,iSessionManager);
    }

    @Keep
    @MainThread
    @Synchronous
    protected void onSessionManagerInitialized(Context context, ISessionManager iSessionManager) {

    }

    /**
     * Does nothing when the delegate is null or already initialized. A ready code initializes the
     * delegate at once; the rest is posted to a handler so it runs on that handler's looper.
     * Example: a DNS error code skips the session manager and keeps the deferred flag, but still
     * asks for the warning activity.
     */
    @Keep
    @Async
    private void initDeferring(final Context applicationContext, final ClassLoader cl, final ISettings iSettings,
                               final IProjectDelegate projectDelegate, final int code) {
        if (UtilsObjects.nonNull(projectDelegate)) {
            if (projectDelegate.isInitialized()) {
              //do nothing here
            } else {
                if (code == DeferredStartInstrumentation.DeferredCode.DEFERRED_READY) {
                    projectDelegate.init();
                }
                // Copies of the arguments are kept in the runnable's fields and read when it runs.
                new Handler(UtilsLooper.ensureLooper(null)).post(new Runnable() {
                    private int deferredInitCode =  code;

                    private IProjectDelegate deferredProjectDelegate = projectDelegate;

                    private ISettings deferredSettings = iSettings;

                    private Context deferredContext = applicationContext;

                    private ClassLoader deferredClassLoader = cl;

                    @Keep
                    @Override
                    @MainThread
                    public void run() {
                        // The session manager is started only when the code is not a DNS error and
                        // it is not yet registered, which keeps initPostSetting from throwing on a
                        // second call.
                        if (code != DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS && !SM.getState(TOR_APP_SM_NAME)) {
                            initPostSetting(
                                    deferredContext,
                                    deferredClassLoader,
                                    deferredSettings,
                                    deferredProjectDelegate);
                        }
                        // Runs after the session manager step, so onDeferredStartDone can use it.
                        invokeDeferredStart(
                                deferredContext,
                                deferredSettings,
                                deferredProjectDelegate,
                                deferredInitCode);
                    }
                });
            }
        }
    }

    /**
     * A DNS error leaves the deferred flag set and skips the subclass hook, but the warning
     * activity is still started with that code.
     */
    @Keep
    private void invokeDeferredStart(Context context, ISettings iSettings, IProjectDelegate projectDelegate, int code) {
        boolean skipDeferred = code == DeferredStartInstrumentation.DeferredCode.DEFERRED_ERROR_DNS;
        if (!skipDeferred) {
            setDeferredStart(context,false);
        }
        // Checked after the flag is cleared, so the hook sees whether a deferred activity is still
        // pending.
        boolean hasDeffered = hasDeferredActivity(context);
        if (!skipDeferred) {
            onDeferredStartDoneInter(context,iSettings,projectDelegate,code,hasDeffered);
        }
        startDeferredActivity(context,code);
    }

    /**
     * Starts WarnDeferredActivity only when a deferred activity or the progress feature is
     * pending; the flags keep one copy on top in a new task, and the code travels as an extra.
     */
    @Keep
    private void startDeferredActivity(Context context, int code) {
        boolean has = hasDeferredActivity(context) || hasDeferredFeature(context,
                DeferredStartInstrumentation.DeferredCode.DEFERRED_ACTIVITY_PROGRESS);
        if (has) {
            Intent intent = UtilsIntentsBase.newIntentNullOnContextOrClassNull(context, WarnDeferredActivity.class);
            UtilsIntentsBase.addNewTask(intent);
            UtilsIntentsBase.addSingleTop(intent);
            UtilsIntentsBase.addClearTop(intent);
            UtilsIntent.tryStartActivityIntent(context,intent,UtilsBundle.forPair(WarnDeferredActivity.CODE_KEY, code));
        }
        // Only the ready code ends the deferred start, so error codes leave it held.
        if (code == DeferredStartInstrumentation.DeferredCode.DEFERRED_READY) {
            releaseDeferred(context,null);
        }
    }

    /**
     * Returns false when no deferred start instrumentation is attached, otherwise its own result.
     */
    @SuppressWarnings("UnusedReturnValue")
    @Keep
    private boolean setDeferredStart(Context context, boolean set) {
        DeferredStartInstrumentation instrumentation = getInstrumentation(context, DeferredStartInstrumentation.class);
        boolean result = UtilsObjects.nonNull(instrumentation);
        if (result) {
            result = instrumentation.setDeferredStart(set);
        }
        return result;
    }

    /**
     * This and the checks below report false when no deferred start instrumentation is attached.
     */
    @Keep
    protected static boolean hasDeferredFeature(Context context, @DeferredStartInstrumentation.DeferredCode int code) {
        DeferredStartInstrumentation instrumentation = getInstrumentation(context, DeferredStartInstrumentation.class);
        boolean result = UtilsObjects.nonNull(instrumentation);
        if (result) {
            result = instrumentation.hasDeferredFeature(code);
        }
        return result;
    }

    @SuppressWarnings("SameParameterValue")
    @Keep
    protected static boolean hasDeferredStart(Context context) {
        DeferredStartInstrumentation instrumentation = getInstrumentation(context, DeferredStartInstrumentation.class);
        boolean result = UtilsObjects.nonNull(instrumentation);
        if (result) {
            result = instrumentation.hasDeferredStart();
        }
        return result;
    }

    @SuppressWarnings("SameParameterValue")
    @Keep
    protected static boolean hasDeferredActivity(Context context) {
        DeferredStartInstrumentation instrumentation = getInstrumentation(context, DeferredStartInstrumentation.class);
        boolean result = UtilsObjects.nonNull(instrumentation);
        if (result) {
            result = instrumentation.hasDeferredActivity();
        }
        return result;
    }

    /**
     * Returns false when the service release succeeds; it returns true only when that release
     * failed and the plain one succeeded.
     */
    @Keep
    protected static boolean releaseDeferred(Context context, Object payload) {
        boolean pendingDeferredStart = false;
        // falls back to the non-service release only when the service release did not happen
        if (!releaseDeferred(context, payload, true)) {
            pendingDeferredStart = releaseDeferred(context, payload, false);
        }
        return pendingDeferredStart;
    }

    /**
     * Returns false when no deferred start instrumentation is attached.
     */
    @Keep
    protected static boolean releaseDeferred(Context context, Object payload, boolean forService) {
        DeferredStartInstrumentation instrumentation = getInstrumentation(context, DeferredStartInstrumentation.class);
        boolean result = UtilsObjects.nonNull(instrumentation);
        if (result) {
            result = instrumentation.releaseDeferred(payload, forService);
        }
        return result;
    }

    @Keep
    @Synchronous
    private void onDeferredStartDoneInter(Context context, ISettings iSettings, IProjectDelegate projectDelegate, int resultCode, boolean hasDeferredActivity) {
        onDeferredStartDone(context,iSettings,projectDelegate,resultCode,hasDeferredActivity);
    }

    /**
     * Hook for subclasses, called on the posted runnable after the deferred flag is cleared,
     * unless the code is a DNS error.
     */
    @Keep
    @Synchronous
    protected void onDeferredStartDone(Context context, ISettings iSettings, IProjectDelegate projectDelegate, int resultCode, boolean hasDeferredActivity) {
    }

    /**
     * Registers the session manager under its name, checks the registration took, stores it, calls
     * the hook and, in strict debug, logs lifecycle events of activities that are not
     * ItraActivity.
     */
    @Keep
    private void initPostSetting(Context applicationContext,ClassLoader cl,ISettings iSettings,IProjectDelegate
            projectDelegate) {
        String smName = TOR_APP_SM_NAME;
        // A second call throws rather than replacing the registered manager; initDeferring checks
        // the state first.
        if (SM.getState(smName)) {
            throw new RuntimeException("SM already initialized in: "+UtilsClassesBase.getObjectClassName(this));
        }
        Class<? extends ISessionManager> sessionManagerClass = getSessionManagerClass(cl);
        // The manager gets the settings, a new password store and a proxy bound to the application
        // context.
        SM.initialize(smName,sessionManagerClass,iSettings,new PasswordStorage(),new TorSessionManagerProxyImpl
                (applicationContext,true));
        if (!SM.getState(smName)) {
            throw new RuntimeException("SM not initialized in: "+UtilsClassesBase.getObjectClassName(this));
        }
        ISessionManager smi = SM.getInstance(smName);
        _smi = smi;
        onSessionManagerInitializedInter(applicationContext,smi);
        // The lifecycle logger is only registered when strict debug is on.
        if (isStrictDebugEnabled()) {
            registerActivityLifecycleCallbacks(new SysButtonListener() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);
                    if (!UtilsObjects.isAssignableFrom(activity, ItraActivity.class)) {
                        getLogger().info("{} created no  itraActivity activity: {}",TAG_TORAPP,UtilsClassesBase.getObjectClassName(activity));
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    if (!UtilsObjects.isAssignableFrom(activity, ItraActivity.class)) {
                        getLogger().info("{} paused no itraActivity activity: {}",TAG_TORAPP,UtilsClassesBase.getObjectClassName(activity));
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    super.onActivityStopped(activity);
                    if (!UtilsObjects.isAssignableFrom(activity, ItraActivity.class)) {
                        getLogger().info("{} stopped non  itraActivity activity: {}",TAG_TORAPP,UtilsClassesBase.getObjectClassName(activity));
                    }
                }
            });
        }
    }

    /**
     * Session manager from the last successful initPostSetting, null before that.
     */
    private ISessionManager _smi;

    @Keep
    protected int getHandlerId() {
        return -0x0000000000008ae;
    }

    /**
     * Runs the base handling first, then the property routing with the current settings, which may
     * be null.
     */
    @Keep
    @VaryThread
    @Synchronous
    @Override
    protected void onDataReceived(IWho who, IWhat what) {
        super.onDataReceived(who, what);
        Context context = getApplicationContext();
        ISettings iSettings = getISettings();
        handlePropChangedInter(context, iSettings, who, what);
    }

    @Keep
    @VaryThread
    @Synchronous
    private void handlePropChangedInter(Context context, ISettings iSettings, IWho who, IWhat what) {
        // Only messages from the service package are handled; others stop here after the base
        // handling.
        if (UtilsObjects.nonNull(who) && "isch_service_pkg".equals(who.who())) {
            ArgsGet<Object, Object> argsGet = WhatBase.asArgGet(what);
            if (UtilsObjects.nonNull(argsGet)) {
                // Changed property keys arrive as a string array under the service cache keys
                // entry; a null or empty array is ignored.
                String[] propsChanged = argsGet.get(String[].class, EcoinsAppConst.Key.SERVICE_CACHE_PROPS_KEYS);
                if (UtilsArrays.nonNullOrEmpty(propsChanged)) {
                    // Exceptions from the handlers, including subclass hooks, are logged and not
                    // rethrown to the caller.
                    try {
                        onServiceCachePropertiesChangedInter(context,iSettings,propsChanged);
                    } catch (Exception e) {
                        getLogger().error("{}:handlePropChanged() failed onServiceCachePropertiesChanged()" +
                                " call {}",TAG_TORAPP,e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Order: the cache-ready hook, then the location id refresh, then the subclass hook with the
     * full list.
     */
    @Keep
    @VaryThread
    @Synchronous
    private void onServiceCachePropertiesChangedInter(Context context, ISettings iSettings, String[] changed) {
        handleServiceCacheReadyProperty(context,iSettings,changed);
        handleLocationIdnServiceCachePropertiesChanged(context, iSettings, changed);
        onServiceCachePropertiesChanged(context,iSettings,changed);
    }

    /**
     * The cache-ready hook runs only when the availability key is among the changed keys.
     */
    @Keep
    @VaryThread
    @Synchronous
    private void handleServiceCacheReadyProperty(Context context, ISettings iSettings, String[] changedProperties) {
        if (ArraysManipulation.contains(changedProperties,EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_AVAILABLE)) {
            onServiceCacheReadyInter(context,iSettings);
        }
    }

    @Keep
    private void onServiceCacheReadyInter(Context context, ISettings iSettings) {
        onServiceCacheReady(context,iSettings);
    }

    @Keep
    protected void onServiceCacheReady(Context context, ISettings iSettings) {

    }

    /**
     * Rereads the location id only when its key is among the changed keys.
     */
    @Keep
    @VaryThread
    @Synchronous
    private void handleLocationIdnServiceCachePropertiesChanged(Context context, ISettings iSettings, String[] changedProperties) {
      if (ArraysManipulation.contains(changedProperties,EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_LOCATION_ID)) {
          readLocationIdFromCache(context, iSettings);
      }
    }

    /**
     * Reads the location id from the service cache and stores it through EcoinsPrefHelper in a
     * callback, so the value is saved after this method returns.
     */
    private void readLocationIdFromCache(final Context context, final ISettings iSettings) {
        PkgEcoins.readServiceCacheProperties(
                context,
                iSettings,
                new String[]{EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_LOCATION_ID},
                new IOnReturnVoid<Map<String, Serializable>>() {
                    @Keep
                    @Nullable
                    @Async
                    @NonMainThread
                    @Override
                    public Void on(Map<String, Serializable> what) {
                        // A missing value or one that is not an Integer falls back to -1, and -1
                        // is then stored as the id.
                        int newLocationId = UtilsInt.toInt(
                                UtilsMaps.getValueAs(
                                        what,
                                        EcoinsAppConst.Key.ECOINS_ISCH_SERVICE_CACHE_LOCATION_ID,
                                        Integer.class), -1);
                        getLogger().info("{}:handleLocationIdnServiceCachePropertiesChanged() storing " +
                                "new location id [{}] from service cache", TAG_TORAPP,newLocationId);
                        EcoinsPrefHelper.saveEcoinsSpaceServiceLocationId(context, iSettings, newLocationId);
                        return null;
                    }
                });
    }

    @Keep
    @VaryThread
    @Synchronous
    protected void onServiceCachePropertiesChanged(Context context, ISettings iSettings, String[] changedProperties) {
    }

    /**
     * The start service is enabled only when this context's package is the service package.
     */
    @Override
    protected boolean isAppStartServiceEnabled(Context context) {
        return PkgEcoins.isContextPackageIschPkg(context);
    }

    @Keep
    public final void onUnhandledItraEvent(IItraEvent event) {
        onUnhandledItraEventInter(event);
    }

    /**
     * The binder is created once and reused, and each event first gets the current settings.
     */
    @Keep
    protected final void onUnhandledItraEventInter(IItraEvent event) {
        ISettings iSettings = getISettings();
        // Not guarded by a lock, so two threads on their first events could each create a binder.
        if (_itraServiceBinder == null) {
            _itraServiceBinder = new ItraServiceBinder(null);
        }
        _itraServiceBinder.setSettings(iSettings);
        _itraServiceBinder.onItraEvent(event);
    }

    /**
     * Implemented by LocalEventsTrack; counts are keyed by network name and an event id.
     */
    @Keep
    protected interface ILocalEventsTrack {

        @Keep
        void inc(String net, int clkId);

        @Keep
        int get(String net, int clkId);

        @Keep
        @Nullable
        ClkStateLimit getLocalAdsClkState(String net, int clkId);
    }

    /**
     * Supplies the domain and host the project delegate built in attachClassesBaseDelegate
     * reports.
     */
    @Keep
    interface IEcoinsSettingsWrapper extends IEcoinsSettingsWrapperBase {
        @Keep
        String getClientServiceDomainName();

        @Keep
        String getClientServiceHostName();
    }

    /**
     * Supplies the service package name the project delegate reports.
     */
    @Keep
    interface IEcoinsSettingsWrapperBase {
        @Keep
        String getECoinsServicePkg();
    }

}
