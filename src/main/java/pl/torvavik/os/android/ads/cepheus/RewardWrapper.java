/*
 * Null-tolerant view of an IReward: with no wrapped reward, getLabel returns null and getAmount
 * returns 0, and hasReward tells callers which case they are in.
 */
package pl.torvavik.os.android.ads.cepheus;

import pl.torvavik.os.android.ads.base.interfaces.IReward;

public class RewardWrapper<R extends IReward> implements IReward {

    private R _reward;

    public RewardWrapper(R reward) {
        _reward = reward;
    }

    @Override
    public String getLabel() {
        return hasReward() ? _reward.getLabel() : null;
    }

    @Override
    public int getAmount() {
        return hasReward() ? _reward.getAmount() : 0;
    }

    public boolean hasReward(){
        return _reward != null;
    }
}
