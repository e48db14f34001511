/*
 * Holds shared constants: request parameter names and hall-of-fame action values, ad-unit keys
 * with their view ids, game modes and correlator values. viewIdToUnitKey and unitKeyToViewId
 * convert between a unit key and its view id. The bulk getters list banner and interstitial units,
 * with key arrays and id arrays kept in the same order.
 */
package pl.torvavik.projects.android.common.tor.consts;

import android.support.annotation.Keep;

import pl.torvavik.projects.android.common.R;

/**
 * Keep tells the code shrinker to retain this class and its members.
 */
@Keep
public class ConstBase {

    /**
     * Empty, so its length is 0 and any code picking an index from it must check that first.
     */
    public static final int[] SOUNDTRACKS_POOL = new int[]{
    };

    /**
     * These parameter names are not final, so any code can reassign them at run time.
     */
    public static String PARAM_ACTION = "action";
    public static String PARAM_USERNAME = "user_name";
    public static String PARAM_SCORE = "score";

    /**
     * Values sent under PARAM_ACTION to read or insert a hall-of-fame entry.
     */
    public static String HOF_GET = "ghof";
    public static String HOF_INSERT = "ihof";

    public static final String ADMOB_APP_KEY = "admob";
    public static final String UNITY_APP_KEY = "unity";

    public static final String MOPUB_UNIT_NONE = "none";
    public static final String MOPUB_UNIT_I1 = "i1";
    public static final String MOPUB_UNIT_I2 = "i2";
    public static final String MOPUB_UNIT_I3 = "i3";
    public static final String MOPUB_UNIT_NR1 = "nr1";
    public static final String MOPUB_UNIT_B1 = "b1";
    public static final String MOPUB_UNIT_B2 = "b2";
    public static final String MOPUB_UNIT_B3 = "b3";
    public static final String MOPUB_UNIT_M1 = "m1";
    public static final String MOPUB_UNIT_M2 = "m2";
    public static final String MOPUB_UNIT_R1 = "r1";

    public static final String MOPUB_UNIT_VAL_NONE = "val-none";

    public static final String DOWNLOAD_DATA_URL = "";

    /**
     * Maps an ad view id to its unit key, and unknown ids give MOPUB_UNIT_NONE. This method and
     * unitKeyToViewId must stay inverse. The m1/m2 pairing is direct in both, matching the bulk
     * arrays, so a round trip returns the original value.
     */
    public static String viewIdToUnitKey(int viewId) {
        if(viewId == R.id.mopub_i1) return MOPUB_UNIT_I1;
        if(viewId == R.id.mopub_i2) return MOPUB_UNIT_I2;
        if(viewId == R.id.mopub_i3) return MOPUB_UNIT_I3;

        if(viewId == R.id.mopub_nr1) return MOPUB_UNIT_NR1;


        if(viewId == R.id.mopub_b1) return MOPUB_UNIT_B1;
        if (viewId == R.id.mopub_b2) return MOPUB_UNIT_B2;
        if (viewId == R.id.mopub_b3) return MOPUB_UNIT_B3;

        if (viewId == R.id.mopub_m1) return MOPUB_UNIT_M1;
        if (viewId == R.id.mopub_m2) return MOPUB_UNIT_M2;
        //unhandled
        return MOPUB_UNIT_NONE;
    }

    /**
     * A null key is treated as "none" and any unmatched key, "r1" included, returns
     * R.id.mopub_none; viewIdToUnitKey then turns that id into "none", so a round trip of "r1"
     * gives "none".
     */
    public static int unitKeyToViewId(String unitKey) {
        if(unitKey==null) unitKey = MOPUB_UNIT_NONE;
        if(MOPUB_UNIT_I1.equals(unitKey)) return R.id.mopub_i1;
        if(MOPUB_UNIT_I2.equals(unitKey)) return R.id.mopub_i2;
        if(MOPUB_UNIT_I3.equals(unitKey)) return R.id.mopub_i3;

        if(MOPUB_UNIT_NR1.equals(unitKey)) return R.id.mopub_nr1;

        if(MOPUB_UNIT_B1.equals(unitKey)) return R.id.mopub_b1;
        if(MOPUB_UNIT_B2.equals(unitKey)) return R.id.mopub_b2;
        if(MOPUB_UNIT_B3.equals(unitKey)) return R.id.mopub_b3;

        if(MOPUB_UNIT_M1.equals(unitKey)) return R.id.mopub_m1;
        if(MOPUB_UNIT_M2.equals(unitKey)) return R.id.mopub_m2;
        //default
        return R.id.mopub_none;
    }

    /**
     * Builds a new array on each call, and its order matches _bannersIds index by index, so index
     * 3 pairs "m1" with R.id.mopub_m1.
     */
    public static String[] getBulkBannersAddUnitKey() {
        return new String[] {
                MOPUB_UNIT_B1,
                MOPUB_UNIT_B2,
                MOPUB_UNIT_B3,
                MOPUB_UNIT_M1,
                MOPUB_UNIT_M2
        };
    }

    /**
     * Same pairing by index as _intersIds, for example index 3 pairs "nr1" with R.id.mopub_nr1.
     */
    public static String[] getBulkIntersAddUnitKey() {
        return new String[] {
                MOPUB_UNIT_I1,
                MOPUB_UNIT_I2,
                MOPUB_UNIT_I3,
                MOPUB_UNIT_NR1
        };
    }

    /**
     * The getter returns this same array instance, so a change made by one caller is seen by every
     * other caller.
     */
    private static int[] _bannersIds = new int[] {
            R.id.mopub_b1,
            R.id.mopub_b2,
            R.id.mopub_b3,
            R.id.mopub_m1,
            R.id.mopub_m2
    };

    private static int[] _intersIds= new int[]{
            R.id.mopub_i1,
            R.id.mopub_i2,
            R.id.mopub_i3,
            R.id.mopub_nr1
    };
    @Keep
    public static int[] getBulkBannersIds() {
        return _bannersIds;
    }
    @Keep
    public static int[] getBulkInterssIds() {
        return _intersIds;
    }

    public static final String GAME_MODE_KEY = "game_mode_key";
    /**
     * Game modes are distinct ints starting at 1 and are stored under GAME_MODE_KEY.
     */
    public static final int GAME_MODE_FREE_PLAY = 1;
    public static final int GAME_MODE_DESTROY = 2;
    public static final int GAME_MODE_BUILD = 3;

    /**
     * Correlator values: 1 adds, -1 removes and 0 means no change.
     */
    public static final int CORRELATOR_NONE = 0;
    public static final int CORRELATOR_NEW = 1;
    public static final int CORRELATOR_REMOVE = -1;

    @Keep
    public interface IOnMap {
        String get(String key);
    }
}
