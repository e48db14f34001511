/*
 * Maps an account tier level to Android resource ids for its background color, text color,
 * benefits text and level name. Each method is a switch with a fallback for ids outside the
 * constants.
 */
package pl.torvavik.base.common.daos.tier;

import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.annotations.res.StyleRes;
import pl.torvavik.base.common.R;

public class AccountTier {
    public static final int LEVEL_UNKNOWN = -1;
    public static final int LEVEL_GREEN = 1;
    public static final int LEVEL_GREY = 2;
    public static final int LEVEL_ORANGE = 3;
    public static final int LEVEL_RED = 4;
    public static final int LEVEL_BLACK = 5;

    @ColorRes
    public static int getBgColor(int tierId) {
        // LEVEL_UNKNOWN and any id outside the constants fall back to green, the same as
        // LEVEL_GREEN.
        switch (tierId) {
            case LEVEL_UNKNOWN:
            case LEVEL_GREEN:
                return R.color.green;
            case LEVEL_GREY:
                return R.color.grey05;
            case LEVEL_ORANGE:
                return R.color.orange3;
            case LEVEL_RED:
                return R.color.red;
            case LEVEL_BLACK:
                return R.color.black;
        }
        return R.color.green;
    }
    @ColorRes
    public static int getTextColor(int tierId) {
        // Only LEVEL_GREY gets black text, over its grey background; every other id, known or not,
        // gets white255.
        switch (tierId) {
            case LEVEL_UNKNOWN:
            case LEVEL_GREEN:
                return R.color.white255;
            case LEVEL_GREY:
                return R.color.black;
            case LEVEL_ORANGE:
                return R.color.white255;
            case LEVEL_RED:
                return R.color.white255;
            case LEVEL_BLACK:
                return R.color.white255;
        }
        return R.color.white255;
    }
    @StyleRes.StringRes
    public static int getBenefitsResId(int tierId) {
        // Unknown and unlisted ids fall back to the green benefits text.
        switch (tierId) {
            case LEVEL_UNKNOWN:
            case LEVEL_GREEN:
                return R.string.my_vc_account_tier_benefits_val_green;
            case LEVEL_GREY:
                return R.string.my_vc_account_tier_benefits_val_grey;
            case LEVEL_ORANGE:
                return R.string.my_vc_account_tier_benefits_val_orange;
            case LEVEL_RED:
                return R.string.my_vc_account_tier_benefits_val_red;
            case LEVEL_BLACK:
                return R.string.my_vc_account_tier_benefits_val_black;
        }
        return R.string.my_vc_account_tier_benefits_val_green;
    }
    @StyleRes.StringRes
    public static int getLevelName(int tierId) {
        // Unlike the other three methods, this switch leaves out LEVEL_UNKNOWN, so it and any
        // unlisted id get the error name: getLevelName(-1) gives val_error, while getBgColor(-1)
        // gives green.
        switch (tierId) {
            case LEVEL_GREEN:
                return R.string.my_vc_account_tier_val_green;
            case LEVEL_BLACK:
                return R.string.my_vc_account_tier_val_black;
            case LEVEL_ORANGE:
                return R.string.my_vc_account_tier_val_orange;
            case LEVEL_RED:
                return R.string.my_vc_account_tier_val_red;
            case LEVEL_GREY:
                return R.string.my_vc_account_tier_val_grey;
        }
        return R.string.my_vc_account_tier_val_error;
    }
}
