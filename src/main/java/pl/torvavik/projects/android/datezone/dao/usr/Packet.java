/*
 * Models a premium packet identified by an integer code, valid from a creation time for a number
 * of days. Static helpers map codes to display names and prices, taking Android resources when a
 * Context is given and hard-coded fallbacks otherwise. They also parse a packed definition string
 * into Packet instances and load price and exchange-rate tables from Firebase Remote Config into
 * the static maps of the nested Price and Exchange classes. setPrices rereads only the ids already
 * held in the price map. getAvailablePacketsForExchange stays empty until setExchangeRatesPrices
 * has stored a non-empty result.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.os.android.firebase.firebaseconf.FirebaseConfParams;
import pl.torvavik.os.managers.sessions.IPacket;

/**
 * Packet class holds user aquaired premium with SMS-OTP Code.
 * All premium life time is managed by {@link Packet#_valid_period_in_days} property.
 * Each class instance holds information about packet id (basic premium type: here {@link Packet#_packed_id})<br>
 * Packet can be validated or non validated. Default state is non validated.
 * To set {@link IPacket#isValidated()} use {@link IPacket#validated(boolean)}.
 */
@SuppressWarnings("unused")
public class Packet implements Serializable, IPacket {
    /**
     * Code 100 (Standard) for 365 days. Its creation time is the class-load moment converted to
     * Unix time here and back to millis by the constructor, so its validity window starts when the
     * class is first loaded.
     */
    public static Packet P_STANDART = new Packet(100,
            365,
            "StandardNonOTP", 1, "Default packet was Activated",
            UtilsTime.millisToUnix(System.currentTimeMillis()));
    /**
     * Both separators are regex-escaped because String.split takes a regex; "|" separates packet
     * definitions and "^" separates id from duration inside one definition.
     */
    private static final String CDH_PACKETS_DEF_SPLIT = "\\|";
    private static final String CDH_PACKET_DEF_SPLIT = "\\^";
    private static final int CDH_PACKET_DEF_SPLIT_ID = 0;
    private static final int CDH_PACKET_DEF_SPLIT_DURATION = 1;
    private static final String CDH_PACKET_MESSAGE = "PromoPacket";
    /**
     * 86,400,000 ms. Because this is a long, daysToMillis multiplies in long arithmetic: 365 days
     * gives 31,536,000,000, which would not fit in an int.
     */
    private static final long MILIS_PER_DAY = 1000L * 60L * 60L * 24L;
    private static Map<Integer, Float> avaliablePacketsForExchange;
    /**
     * whether packet was validated
     */
    private transient boolean _validated = false;
    /**
     * packet id
     */
    private final int _packed_id;

    /**
     * Added to the creation time by getValidThrough; the five-argument constructor sets 31.
     */
    private final int _valid_period_in_days;
    /**
     * sms-otp code set
     */
    private String _sms_otp_set;

    /**
     * response code for this packet
     */
    private int _response_code;

    /**
     * human displayable message from response
     */
    private String _message;
    /**
     * creation date in millis
     */
    private long _dateInMilis;

    /**
     * application static method
     *
     * @param packetId packet code
     * @return string name of packet local aware if possible
     */
    public static String toString(@PacketCode int packetId) {
        // With no Context, every case falls back to its hard-coded English literal.
        return toString(packetId, null);
    }

