package pl.torvavik.os.android.ads.base.interfaces;

import android.support.annotation.Keep;

/**
 * A reward granted for a rewarded ad: its label and amount.
 */
@Keep
public interface IReward {
    String getLabel();

    int getAmount();
}
