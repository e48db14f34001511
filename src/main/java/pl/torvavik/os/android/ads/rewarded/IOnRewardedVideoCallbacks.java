/*
 * Callbacks for a rewarded video that report a granted reward, the end of playback, or a failure
 * with an error code.
 */
package pl.torvavik.os.android.ads.rewarded;

import pl.torvavik.os.android.ads.base.interfaces.IReward;

public interface IOnRewardedVideoCallbacks<R extends IReward> {
    void onRewardGranted(R reward);
    void onRewardedVideoFinished();
    /**
     * OnRewardedVideoCallbacks.toError produces codes from its ErrorCodes for this parameter.
     */
    void onRewardedVideoFailed(int errCode);

}