    /**
     * application static method
     *
     * @param packetId packet code
     * @return string name of packet local aware if possible
     */
    @NonNull
    public static String toString(@PacketCode int packetId, Context context) {
        String res = null;

        Resources resources = context != null ? context.getResources() : null;

        boolean resAvaliable = resources != null;

        // Unknown codes return a diagnostic sentence instead of null, which keeps the @NonNull
        // contract.
        switch (packetId) {

            case 200:
                res = (resAvaliable) ? resources.getString(R.string.p_accounting) : "Accounting";
                break;
            case 330:
                res = (resAvaliable) ? resources.getString(R.string.p_advert) : "Advertisement";
                break;
            case 311:
                res = (resAvaliable) ? resources.getString(R.string.p_emoji) : "Emoji";
                break;
            case 620:
                res = (resAvaliable) ? resources.getString(R.string.p_single_registration) : "Single Registration";
                break;
            case 310:
                res = (resAvaliable) ? resources.getString(R.string.p_mail) : "Mail";
                break;
            case 610:
                res = (resAvaliable) ? resources.getString(R.string.p_activate_browser) : "Activate browser";
                break;
            case 101:
                res = (resAvaliable) ? resources.getString(R.string.p_pwr) : "Bundle PWR";
                break;
            case 500:
                res = (resAvaliable) ? resources.getString(R.string.p_promo) : "Promo";
                break;
            case 100:
                res = (resAvaliable) ? resources.getString(R.string.p_standard) : "Standard";
                break;
            case 340:
                res = (resAvaliable) ? resources.getString(R.string.p_save_content) : "Save content";
                break;
            case 320:
                res = (resAvaliable) ? resources.getString(R.string.p_save_search) : "Save search";
                break;
            case 0:
                res = (resAvaliable) ? resources.getString(R.string.p_none) : "None";
                break;
            case 99:
                res = (resAvaliable) ? resources.getString(R.string.p_test) : "Test";
                break;
            case 22:
                res = (resAvaliable) ? resources.getString(R.string.p_pro_lic) : "Pro Lic";
                break;
            case 102:
                res = (resAvaliable) ? resources.getString(R.string.p_pro) : "Pro";
                break;
            case 23:
                res = (resAvaliable) ? resources.getString(R.string.p_beta_lic) : "Beta Lic";
                break;
            case 103:
                res = (resAvaliable) ? resources.getString(R.string.p_beta) : "Beta";
                break;
            default:
                res = "Unknown Packet.Id " + String.valueOf(packetId) + " was passed toString in Packet!";
                break;
        }
        return res;
    }

    /**
     * toFromRes selects the resource-then-map path; otherwise only the Price map is read.
     */
    protected static float getPriceFloat(Context context, int packetId, boolean toFromRes) {
        return toFromRes ? toFloatFromResOrMap(packetId, context, true) : Price.getPriceFloat(packetId);
    }

    /**
     * get Packet price in float
     *
     * @param packetId packet code
     * @return -1 when disabled or exception's
     */
    public static float getPriceFloatFromMap(int packetId) {
        return getPriceFloat(null, packetId, false);
    }

    /**
     * get Packet price in float
     *
     * @param packetId packet code
     * @return -1 when disabled or exception's
     */
    public static float getPriceFloatFromResThenMap(Context context, int packetId) {
        return getPriceFloat(context, packetId, true);
    }

    /**
     * returns float from res or default map
     *
     * @param packetId         packet code
     * @param context          context
     * @param fromDefMapOfFail switch decides if should search default map on failure
     * @return price
     */
    public static float toFloatFromResOrMap(int packetId, Context context, boolean fromDefMapOfFail) {
        float f;
        try {
            // toPrice returns a diagnostic sentence for ids it lacks (such as 23 and 103), which
            // parseFloat rejects, sending control to the catch. For example, 103 yields the Price
            // map value, -1 by default, when fromDefMapOfFail is true.
            String p = toPrice(packetId, context);
            f = Float.parseFloat(p);
        } catch (Exception ignore) {
            // Note that a parsed fallback string never reaches this branch: with a null Context,
            // id 100 parses "-1" and returns -1 even though the Price map holds 0.
            if (fromDefMapOfFail) {
                f = Price.getPriceFloat(packetId);
            } else {
                f = Price.DISABLED;
            }
        }
        return f;
    }

    /**
     * returns the price string from resources if available, else a default value ("-1" when disabled)
     *
     * @param packetId packet id
     * @param context  context to get value resolved from resources
     * @return string as price
     */
    @NonNull
    protected static String toPrice(@PacketCode int packetId, Context context) {
        // Without resources, code 0 falls back to "0" and every other listed code to "-1". Codes
        // 22 and 102 share the Pro resource.
        String price = null;
        Resources resources = (context != null) ? context.getResources() : null;

        boolean resAvaliable = resources != null;

        switch (packetId) {
            case 0:
                price = (resAvaliable) ? resources.getString(R.string.p_none_p) : "0";
                break;
            case 620:
                price = (resAvaliable) ? resources.getString(R.string.p_single_registration_p) : "-1";
                break;
            case 310:
                price = (resAvaliable) ? resources.getString(R.string.p_mail_p) : "-1";
                break;
            case 311:
                price = (resAvaliable) ? resources.getString(R.string.p_emoji_p) : "-1";
                break;
            case 320:
                price = (resAvaliable) ? resources.getString(R.string.p_save_search_p) : "-1";
                break;
            case 330:
                price = (resAvaliable) ? resources.getString(R.string.p_advert_p) : "-1";
                break;
            case 340:
                price = (resAvaliable) ? resources.getString(R.string.p_save_content_p) : "-1";
                break;
            case 500:
                price = (resAvaliable) ? resources.getString(R.string.p_promo_p) : "-1";
                break;
            case 610:
                price = (resAvaliable) ? resources.getString(R.string.p_activate_browser_p) : "-1";
                break;
            case 100:
                price = (resAvaliable) ? resources.getString(R.string.p_standard_p) : "-1";
                break;
            case 200:
                price = (resAvaliable) ? resources.getString(R.string.p_accounting_p) : "-1";
                break;
            case 101:
                price = (resAvaliable) ? resources.getString(R.string.p_pwr_p) : "-1";
                break;
            case 22:
            case 102:
                price = (resAvaliable) ? resources.getString(R.string.p_pro_p) : "-1";
                break;
            case 99:
                price = (resAvaliable) ? resources.getString(R.string.p_test_p) : "-1";
                break;
            default:
                price = "Unknown Packet.Id " + String.valueOf(packetId) + " was passed toPrice(...) in Packet!";
                break;
        }
        return price;
    }

