package pl.torvavik.projects.android.common.dao.ads;

import android.support.annotation.Keep;

import pl.torvavik.base.common.arrays.UtilsArrays;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsBoolean;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.base.common.utils.UtilsTime;
import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.ads.cepheus.anads.Modules;

/**
 * Class CLKStateLimit represents current user clkLimitState for given network and
 * limit type
 */
@Keep
public final class ClkStateLimit {

    /** The Constant UNKNOWN. */
    @Keep
    public static final ClkStateLimit UNKNOWN = new ClkStateLimit("none", Modules.ClkLimitType.UNKNOWN, Modules.IClkLimit.ClkLimitState.UNSUPPORTED, Modules.IClkLimit.ClkCountState.NO_SYNC, Modules.ClkStates.UNKNOWN, -1, 0, true);

    /**
     * Type 5, limit 1, 120 seconds left, not timed out.
     */
    @Keep
    public static final ClkStateLimit MANAGED_MIXED_ENABLED = newManagedMixed("none",Modules.ClkStates.ENABLED, false, 0);

    /**
     * Type 5, limit 0, 0 seconds left, timed out.
     */
    @Keep
    public static final ClkStateLimit MANAGED_MIXED_DISABLED = newManagedMixed("none",Modules.ClkStates.DISABLED, true, 0);

    /**
     * State 0 is unknown. Its limit is 0 because only state 20 gets limit 1, and its count is -3,
     * as in UNKNOWN.
     */
    @Keep
    public static final ClkStateLimit MANAGED_MIXED_UNKNOWN = newManagedMixed("none",Modules.ClkStates.UNKNOWN, true, Modules.IClkLimit.ClkCountState.NO_SYNC);

    /**
     * The clk limit Type.
     */
    @Modules.ClkLimitType
    private final int _clkLimitType;


    /**
     * The clk limit.
     */
    @Modules.IClkLimit.ClkLimitState
    private final int _clkLimitState;

    /**
     * The clk state
     */
    @Modules.ClkStates
    private final int _clkState;

    /**
     * The clkTime.
     */
    private final long _cllLimitServerTime;

    /**
     * The clkSecLeft.
     */
    private final long _clkLeftSec;

    /**
     * The clkExpired.
     */
    private final boolean _clkTimeOut;

    /**
     * Count of received clks
     */
    @Modules.IClkLimit.ClkCountState
    private final int _clkCount;

    /**
     * name
     */
    @AdsInterfaces.NetworkNames
    private String _clkNetName;

    /**
     * Instantiates a new cLK state.
     *
     * @param netName        the net name
     * @param clkLimitTypeId  the cLK limit type
     * @param clkLimitState  the cLK limit
     * @param clkCount  count of clks
     * @param clkState  the cLK state
     * @param secServerTime  the limit server time
     * @param secLeft  seconds left
     * @param clkTimeOut  true if expired
     */
    public ClkStateLimit(
            @AdsInterfaces.NetworkNames String netName,
            @Modules.ClkLimitType final int clkLimitTypeId,
            @Modules.IClkLimit.ClkLimitState  int clkLimitState,
            @Modules.IClkLimit.ClkCountState  int clkCount,
            @Modules.ClkStates int clkState,
            final long secServerTime,
            final long secLeft,
            final boolean clkTimeOut
            ) {

        // name
        _clkNetName = netName;
        // limit type
        _clkLimitType = clkLimitTypeId;
        // set the limitState
        _clkLimitState = clkLimitState;
        // clk state
        _clkState = clkState;
        // limit server time
        _cllLimitServerTime = secServerTime;
        // seconds left
        _clkLeftSec = secLeft;
        // expired flag
        _clkTimeOut = clkTimeOut;
        // count CLK done
        _clkCount = clkCount;

    }

    /**
     * Gets the clk limit type.
     *
     * @return the clk limit type
     */
    @Modules.ClkLimitType
    public final int getClkLimitType() {
        return _clkLimitType;
    }

