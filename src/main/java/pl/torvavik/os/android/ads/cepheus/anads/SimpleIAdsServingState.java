/*
 * Builds a snapshot of ad serving state: an allow-serving value, an overall click state, a
 * timestamp, per-network and per-event click limits parsed from JSON, and a network map that holds
 * only an AdMob entry made from an account name. The constructor takes a two-slot array in the
 * layout returned by getClkStateCurrentPrev, where slot 0 is the current JSON state and slot 1 is
 * the previous state. parseToLimits turns each network/event entry into an anonymous IClkLimit
 * through newLimit, and takes a fallback limit from the previous state's limits. Each limit starts
 * its own timer when it is built, and it keeps a mutable flag so that a cleaning sync is granted
 * to only one canSync call.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.conversions.UtilsLong;
import pl.torvavik.base.common.utils.integers.UtilsIntegerFlags;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class SimpleIAdsServingState implements Modules.IAdsServingState {

    /**
     * Value passed as allow_serving and returned unchanged by getServingState.
     */
    private final int _ass;
    private final int _clkStateOverall;
    private final long _tstamp;
    /**
     * Null when the current state produces no limits, because parseToLimits returns null instead
     * of an empty array.
     */
    @Nullable
    private final Modules.IClkLimit[] _localClkState;
    /**
     * Raw, unparsed current-state object, used only to print the limits in toString.
     */
    private final Object _localClkStateStr;

    /**
     * Holds at most the ADMOB entry, and only when the constructor got a non-null account name.
     */
    private Map<String, IAdsNetwork> _supportedMapIAN;

    /**
     * Index positions inside the array built by getClkStateCurrentPrev and read by the
     * constructor.
     */
    private static final int OBJ_CLK_STATE_CURRENT = 0;
    private static final int OBJ_ASS_OR_CLK_STATE_PREVIOUS = 1;

    /**
     * JSON keys read from each per-event object in parseToLimits.
     */
    static String CLK_SYNC_TIME = "clk_sync_time";
    static String CLK_SYNC_TIMEOUT_SEC = "clk_sync_timeout_sec";
    static String CLK_SYNC_LIMIT = "clk_sync_limit";
    static String CLK_SYNC_COUNT = "clk_sync_count";
    static String CLK_SYNC_FLAG = "clk_sync_flag";

    /**
     * Flag values tested and toggled through UtilsIntegerFlags; UNAVAILABLE is the default when an
     * event object has no flag key.
     */
    static int CLK_SYNC_FLAG_UNAVAILABLE = -1;
    static int CLK_SYNC_FLAG_NONE = 0;
    static int CLK_SYNC_FLAG_APPLY = 1;
    static int CLK_SYNC_FLAG_APPLIED = 2;
    static int CLK_SYNC_FLAG_UNCHANGED = 4;

    /**
     * Reads the AdMob account name from the previous module and from the new state through
     * AnAdsDelegate, then lets UtilsObjects.equalsNonNulls decide.
     */
    public static boolean isApplicableIASS(Modules prevMoPubModule, Modules.IAdsServingState newIAdsServingState) {
        String admobMPUstrOld = AnAdsDelegate.getMpuAccountNameAdmobIANfrom(prevMoPubModule);
        String admobMPUstrNew = AnAdsDelegate.getMpuAccountNameAdmobIANfrom(newIAdsServingState);
        return UtilsObjects.equalsNonNulls(admobMPUstrOld, admobMPUstrNew);
    }

    /**
     * Gives null when the state is null or has no ADMOB network; otherwise gives the String stored
     * under the account key.
     */
    public static String getMpuAccountNameAdmobIAN(Modules.IAdsServingState newIAdsServingState) {
        IAdsNetwork iAdsNetwork_AdMob = getMpuAdmobIAN(newIAdsServingState);
        return iAdsNetwork_AdMob != null ? iAdsNetwork_AdMob.get(String.class, "mopub_unit_account_admob") : null;
    }

    private static IAdsNetwork getMpuAdmobIAN(Modules.IAdsServingState newIAdsServingState) {
        return newIAdsServingState != null ? newIAdsServingState.getByNetNameIAN(AdsInterfaces.NetworkNames.ADMOB) : null;
    }

    /**
     * localClkStates may be null or shorter than two slots, and each missing slot is read as null;
     * a null tstamp is stored as -1.
     */
    public SimpleIAdsServingState(String mpu_account_name_admob, int allow_serving, int clkState, Object[] localClkStates, Long tstamp) {
        super();
        this._supportedMapIAN = new HashMap<>();
        // getNewMpuAdmobIAN returns null for a null name, and the guard below keeps that null out
        // of the map.
        IAdsNetwork mpuAdmobIAN = getNewMpuAdmobIAN(mpu_account_name_admob);
        if (mpu_account_name_admob != null) {
            _supportedMapIAN.put(AdsInterfaces.NetworkNames.ADMOB, mpuAdmobIAN);
        }

        this._ass = allow_serving;
        this._clkStateOverall = clkState;

        // Example: a one-element array yields a current state and a null previous state, so
        // parseToLimits has no fallback limits.
        Object newLclkState = (localClkStates != null && localClkStates.length > OBJ_CLK_STATE_CURRENT) ? localClkStates[OBJ_CLK_STATE_CURRENT] : null;
        Object prvState = (localClkStates != null && localClkStates.length > OBJ_ASS_OR_CLK_STATE_PREVIOUS) ? localClkStates[OBJ_ASS_OR_CLK_STATE_PREVIOUS] : null;

        this._localClkState = parseToLimits(newLclkState, prvState);
        this._localClkStateStr = newLclkState;
        this._tstamp = tstamp != null ? tstamp : -1L;
    }

    /**
     * The captured netName and eventId fix the only network/event pair this limit answers for,
     * apart from queries made with the ANY network name.
     */
    @Keep
    private static Modules.IClkLimit newLimit(@AdsInterfaces.NetworkNames final String netName, @IItraEvent.EventId final int eventId,
                                              final long syncEventSec, final long syncTimeoutSec,
                                              final int allowCleanFlag, final int allowCleanCount, /*flag and count*/
                                              final int limitCount, final int prevLimitCount /*limit and previous limit*/) {

        return new Modules.IClkLimit() {

            // While this is false, a previous limit of -3 (none found) is replaced by
            // UNSUPPORTED_PREVIOUS_COUNT instead of being returned as it is.
            private static final boolean THROW_UNSUPPORTED_PREVIOUS = false;

            private static final int UNSUPPORTED_PREVIOUS_COUNT = 0;

            // Changed by canSync once a cleaning sync is granted; the count and timeout never
            // change after construction.
            private int _clean_flag = allowCleanFlag;
            private @ClkCountState
            int _clean_count = allowCleanCount;
            private long _syncTimeoutSec = syncTimeoutSec;

            private final StreamTimer _streamTimer = new StreamTimer();

            {
                // Seconds are converted to milliseconds before they go to the timer, and the
                // reference time is the event's sync time.
                this._streamTimer.setTimeout(_syncTimeoutSec * 1000);
                this._streamTimer.setReferenceTime(syncEventSec * 1000);
                this._streamTimer.start();
            }

            @Override
            public int getSyncLimit(@AdsInterfaces.NetworkNames String netName, int eventId) {
                checkSupported(netName, eventId);
                // A limit of -1 means unchanged, so the previous limit is used. Example:
                // limitCount -1 with prevLimitCount 5 gives 5, and with prevLimitCount -3 it gives
                // 0.
                boolean unchangedState = limitCount == -1;
                int previousLimitCountSafe = checkSupportedPrevious(netName, eventId, unchangedState);
                return unchangedState ? previousLimitCountSafe : limitCount;
            }

            @Override
            public @ClkCountState
            int getSyncCount(@AdsInterfaces.NetworkNames final String netName, @IItraEvent.EventId final int eventId, boolean wouldClean) throws UnsupportedOperationException {
                checkSupported(netName, eventId);
                // canSync may set the APPLIED flag when wouldClean is true, so this call can use
                // up the one-time grant.
                boolean doSync = canSync(netName, eventId, wouldClean);
                // -3 signals that no sync count is available because syncing is not allowed.
                return doSync ? _clean_count : -3;
            }

            @Override
            public boolean isDrained(Map<String, Map<Integer, Integer>> admobClkCallsCountPerEventId, @AdsInterfaces.NetworkNames final String netName, @IItraEvent.EventId final int eventId) {
                checkSupported(netName, eventId);
                // A missing network map or event entry counts as zero recorded calls.
                Map<Integer, Integer> admobMap = admobClkCallsCountPerEventId != null ? admobClkCallsCountPerEventId.get(netName) : null;
                Integer admobEventMap = admobMap != null ? admobMap.get(eventId) : null;
                int count = admobEventMap != null ? admobEventMap : 0;
                int limit = getSyncLimit(netName, eventId);
                // Example: count 3 with limit 2 is drained, count 2 with limit 2 is not, a limit
                // of 0 is always drained, and a limit of -2 is never drained by its count.
                return 0 == limit || (count > limit && limit != -2);
            }

            @Override
            public int getType() {
                return 1;
            }

            @Override
            public long when() {
                return syncEventSec;
            }

            @Override
            public long leftSeconds() {
                // Integer division truncates, so 1999 ms left reports 1 second.
                return this._streamTimer.getLeftSafe() / 1000;
            }

            @Override
            public boolean isTimeOut(@AdsInterfaces.NetworkNames final String netName, @IItraEvent.EventId final int eventId) throws UnsupportedOperationException {
                checkSupported(netName, eventId);
                return this._streamTimer.isTimeoutSafe(true);
            }

            @Override
            public boolean canSync(@AdsInterfaces.NetworkNames final String netName, @IItraEvent.EventId final int eventId, boolean wouldClean) throws UnsupportedOperationException {
                checkSupported(netName, eventId);
                // Both flags are read before any change, so the result is canApply &&
                // !alreadyApplied whatever wouldClean is.
                boolean canApply = UtilsIntegerFlags.isSet(CLK_SYNC_FLAG_APPLY, _clean_flag);
                boolean alreadyApplied = UtilsIntegerFlags.isSet(CLK_SYNC_FLAG_APPLIED, _clean_flag);

                // if flag applied is unset this means first call is allowed to be checked to true
                // but all later calls will be checked as false
                boolean applying = wouldClean && canApply && !alreadyApplied;
                // Example: a flag of APPLY alone with wouldClean true is toggled to APPLY|APPLIED
                // and returns true; every later call then sees APPLIED and returns false. With
                // wouldClean false the flag stays unchanged and the call keeps returning true.
                _clean_flag = applying ? UtilsIntegerFlags.toggleFlag(CLK_SYNC_FLAG_APPLIED, _clean_flag) : _clean_flag;

                return applying || (canApply && !alreadyApplied);
            }

            private int checkSupportedPrevious(String netName, int eventId, boolean unchangedState) {
                int previousSafeLimitCount = prevLimitCount;
                // Substitutes only when the current limit is unchanged (-1) and the previous
                // lookup found nothing (-3).
                if (unchangedState && (prevLimitCount == -3 ? !THROW_UNSUPPORTED_PREVIOUS : false)) {
                    previousSafeLimitCount = UNSUPPORTED_PREVIOUS_COUNT;
                }
                return previousSafeLimitCount;
            }

            private void checkSupported(@AdsInterfaces.NetworkNames final String netNameS, @IItraEvent.EventId final int eventIds) {
                // ANY as the queried name matches every pair; otherwise the captured name must be
                // non-null and equal, and the event ids must be equal.
                boolean match = (netName != null && netName.equals(netNameS) && eventId == eventIds)
                        || AdsInterfaces.NetworkNames.ANY.equals(netNameS);
                if (!match) {
                    // getIClkLimit catches this exception to skip over limits that belong to other
                    // pairs.
                    throw new UnsupportedOperationException("limit for pair [" + netNameS + "/" + eventIds + "] is not supported by SimpleIAdsServingState");
                }
            }
        };
    }

    /**
     * Produces the slot layout that the constructor reads through OBJ_CLK_STATE_CURRENT and
     * OBJ_ASS_OR_CLK_STATE_PREVIOUS.
     */
    public static Object[] getClkStateCurrentPrev(Object clkStateCurrentToParse, Object clkStatePrevious) {
        return new Object[]{clkStateCurrentToParse, clkStatePrevious};
    }

    @Override
    public String toString() {
        // Lines are joined with CRLF; a missing timestamp is formatted from -1.
        return "ASS[" + _ass + "]" + AsciiStrings.STRING_CRLF + "CLKO[" + _clkStateOverall + "]" + AsciiStrings.STRING_CRLF
                + UtilsTime.getYYYYmmDD_HHmmSS(this._tstamp) + AsciiStrings.STRING_CRLF +
                getOriginalClkLimitsToStr() + AsciiStrings.STRING_CRLF + getSupportedMapIANtoStr();
    }

    private String getSupportedMapIANtoStr() {
        return "IAN.MAP:" + AsciiStrings.STRING_CRLF + getSupportedMapIANtoStr(_supportedMapIAN);
    }

    private String getSupportedMapIANtoStr(Map<String, IAdsNetwork> _supportedMapIAN) {
        // eStr starts null when the map exists and is set to a marker text when the map is null or
        // has no entries.
        String eStr = _supportedMapIAN != null ? null : "unavailable IAN MAP";
        Set<Map.Entry<String, IAdsNetwork>> entries = _supportedMapIAN != null
                ? _supportedMapIAN.entrySet()
                : null;
        if (UtilsArrays.empty(entries)) {
            eStr = "empty IAN MAP";
        }

        // A null map leaves the iterator null, so the loop is skipped and the marker text is
        // returned.
        Iterator<Map.Entry<String, IAdsNetwork>> iterator = entries != null ? entries.iterator() : null;
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<String, IAdsNetwork> next = iterator.next();
            IAdsNetwork value = next != null ? next.getValue() : null;
            String vs = value != null ? value.toString() : "unavailable";
            String ks = next != null ? next.getKey() : "unavailable";
            eStr = AsciiStrings.STRING_CRLF + "[" + ks + "]:[" + vs + "]";
        }
        return eStr;
    }

    private String getOriginalClkLimitsToStr() {
        return "LCLK.ORG:" + AsciiStrings.STRING_CRLF + (this._localClkStateStr != null ?
                this._localClkStateStr.toString() : "unavailable");
    }

    @Override
    public int getServingState() {
        return this._ass;
    }

    @Override
    public int getClkState() {
        return this._clkStateOverall;
    }

    @Override
    public long getStateTimestamp() {
        return this._tstamp;
    }

    @Override
    public Modules.IClkLimit[] getLocalClkState() {
        return this._localClkState;
    }

    @Override
    public IAdsNetwork getByNetNameIAN(String netName) {
        // The map is created in the constructor, so this lookup returns null for any network other
        // than a stored ADMOB entry.
        return _supportedMapIAN.get(netName);
    }

    /**
     * Builds an ADMOB AdsNetwork whose only property is the account name, under the key later read
     * by getMpuAccountNameAdmobIAN.
     */
    private IAdsNetwork getNewMpuAdmobIAN(String mpu_account_name_admob) {
        IAdsNetwork iaNets = null;
        if (mpu_account_name_admob != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mopub_unit_account_admob", mpu_account_name_admob);
            iaNets = new AdsNetwork(AdsInterfaces.NetworkNames.ADMOB, map);
        }
        return iaNets;
    }

    /**
     * Expects JSON shaped as network name to event id to an object with the CLK_SYNC_* keys. The
     * previous state may be a whole IAdsServingState, whose limits are used, or a bare IClkLimit
     * array.
     */
    @Nullable
    public static Modules.IClkLimit[] parseToLimits(Object localClkState, Object assOrClkStatePrevious) {
        Modules.IAdsServingState previousClkState = as(assOrClkStatePrevious);
        Modules.IClkLimit[] previousClkArr = null;
        if (previousClkState != null) {
            previousClkArr = previousClkState.getLocalClkState();
        } else {
            previousClkArr = asClk(assOrClkStatePrevious, Modules.IClkLimit[].class);
        }

        JSONObject jsonObject = ConversionsJson.toJsonObject(localClkState);

        Map<String, JSONObject> stringMap = ConversionsJson.toTypeMap(jsonObject, JSONObject.class);
        Set<Map.Entry<String, JSONObject>> entriesNets = stringMap != null ? stringMap.entrySet() : null;

        Iterator<Map.Entry<String, JSONObject>> entryIterator = entriesNets != null ? entriesNets.iterator() : null;

        List<Modules.IClkLimit> iLimits = null;
        // Null iterators at either level end the loops, so a null or non-object state yields no
        // limits and the method returns null.
        while (entryIterator != null && entryIterator.hasNext()) {
            Map.Entry<String, JSONObject> next = entryIterator.next();
            JSONObject value = next != null ? next.getValue() : null;
            String netName = next != null ? next.getKey() : null;

            Map<String, JSONObject> stringMapSub = ConversionsJson.toTypeMap(value, JSONObject.class);

            Set<Map.Entry<String, JSONObject>> entriesNetsSub = stringMapSub != null ? stringMapSub.entrySet() : null;
            Iterator<Map.Entry<String, JSONObject>> entryIteratorSub = entriesNetsSub != null ? entriesNetsSub.iterator() : null;
            while (entryIteratorSub != null && entryIteratorSub.hasNext()) {
                Map.Entry<String, JSONObject> nextSub = entryIteratorSub.next();
                String eventIdString = nextSub != null ? nextSub.getKey() : null;

                Object valueOfEventMap = nextSub != null ? nextSub.getValue() : null;
                Map<String, Object> limitTimePair = ConversionsJson.toTypeMap(ConversionsJson.toJsonObject(valueOfEventMap), Object.class);

                Object clk_limit_obj = limitTimePair.get(CLK_SYNC_LIMIT);
                Object clk_time_obj = limitTimePair.get(CLK_SYNC_TIME);
                Object clk_timeout_sec_obj = limitTimePair.get(CLK_SYNC_TIMEOUT_SEC);
                Object clk_flag_obj = limitTimePair.get(CLK_SYNC_FLAG);
                Object clk_count_obj = limitTimePair.get(CLK_SYNC_COUNT);

                // Defaults for missing keys: limit 0, event time -1, timeout 120 seconds, event id
                // 0, flag UNAVAILABLE and count -3.
                int clk_limit = UtilsInt.toInt(clk_limit_obj, 0);
                long clk_event_time = UtilsLong.toLong(clk_time_obj, -1);
                long clk_event_expire_time_client_rel = UtilsLong.toLong(clk_timeout_sec_obj, 120);
                int clk_event_id = UtilsInt.string2Int(eventIdString, 0);
                int clk_flag = UtilsInt.toInt(clk_flag_obj, CLK_SYNC_FLAG_UNAVAILABLE);
                int clk_count = UtilsInt.toInt(clk_count_obj, -3);
                // Looked up for each pair, so every event can fall back to its own earlier limit;
                // it is -3 when no previous limit matches.
                int previousLimitCount = getIClkLimit(previousClkArr, netName, clk_event_id);

                Modules.IClkLimit fromIface = newLimit(netName, clk_event_id, clk_event_time, clk_event_expire_time_client_rel,
                        clk_flag, clk_count,
                        clk_limit, previousLimitCount);
                if (iLimits == null) {
                    iLimits = new ArrayList<>();
                }
                iLimits.add(fromIface);
            }
        }
        // Returns null instead of an empty array, which callers of getLocalClkState must handle.
        return iLimits != null && !iLimits.isEmpty() ? iLimits.toArray(new Modules.IClkLimit[0]) : null;
    }

    @Keep
    private static <T extends Modules.IClkLimit> T[] asClk(Object assOrClkStatePrevious, Class<T[]> forClass) {
        // Returns the same array object, typed as the requested class, when its runtime class
        // fits; otherwise null.
        return assOrClkStatePrevious != null && forClass != null && forClass.isAssignableFrom(assOrClkStatePrevious.getClass()) ? (T[]) assOrClkStatePrevious : null;
    }

    @Keep
    @Modules.IClkLimit.ClkLimitState
    private static int getIClkLimit(Modules.IClkLimit[] clkArr, String netName, int eventId) {
        // -3 means no answer. The loop skips limits that reject the pair and stops at the first
        // other value. Example: asking an array that holds only (ADMOB, 5) for (ADMOB, 7) makes
        // that limit throw, so the result stays -3.
        int clkLimit = -3;
        if (clkArr != null) {
            for (Modules.IClkLimit prs : clkArr) {
                try {
                    clkLimit = prs != null ? prs.getSyncLimit(netName, eventId) : -3;
                } catch (UnsupportedOperationException uoe) {
                    continue;
                }
                if (clkLimit != -3) {
                    break;
                }
            }
        }
        return clkLimit;
    }

    @Keep
    protected static Modules.IAdsServingState as(Object clkState) {
        return as(clkState, Modules.IAdsServingState.class);
    }

    @Keep
    protected static <T extends Modules.IAdsServingState> T as(Object clkState, Class<T> forClass) {
        // A null object or null class gives null instead of an exception.
        return clkState != null && forClass != null && forClass.isAssignableFrom(clkState.getClass()) ? (T) clkState : null;
    }
}