    /**
     * packet codes as strings
     *
     * @return packet codes string array
     */
    public static CharSequence[] getValues() {
        // The order must match getEntries index for index, so lists built from both pair each code
        // with its name; codes 22 and 23 are not offered.
        CharSequence[] packetCodes = {String.valueOf(0),
                String.valueOf(200),
                String.valueOf(310),
                String.valueOf(320),
                String.valueOf(311),
                String.valueOf(330),
                String.valueOf(340),
                String.valueOf(610),
                String.valueOf(620),
                String.valueOf(101),
                String.valueOf(102),
                String.valueOf(103),
                String.valueOf(500), String.valueOf(99)};
        return packetCodes;

    }

    /**
     * packet names in the same order as {@link #getValues()}
     *
     * @return packet names array
     */
    public static CharSequence[] getEntries() {
        // Each name comes from toString without a Context, so these are always the English
        // fallbacks.
        CharSequence[] packetNames = {toString(0),
                toString(200),
                toString(310),
                toString(320),
                toString(311),
                toString(330),
                toString(340),
                toString(610),
                toString(620),
                toString(101),
                toString(102),
                toString(103),
                toString(500), toString(99)};
        return packetNames;
    }

    /**
     * Parses definitions such as "100^365|310^31" into a map with keys 100 and 310, each Packet
     * carrying the given OTP, response code, the "PromoPacket" message and the date, taken as Unix
     * time. An anonymous HashMap subclass fills itself in putDef and returns itself. Because the
     * try encloses the whole loop, the first malformed definition stops parsing and keeps the
     * entries already added. A repeated id overwrites the earlier one.
     */
    public static Map<? extends Integer, ? extends Packet> createCollectionUnchecked(final String OTP,
                                                                                     final int response_code,
                                                                                     final String collextionDataHashed,
                                                                                     final long date) {
        final String[] packetsDefs = collextionDataHashed.split(CDH_PACKETS_DEF_SPLIT);
        return new HashMap<Integer, Packet>(packetsDefs.length) {
            private HashMap<Integer, Packet> putDef() {
                try {
                    for (String p_def : packetsDefs) {
                        String[] pdef = p_def.split(CDH_PACKET_DEF_SPLIT);
                        int packetId = Integer.parseInt(pdef[CDH_PACKET_DEF_SPLIT_ID]);
                        int durationDays = Integer.parseInt(pdef[CDH_PACKET_DEF_SPLIT_DURATION]);

                        put(packetId, new Packet(packetId, durationDays, OTP, response_code, CDH_PACKET_MESSAGE, date));
                    }
                } catch (Exception ignore) {

                }
                return this;
            }
        }.putDef();
    }

    /**
     * Subtracts the second value directly with no unit scaling: 10000 and 30 give 9970.
     */
    public static long computeBackward(long dateCurrentMillis, long validResponseSec) {
        return dateCurrentMillis - validResponseSec;
    }

    public static long computeBackward(long dateCurrentMillis, String validResponseSecString) {
        // Stays -1 when the string is not a valid long.
        long validResponseSec = -1;
        try {
            long tmpSeconds = Long.parseLong(validResponseSecString);
            validResponseSec = Packet.computeBackward(dateCurrentMillis, tmpSeconds);
        } catch (NumberFormatException ignore) {
        }
        return validResponseSec;
    }

