package pl.torvavik.os.android.ads.cepheus.anads;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.conversions.UtilsInt;
import pl.torvavik.base.common.utils.conversions.UtilsLong;
import pl.torvavik.base.common.utils.json.ConversionsJson;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.google.itra.events.IItraEvent;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;

/**
 * One named set of ad values (unit ids, account names, Firebase data) kept as strings, plus the
 * ad networks a server reply describes and the ads serving state the server last gave for them.
 * The MoPub module is built from the "get_units" reply and its serving state from the
 * "get_state" reply.
 */
@Keep
public class Modules {
    private static final String MODULES_TAG = "ADS.MODULES";

    /**
     * Keys of the "get_state" reply's result object; the request posts the same names.
     */
    static final String KEY_ACCOUNT_ADMOB = "mopub_unit_account_admob";
    static final String KEY_ALLOW_SERVING = "allow_serving";
    static final String KEY_CLK_STATE = "clk_state";
    static final String KEY_LOCAL_CLK = "mpu_lclk";
    static final String KEY_TSTAMP = "tstamp_server_event";

    /**
     * Overall click state of a network/event pair: 0 unknown, 20 clicks allowed, 30 drained.
     */
    @Keep
    public @interface ClkStates {
        int UNKNOWN = 0;
        int ENABLED = 20;
        int DISABLED = 30;
    }

    /**
     * Kind of a click limit: 1 parsed from the server state, 2 managed locally, 4 a restored
     * disabled limit, 5 managed mixed.
     */
    @Keep
    public @interface ClkLimitType {
        int UNKNOWN = 0;
        int PARSED = 1;
        int MANAGED = 2;
        int RESTORED = 4;
        int MANAGED_MIXED = 5;
    }

    /**
     * Server ads serving state: serving flag, overall click state, timestamp, the local click
     * limits and the networks it names.
     */
    @Keep
    public interface IAdsServingState {
        int getServingState();

        @ClkStates
        int getClkState();

        long getStateTimestamp();

        IClkLimit[] getLocalClkState();

        IAdsNetwork getByNetNameIAN(@AdsInterfaces.NetworkNames String netName);
    }

    /**
     * A click limit for network/event pairs. Methods that take a pair throw
     * UnsupportedOperationException when the limit does not cover it.
     */
    @Keep
    public interface IClkLimit {
        /**
         * Sync count: -3 when no sync is allowed, otherwise the count to apply.
         */
        @interface ClkCountState {
            int NO_SYNC = -3;
        }

        /**
         * Limit: -3 unsupported (none found), -2 unlimited, -1 unchanged, otherwise the number of
         * clicks allowed.
         */
        @interface ClkLimitState {
            int UNSUPPORTED = -3;
            int UNLIMITED = -2;
            int UNCHANGED = -1;
            int NONE = 0;
        }

        @ClkLimitState
        int getSyncLimit(@AdsInterfaces.NetworkNames String netName, @IItraEvent.EventId int eventId);

        @ClkCountState
        int getSyncCount(@AdsInterfaces.NetworkNames String netName, @IItraEvent.EventId int eventId, boolean wouldClean) throws UnsupportedOperationException;

        boolean isDrained(Map<String, Map<Integer, Integer>> clkCallsCountPerEventId, @AdsInterfaces.NetworkNames String netName, @IItraEvent.EventId int eventId) throws UnsupportedOperationException;

        @ClkLimitType
        int getType();

        long when();

        long leftSeconds();

        boolean isTimeOut(@AdsInterfaces.NetworkNames String netName, @IItraEvent.EventId int eventId) throws UnsupportedOperationException;

        boolean canSync(@AdsInterfaces.NetworkNames String netName, @IItraEvent.EventId int eventId, boolean wouldClean) throws UnsupportedOperationException;
    }

    private final Map<String, String> _values = new HashMap<>();
    private final Map<String, IAdsNetwork> _networks = new HashMap<>();
    private final long _createdAt = System.currentTimeMillis();
    private IAdsServingState _iass;

    public Modules() {
    }

    public void put(String key, String value) {
        _values.put(key, value);
    }

    public String get(String key) {
        return _values.get(key);
    }

    public boolean contains(String key) {
        return _values.containsKey(key);
    }

    /**
     * Creation time in milliseconds.
     */
    public long getCreatedAt() {
        return _createdAt;
    }