    /**
     * Gets the clk limit.
     *
     * @return the clk limit
     */
    @Modules.IClkLimit.ClkLimitState
    private final int getClkLimitState() {
        // Read from outside only through getLimit, which widens the value to long.
        return _clkLimitState;
    }

    /**
     * Gets {@link #_clkState}' state value
     * @return {@link #_clkState} value
     */
    @Modules.ClkStates
    public final int getClkState() {
        return _clkState;
    }

    /**
     * Gets the clk limit time.
     *
     * @return the clk limit time
     */
    public final long getClkLimitTime() {
        return _cllLimitServerTime;
    }

    /**
     * Checks if is expired.
     *
     * @return true, if is expired
     */
    public final boolean isExpired() {
        return _clkTimeOut;
    }

    /**
     * fire or timerClk interval
     *
     * @return left or interval fire
     */
    public final long leftOrTimeout() {
        return _clkLeftSec;
    }

    /**
     * the network name of this limitState
     * @return netName name
     */
    @AdsInterfaces.NetworkNames
    public final String getNetName() {
        return _clkNetName;
    }

    /**
     * the count of clks
     * @return count of clks
     */
    @Modules.IClkLimit.ClkCountState
    public final int getEventCount() {
        return _clkCount;
    }

    /**
     * to string using the given expired/unexpired labels
     *
     * @return the string
     */
    public String toStr(String[] argsEN) {
        // argsEN must hold the expired label at index 0 and the unexpired label at index 1.
        String toStr = "[ " +
                /**left*/UtilsTime.secBreakdown(leftOrTimeout()) + " | " +
                /**state*/UtilsArrays.getAtSafe(argsEN, (isExpired()) ? 0 : 1, String.class) + " |" +
                /**ClkState*/getEventCount() + "|" + getClkLimitStateStr(getClkLimitState()) + "|" +
                /**type*/getLimitTypeStr(getClkLimitType()) + " ]";

        return toStr;
    }

    @Override
    public String toString() {
        // A limit state of -2 prints as ∞, -1 as ~, and any other value as its number.
        String toStr = "[" +
                /**netName*/getNetName() + "|" +
                /**Type*/getLimitTypeStr(getClkLimitType()) + "|" +
                /**limitState*/(_clkLimitState == Modules.IClkLimit.ClkLimitState.UNLIMITED ? "\u221E" : (_clkLimitState == Modules.IClkLimit.ClkLimitState.UNCHANGED) ? "~" : (Object) _clkLimitState) + "|" +
                /**SecServerTime*/_cllLimitServerTime + "|" +
                /**clkState*/_clkState + "|" +
                /**timeLeft*/UtilsTime.secBreakdown(leftOrTimeout()) + "|" +
                /**Expired*/UtilsBoolean.expiredUnexpiredLC(isExpired()) + "|" +
                /**CountClks*/getEventCount() +
                "]";

        return toStr;
    }

    /**
     * Get enabled state of clk for {@link ClkStateLimit} clkState; delegate
     *
     * @param localClkStatePair the local clk clkState clkPair
     * @return {@link ClkStateLimit} enabled or disabled state
     */
    public static @Modules.ClkStates
    int getClkEnabledDisabledState(ClkStateLimit localClkStatePair) {
        // if is enabled
        return (isPairStateEnabled(localClkStatePair)) ?

                MANAGED_MIXED_ENABLED.getClkState() :
                // disabled
                MANAGED_MIXED_DISABLED.getClkState();
    }

    /**
     * {@link ClkStateLimit} is clk disabled delegate
     *
     * @param localClkStatePair the local clk clkState clkPair
     * @return {@link ClkStateLimit} is clk disabled
     */
    public static boolean isClkDisabled(ClkStateLimit localClkStatePair) {
        // A null pair has state 0, so null counts as disabled; only states other than 0 and 30
        // return false.
        return (isPairStateDisabled(localClkStatePair) ||
                isPairStateUnknownOrNull(localClkStatePair));
    }