    public static int toId(String packetCodeString) {
        // Any parse failure, null included, yields 0, which toString names "None".
        int packetCode = 0;
        try {
            packetCode = Integer.parseInt(packetCodeString);
        } catch (Exception e) {
        }
        return packetCode;
    }

    /**
     * Standard maps to 2 codes, Pro and Pro Lic to 7, Beta and Beta Lic to 6 (the Pro set without
     * 330). Other codes get an empty array.
     */
    public static int[] getAllApplicable(@PacketCode int packetId) {
        switch (packetId) {
            case 100:
                return getAllApplicableStandard();
            case 102:
            case 22:
                return getAllApplicablePro();
            case 103:
            case 23:
                return getAllApplicableBeta();
        }
        return new int[0];
    }

    public static int[] getAllApplicablePro() {
        // Each call builds a new array, so callers may modify the result freely.
        return new int[]{200, 310, 320, 311, 330, 340, 610};
    }

    public static int[] getAllApplicableBeta() {
        return new int[]{200, 310, 320, 311, 340, 610};
    }

    public static int[] getAllApplicableStandard() {
        return new int[]{340, 610};
    }

    /**
     * sets prices basing in fire base configuration
     *
     * @param firebaseRemoteConfig remote config to read prices from
     */
    public static void setPrices(final FirebaseRemoteConfig firebaseRemoteConfig) {
        // The ids to read are the keys of the current price map; id 310, for example, is looked up
        // under "packet_310_price".
        Map<Integer, Float> pricesMapFirebase = getMapFloat(firebaseRemoteConfig,
                Price.PACKET_PRICE_MAP, "packet_", "_price");

        // The stored prices are replaced only when at least one key was read. Since the
        // replacement keeps the same keys, later calls reread the same ids.
        if (pricesMapFirebase != null && pricesMapFirebase.size() > 0) {
            Price.setPricesFloat(pricesMapFirebase);
        }

    }

    public static void setExchangeRatesPrices(final FirebaseRemoteConfig firebaseRemoteConfig) {
        // The ids come from the "packet_enabled_4exchange" list rather than from the stored
        // exchange map, so the remote config decides which packets are exchangeable.
        final Map<Integer, Float> mapWithKeysForExchange = getExchangeMap(firebaseRemoteConfig);
        Map<Integer, Float> pricesMapFirebase = getMapFloat(firebaseRemoteConfig,
                mapWithKeysForExchange, "packet_", "_exchange_rate");

        // An empty id list leaves the previous exchange rates in place.
        if (pricesMapFirebase != null && pricesMapFirebase.size() > 0) {
            Exchange.setExchangeRatesFloat(pricesMapFirebase);
        }
    }

    private static Map<Integer, Float> getExchangeMap(FirebaseRemoteConfig firebaseRemoteConfig) {
        Map<Integer, Float> mapWithKeysForExchange = new HashMap<Integer, Float>();
        // Only the keys of the returned map matter; every value is a DISABLED placeholder that
        // getMapFloat ignores.
        String packetIds = firebaseRemoteConfig.getString("packet_enabled_4exchange");
        if (packetIds != null) {
            String[] split = packetIds.split(FirebaseConfParams.CONFIG_PACKET_ENABLED_4EXCHANGE_SEPARATOR);
            if (split != null) {
                for (String stringPacketId : split) {
                    try {
                        int pId = Integer.parseInt(stringPacketId);
                        mapWithKeysForExchange.put(pId, Exchange.DISABLED);
                    } catch (NumberFormatException e) {
                        // Non-numeric items in the list are skipped, and the remaining ids are
                        // kept.
                        continue;
                    }
                }
            }
        }
        return mapWithKeysForExchange;
    }