    public void putNetwork(IAdsNetwork network) {
        if (network != null) {
            _networks.put(network.getName(), network);
        }
    }

    public IAdsNetwork getNetwork(@AdsInterfaces.NetworkNames String netName) {
        return netName != null ? _networks.get(netName) : null;
    }

    public boolean isSupported(@AdsInterfaces.NetworkNames String netName) {
        IAdsNetwork network = getNetwork(netName);
        return network != null && network.isSupported();
    }

    public boolean isEnabled(@AdsInterfaces.NetworkNames String netName) {
        IAdsNetwork network = getNetwork(netName);
        return network != null && network.isEnabled();
    }

    /**
     * Stores the state, null included. Returns whether the stored state changed.
     */
    public boolean setIASS(IAdsServingState iass) {
        boolean changed = _iass != iass;
        _iass = iass;
        return changed;
    }

    public IAdsServingState getIASS() {
        return _iass;
    }

    /**
     * A property of the module's AdMob network; null when the module, the network or a value of
     * that class is missing.
     */
    public static <P> P getMpuPropertyAdmobIAN(Modules modules, String propName, Class<P> propertyClass) {
        IAdsNetwork admob = modules != null ? modules.getNetwork(AdsInterfaces.NetworkNames.ADMOB) : null;
        return admob != null ? admob.get(propertyClass, propName) : null;
    }

    /**
     * Builds a module from a "get_units" reply: in the "result" object each object value is a
     * network (its name the key, its members the properties) and every other value is stored as
     * a string. The previous module's serving state is carried over when it names the same AdMob
     * account. Returns null, never throwing, when the reply has no result object.
     */
    public static Modules parseMpuNullNotThrow(IHttpRawResponse response, Modules previous) {
        Modules modules = null;
        try {
            JSONObject result = getResultObject(response);
            if (result != null) {
                modules = new Modules();
                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = result.opt(key);
                    if (value instanceof JSONObject) {
                        modules.putNetwork(new AdsNetwork(key, ConversionsJson.toTypeMap((JSONObject) value, Object.class)));
                    } else if (value != null && value != JSONObject.NULL) {
                        modules.put(key, String.valueOf(value));
                    }
                }
                IAdsServingState previousIASS = previous != null ? previous.getIASS() : null;
                if (previousIASS != null && SimpleIAdsServingState.isApplicableIASS(modules, previousIASS)) {
                    modules.setIASS(previousIASS);
                }
            }
        } catch (Exception e) {
            BaseLogger.get().logTagArg0(true, "{}:parseMpuNullNotThrow() failed [{}]", new Object[]{MODULES_TAG, e});
            modules = null;
        }
        return modules;
    }

    /**
     * Builds a serving state from a "get_state" reply's result object (keys
     * mopub_unit_account_admob, allow_serving, clk_state, mpu_lclk and tstamp_server_event). The
     * previous state supplies the limits a new limit of -1 keeps. Returns null, never throwing,
     * when the reply has no result object.
     */
    public static IAdsServingState parseNoThrowToIASS(IHttpRawResponse response, IAdsServingState previous) {
        IAdsServingState iass = null;
        try {
            JSONObject result = getResultObject(response);
            if (result != null) {
                String account = result.optString(KEY_ACCOUNT_ADMOB, null);
                int allowServing = UtilsInt.toInt(result.opt(KEY_ALLOW_SERVING), 0);
                int clkState = UtilsInt.toInt(result.opt(KEY_CLK_STATE), ClkStates.UNKNOWN);
                Object localClk = result.opt(KEY_LOCAL_CLK);
                Long tstamp = result.has(KEY_TSTAMP) ? UtilsLong.toLong(result.opt(KEY_TSTAMP), -1) : null;
                iass = new SimpleIAdsServingState(account, allowServing, clkState,
                        SimpleIAdsServingState.getClkStateCurrentPrev(localClk, previous), tstamp);
            }
        } catch (Exception e) {
            BaseLogger.get().logTagArg0(true, "{}:parseNoThrowToIASS() failed [{}]", new Object[]{MODULES_TAG, e});
            iass = null;
        }
        return iass;
    }

    private static JSONObject getResultObject(IHttpRawResponse response) {
        return response != null && response.isStatus200() ? RequestResponseParser.getResultAs(response, JSONObject.class) : null;
    }

    @Override
    public String toString() {
        return "MODULES[" + _createdAt + "]" + _values.keySet() + _networks.values();
    }
}