    /**
     * checks if clkPair is non null
     *
     * @param clkPair the clkPair
     * @return true, if is pair non null
     */
    public static boolean isPairNonNull(ClkStateLimit clkPair) {
        return UtilsObjects.nonNull(clkPair);
    }

    /**
     * These null-safe getters fall back to UNKNOWN, so a null pair reads as type 0, state 0, time
     * -1, limit -3, expired, count -3 and name "none".
     */
    public static @Modules.ClkLimitType
    int getClkLimitType(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getClkLimitType() : UNKNOWN.getClkLimitType();
    }


    public static @Modules.ClkStates
    int getClkState(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getClkState() : UNKNOWN.getClkState();
    }

    public static long getLimitWhen(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getClkLimitTime() : UNKNOWN.getClkLimitTime();
    }

    public static @Modules.IClkLimit.ClkLimitState
    long getLimit(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getClkLimitState() : UNKNOWN.getClkLimitState();
    }

    public static boolean isClkPairExpired(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.isExpired() : UNKNOWN.isExpired();
    }

    public static int getEventCount(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getEventCount() : UNKNOWN.getEventCount();
    }

    public static String getNetName(ClkStateLimit clkStateLimit) {
        return (isPairNonNull(clkStateLimit)) ? clkStateLimit.getNetName() : UNKNOWN.getNetName();
    }

    /**
     * Managed mixed {@link ClkStateLimit} generator
     * returns {@link ClkStateLimit} with given limitState
     * and limit type managed mixed
     *
     * @param clkPairs the clk clkPair
     * @return returns requested clk limit type
     */
    public static ClkStateLimit managedMixed(ClkStateLimit... clkPairs) {

        // the result pair
        ClkStateLimit clkStateManaged = MANAGED_MIXED_UNKNOWN;

        // A null or empty array, or one holding only null or unknown pairs, yields
        // MANAGED_MIXED_UNKNOWN.
        if (UtilsObjects.nonNull(clkPairs)) {

            // for every pair
            for (ClkStateLimit clkPair : clkPairs) {

                // state of the pair
                final int clkStatePair = getClkState(clkPair);
                // if pair is disabled
                if (isPairStateDisabled(clkStatePair)) {
                    // return
                    clkStateManaged = MANAGED_MIXED_DISABLED;
                    // A disabled pair overrides any enabled one, so scanning stops. For example,
                    // (enabled, disabled) gives disabled, and (null, enabled) gives enabled.
                    break;
                    // enabled
                } else if (isPairStateEnabled(clkStatePair)) {
                    // mark as enabled
                    clkStateManaged = MANAGED_MIXED_ENABLED;
                }
            }
        }
        return clkStateManaged;
    }

    protected static ClkStateLimit newManagedMixed( @AdsInterfaces.NetworkNames String netName, @Modules.ClkStates int clkState, boolean timedOut,  @Modules.IClkLimit.ClkCountState int count) {
        // Type 5 is the managed mixed type. The server time is always -1, and the limit and
        // seconds left follow from the state.
        return new ClkStateLimit(netName,Modules.ClkLimitType.MANAGED_MIXED, getLimitEnabledDisabled(clkState),count, clkState, -1, getLimitEnabledDisabledLeft(clkState, timedOut), timedOut);
    }

    private static int getLimitEnabledDisabled(int clkState) {
        // 20 is the enabled state, so only it gets limit 1.
        return isPairStateEnabled(clkState) ? 1 : 0;
    }

    private static long getLimitEnabledDisabledLeft(int clkState, boolean timedOut) {
        // 2 * 60 gives 120 seconds, but only when the state is enabled and not timed out;
        // otherwise it gives 0.
        return isPairStateEnabled(clkState) && !timedOut ? 2 * 60 : 0;
    }

    /**
     * To constStringEN.
     *
     * @param clkStateLimit the clk clkPair
     * @param argsEN     the args
     * @return the string
     */
    public static String toStr(ClkStateLimit clkStateLimit, String[] argsEN) {
        return (clkStateLimit != null) ? clkStateLimit.toStr(argsEN) : UNKNOWN.toStr(argsEN);
    }