    /**
     * The values of mapOfFloats are ignored. Each key is looked up as preName + key + postName,
     * and a value that cannot be parsed is stored as DISABLED (-1) rather than dropped, so the
     * result keeps every input key.
     */
    public static Map<Integer, Float> getMapFloat(FirebaseRemoteConfig firebaseRemoteConfig, Map<Integer, Float> mapOfFloats, String preName, String postName) {
        Iterator<Map.Entry<Integer, Float>> iterator = null;
        Set<Map.Entry<Integer, Float>> entries = null;
        Map<Integer, Float> pricesMapFirebase = new HashMap<>();
        // A null input map gives an empty result, which the setters treat as nothing to store.
        entries = mapOfFloats != null ? mapOfFloats.entrySet() : null;
        iterator = entries != null ? entries.iterator() : null;
        if (iterator != null) {
            while (iterator.hasNext()) {
                Map.Entry<Integer, Float> next = iterator.next();
                Integer key = next.getKey();
                String pFirebase = firebaseRemoteConfig.getString(preName + key + postName);

                try {
                    Float value = Float.valueOf(pFirebase);
                    pricesMapFirebase.put(key, value);
                } catch (NumberFormatException ex) {
                    pricesMapFirebase.put(key, Exchange.DISABLED);
                }
            }
        }
        return pricesMapFirebase;
    }

    public static Map<Integer, Float> getAvailablePacketsForExchange() {
        // Returns a copy, so callers cannot change the stored rates.
        return Exchange.getMapCopy();
    }

    public long getValidFrom() {
        return this._dateInMilis;
    }

    public long getValidThrough() {
        // For example, 31 days adds 2,678,400,000 ms to the creation time.
        return this._dateInMilis + daysToMillis(this._valid_period_in_days);
    }

    @SuppressWarnings("WeakerAccess")
    public Packet(int packed_id, String sms_otp_set, int response_code,
                  String message, long dateInUnixTime) {
        // Uses the default validity period of 31 days.
        this(packed_id, 31, sms_otp_set, response_code, message, dateInUnixTime);
    }

    @SuppressWarnings("WeakerAccess")
    public Packet(int packed_id, int valid_period_in_days, String sms_otp_set,
                  int response_code, String message, long dateInUnixTime) {
        this._valid_period_in_days = valid_period_in_days;
        this._packed_id = packed_id;
        this._sms_otp_set = sms_otp_set;
        this._response_code = response_code;
        this._message = message;
        // unix time converted to millis
        this._dateInMilis = UtilsTime.unixToMillis(dateInUnixTime);
    }

    /**
     * method returns response code of packet
     *
     * @return response code
     */
    public int getResponseCode() {
        return this._response_code;
    }

    /**
     * method returns packet SMS-OTP code
     *
     * @return otp code
     */
    @SuppressWarnings("WeakerAccess")
    public String getOtp() {
        return this._sms_otp_set;
    }

    /**
     * method returns if packet is locally valid
     * just check passed date time of premium and
     * returns if not expired
     *
     * @return is packet valid
     */
    @Override
    public boolean isValid() {
        // Compared against the device clock; the packet stays valid strictly before
        // getValidThrough.
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        return (getValidThrough() - now) > 0;
    }

    /**
     * method converts number of days to millis
     *
     * @param days count of days to calculate in millis
     * @return time in millis cast from Days in ms
     */
    private long daysToMillis(long days) {
        return days * MILIS_PER_DAY;
    }

    @Override
    public int getId() {
        return this._packed_id;
    }

    /**
     * method indicates if IPacket bean was before validated
     * DEFAULT state of {@link IPacket#isValidated()} is false
     *
     * @return false : packet was not validated, use {@link IPacket#validated(boolean)}
     */
    @Override
    public boolean isValidated() {
        return this._validated;
    }

    /**
     * method sets validated state of {@link IPacket}
     *
     * @param wasValidated boolean value
     */
    @Override
    public void validated(boolean wasValidated) {
        this._validated = wasValidated;
    }


    /**
     * @return string name of packet
     */
    @Override
    public String toString() {
        // No Context is passed, so the English fallback name is returned.
        return toString(getId());
    }


    /**
     * @return string name of packet local aware if possible
     */
    public String toString(Context context) {
        return toString(getId(), context);
    }

    public float getPriceFloatFavoriteRes(Context context) {
        // Tries the resource price first and falls back to the Price map only when parsing fails.
        return getPriceFloatFromResThenMap(context, getId());
    }

    public float getPriceStringFavoriteRes(Context context) {
        // Returns the same float as getPriceFloatFavoriteRes.
        return getPriceFloatFavoriteRes(context);
    }

    public float getPriceFloatFromMap() {
        return getPriceFloatFromMap(getId());
    }

    public String getPriceStringFromMap() {
        // A disabled price formats as "-1.0" and a free one as "0.0".
        return String.valueOf(getPriceFloatFromMap());
    }

    /**
     * private class to track prices
     */
    private final static class Price {

        public static final float FREE = 0.0f;
        public static final float DISABLED = -1.0f;

