/*
 * Implements the rewarded-video callbacks as no-ops, so a subclass overrides only the events it
 * needs. The static toError maps an ad network's error object to one of the codes in ErrorCodes.
 */
package pl.torvavik.os.android.ads.rewarded;

import com.mopub.mobileads.MoPubErrorCode;

import pl.torvavik.os.android.ads.base.interfaces.IReward;

public class OnRewardedVideoCallbacks<R extends IReward> implements IOnRewardedVideoCallbacks<R> {

    /**
     * Network identifier that tells toError to read the error as a MoPubErrorCode.
     */
    public static final int MoPubError = 1;

    @Override
    public void onRewardGranted(R reward) {

    }

    @Override
    public void onRewardedVideoFinished() {

    }

    @Override
    public void onRewardedVideoFailed(int errCode) {

    }

    /**
     * Only a MoPub NO_FILL maps to NO_FILL; every other code, a null error or any other network
     * gives UNKNOWN. For example, toError(MoPubError, MoPubErrorCode.NO_FILL) returns 1.
     */
    public static int toError(int networkError, Object error) {
        int mpError = ErrorCodes.UNKNOWN;

        switch(networkError) {
            case MoPubError:
                // When networkError is MoPubError the error object must be a MoPubErrorCode, or
                // this cast throws.
                MoPubErrorCode mErr = (MoPubErrorCode)error;
                if(MoPubErrorCode.NO_FILL.equals(mErr)) {
                    mpError = ErrorCodes.NO_FILL;
                }
                break;
        }
        return mpError;
    }

    public interface ErrorCodes {
        int UNKNOWN = 0;
        int NO_FILL = 1;
    }
}