    /**
     * Gets the clk limit state constStringEN.
     *
     * @param clkLimit the clk limit
     * @return the clk limit state constStringEN
     */
    private static String getClkLimitStateStr(@Modules.IClkLimit.ClkLimitState int clkLimit) {
        return (clkLimit == Modules.IClkLimit.ClkLimitState.UNLIMITED) ? "\u221E" : (clkLimit == Modules.IClkLimit.ClkLimitState.UNCHANGED) ? "~" : String.valueOf(clkLimit);
    }

    /**
     * Checks if is clk type unknown.
     *
     * @param clkPair the clk clkPair
     * @return true, if is pair type unknown and clkPair is non null
     */
    public static boolean isPairTypeUnknownNonNull(ClkStateLimit clkPair) {
        // Returns false for null, unlike the OrNull variant.
        return isPairNonNull(clkPair) && isPairTypeUnknown(clkPair.getClkLimitType());
    }

    /**
     * Checks if is pair type unknown or null.
     *
     * @param clkPair the clk clkPair
     * @return true, if is pair type unknown or null
     */
    public static boolean isPairTypeUnknownOrNull(ClkStateLimit clkPair) {
        // Returns true for null, because UNKNOWN's type is 0.
        int type = getClkLimitType(clkPair);
        return isPairTypeUnknown(type);
    }

    /**
     * Checks if is clk type managed.
     *
     * @param clkPair the clk clkPair
     * @return true, if is managed
     */
    public static boolean isPairTypeManaged(ClkStateLimit clkPair) {
        int type = getClkLimitType(clkPair);
        return isPairTypeManaged(type);
    }

    public static boolean isPairTypeManagedMixed(ClkStateLimit clkPair) {
        int type = getClkLimitType(clkPair);
        return isPairTypeManagedMixed(type);
    }

    /**
     * Checks if is clk type parsed.
     *
     * @param clkPair the clk clkPair
     * @return true, if is parsed
     */
    public static boolean isPairTypeParsed(ClkStateLimit clkPair) {
        int type = getClkLimitType(clkPair);
        return isPairTypeParsed(type);
    }

    /**
     * Checks if is clk type unknown.
     *
     * @param clkStatePairType the type od pairClkTime
     * @return true, if is clk type unknown
     */
    public static boolean isPairTypeUnknown(@Modules.ClkLimitType int clkStatePairType) {
        // Type codes as tested here: 0 unknown, 1 parsed, 2 managed, 5 managed mixed.
        return clkStatePairType == Modules.ClkLimitType.UNKNOWN;
    }

    /**
     * Checks if is pair type managed.
     *
     * @param clkStatePairType the clk clkPair type
     * @return true, if is managed
     */
    public static boolean isPairTypeManaged(@Modules.ClkLimitType int clkStatePairType) {
        return clkStatePairType == Modules.ClkLimitType.MANAGED;
    }

    public static boolean isPairTypeManagedMixed(@Modules.ClkLimitType int clkStatePairType) {
        return clkStatePairType == Modules.ClkLimitType.MANAGED_MIXED;
    }

    /**
     * Checks if is clk type parsed.
     *
     * @param clkStatePairType the clk clkPair type
     * @return true, if is parsed
     */
    public static boolean isPairTypeParsed(@Modules.ClkLimitType int clkStatePairType) {
        return clkStatePairType == Modules.ClkLimitType.PARSED;
    }

    public static boolean isPairStateUnknownNonNull(ClkStateLimit clkPair) {
        // Returns false for null, whereas the OrNull variant returns true for it.
        return isPairNonNull(clkPair) && isPairStateUnknown(clkPair.getClkState());
    }
    public static boolean isPairStateUnknownOrNull(ClkStateLimit clkPair) {
        int clkStatePair = getClkState(clkPair);
        return isPairStateUnknown(clkStatePair);
    }

    public static boolean isPairStateDisabled(ClkStateLimit clkPair) {
        int clkStatePair = getClkState(clkPair);
        return isPairStateDisabled(clkStatePair);
    }