        /**
         * Defaults mark codes 0, 100 and 500 as free and the rest as disabled. setPricesFloat can
         * replace the whole table at runtime.
         */
        private static final Map<Integer, Float> PACKET_PRICE_MAP = new HashMap<Integer, Float>();

        static {
            PACKET_PRICE_MAP.put(500, Price.FREE);
            PACKET_PRICE_MAP.put(99, Price.DISABLED);
            PACKET_PRICE_MAP.put(0, Price.FREE);
            PACKET_PRICE_MAP.put(100, FREE);
            PACKET_PRICE_MAP.put(102, DISABLED);
            PACKET_PRICE_MAP.put(103, DISABLED);
            PACKET_PRICE_MAP.put(200, DISABLED);
            PACKET_PRICE_MAP.put(610, DISABLED);
            PACKET_PRICE_MAP.put(330, DISABLED);
            PACKET_PRICE_MAP.put(311, DISABLED);
            PACKET_PRICE_MAP.put(310, DISABLED);
            PACKET_PRICE_MAP.put(340, DISABLED);
            PACKET_PRICE_MAP.put(320, DISABLED);
            PACKET_PRICE_MAP.put(620, DISABLED);
            PACKET_PRICE_MAP.put(101, DISABLED);
        }

        /**
         * @param packetId packet code
         * @return price of packed corresponded to that code, DISABLED when unknown
         */
        protected static final float getPriceFloat(@PacketCode int packetId) {
            Float price = PACKET_PRICE_MAP != null ? PACKET_PRICE_MAP.get(packetId) : null;
            // Ids missing from the map yield -1, indistinguishable from DISABLED.
            return price != null ? price : -1.0f;
        }

        /**
         * method sets the price foroperation packet for premium
         */
        protected static final boolean setPriceFloat(@PacketCode int packetId, float price) {
            if (PACKET_PRICE_MAP != null) {
                PACKET_PRICE_MAP.put(packetId, price);
                return true;
            }
            return false;
        }

        public static void setPricesFloat(Map<Integer, Float> pricesFloat) {
            //replaces all keys
            if (PACKET_PRICE_MAP != null) {
                synchronized (PACKET_PRICE_MAP) {
                    // Clearing before putAll drops ids absent from the new map instead of keeping
                    // their old prices.
                    PACKET_PRICE_MAP.clear();
                    PACKET_PRICE_MAP.putAll(pricesFloat);
                }
            }
        }
    }

    private static final class Exchange {
        /**
         * Aliases the Price marker, so prices and exchange rates share -1 as "disabled".
         */
        public static final float DISABLED = Price.DISABLED;

        /**
         * Empty until setExchangeRatesFloat stores a Remote Config result.
         */
        private static final Map<Integer, Float> ENABLED_EXCHANGE_PACKETS_MAP =
                new HashMap<Integer, Float>();


        /**
         * @param packetId packet code
         * @return exchange rate of packet corresponded to that code, DISABLED when unknown
         */
        protected static final float getExchangeRateFloat(@PacketCode int packetId) {
            Float rate = ENABLED_EXCHANGE_PACKETS_MAP != null ? ENABLED_EXCHANGE_PACKETS_MAP.get(packetId) : null;
            return rate != null ? rate : DISABLED;
        }

        /**
         * method sets the exchange value of packet
         */
        protected static final boolean addExchangeFloatValue(@PacketCode int packetId, float exchangeValue) {
            if (ENABLED_EXCHANGE_PACKETS_MAP != null) {
                ENABLED_EXCHANGE_PACKETS_MAP.put(packetId, exchangeValue);
                return true;
            }
            return false;
        }

        public static void setExchangeRatesFloat(Map<Integer, Float> pricesFloat) {
            //replaces all keys
            if (ENABLED_EXCHANGE_PACKETS_MAP != null) {
                synchronized (ENABLED_EXCHANGE_PACKETS_MAP) {
                    // As with prices, the whole table is replaced under the map's lock, and ids
                    // missing from the new map are dropped.
                    ENABLED_EXCHANGE_PACKETS_MAP.clear();
                    ENABLED_EXCHANGE_PACKETS_MAP.putAll(pricesFloat);
                }
            }
        }

        protected static Map<Integer, Float> getMapCopy() {
            // Copies the map so callers cannot change the shared table.
            return new HashMap<Integer, Float>(ENABLED_EXCHANGE_PACKETS_MAP);
        }
    }

}