    public static boolean isPairStateEnabled(ClkStateLimit clkPair) {
        int clkStatePair = getClkState(clkPair);
        return isPairStateEnabled(clkStatePair);
    }

    public static boolean isPairStateDisabled(int clkStatePair) {
        // State codes as tested here: 30 disabled, 20 enabled, 0 unknown.
        return clkStatePair == Modules.ClkStates.DISABLED;
    }

    public static boolean isPairStateEnabled(int clkStatePair) {
        return clkStatePair == Modules.ClkStates.ENABLED;
    }

    public static boolean isPairStateUnknown(int clkStatePair) {
        return clkStatePair == Modules.ClkStates.UNKNOWN;
    }

    /**
     * Prepare a client query param clk clkState limits
     *
     * @param netName            netName name
     * @param activityTypeCorrect  the ActivityTypeCorrect request
     * @param clkStateLimitBanner the banner clk clkPair
     * @param clkStateLimitInter  the inter clk clkPair
     * @return the string param
     */
    @Keep
    public static String buildQueryLClkASS(@AdsInterfaces.NetworkNames String netName, int activityTypeCorrect,
                                           ClkStateLimit clkStateLimitBanner, ClkStateLimit clkStateLimitInter) {

        if (isPairStateUnknownOrNull(clkStateLimitBanner)) {
            if (activityTypeCorrect == 1) {
            }
        }

        // Each pair is written as [activityType,type,limit,time,state,expired,count]. For example,
        // a null pair with activity type 1 gives [1,0,-3,-1,0,true,-3].
        String pairAdmobB = "[" + activityTypeCorrect + "," + getClkLimitType(clkStateLimitBanner) + "," + getLimit(clkStateLimitBanner) + "," + getLimitWhen(clkStateLimitBanner) + "," + getClkState(clkStateLimitBanner) + "," + isClkPairExpired(clkStateLimitBanner) + "," + getEventCount(clkStateLimitBanner) + "]";
        String pairAdmobI = "[" + activityTypeCorrect + "," + getClkLimitType(clkStateLimitInter) + "," + getLimit(clkStateLimitInter) + "," + getLimitWhen(clkStateLimitInter) + "," + getClkState(clkStateLimitInter) + "," + isClkPairExpired(clkStateLimitInter) + "," + getEventCount(clkStateLimitInter) + "]";

        // Produces {"<netName>":{"100":<first pair>,"101":<second pair>}} by plain concatenation.
        final String localClk = "{"
                + AsciiStrings.STRING_DOUBLE_QUOTES + netName + AsciiStrings.STRING_DOUBLE_QUOTES + ":{"
                + AsciiStrings.STRING_DOUBLE_QUOTES + "100" + AsciiStrings.STRING_DOUBLE_QUOTES + ":" + pairAdmobB + ","
                + AsciiStrings.STRING_DOUBLE_QUOTES + "101" + AsciiStrings.STRING_DOUBLE_QUOTES + ":" + pairAdmobI
                + "}}";

        // This is a substring match anywhere in the text. For example, [1,1,0,0,20,false,2]
        // matches because of limit 0 followed by time 0. It only logs, and the text is returned
        // unchanged.
        if (UtilsManipulation.contains(localClk, "0,0")) {
            BaseLogger.get().warn("CLK.SP", "{}:buildQueryLClkASS() {} - returned PAIR {} CLK state for EVENT[{}/{}]!",
                    new Object[]{"CLK.SP",
                    activityTypeCorrect,
                    pairAdmobB,
                    netName,
                    101});
        }

        return localClk;
    }

    public static String getLimitTypeStr(@Modules.ClkLimitType int clkLimitType){
        // Looks up the ClkLimitType field whose value matches, and falls back to the number when
        // no name is found.
        Object fieldName = UtilsReflections.getStaticFieldName(clkLimitType,Modules.ClkLimitType.class,null);
        return String.valueOf((!UtilsObjects.nonNull(fieldName)) ? clkLimitType : fieldName);
    }

}
