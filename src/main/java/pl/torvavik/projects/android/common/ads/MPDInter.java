/*
 * A MoPub custom interstitial event whose load, show and invalidate callbacks are all empty, so
 * loadInterstitial makes no call on the listener it is given. @Keep keeps the class through code
 * shrinking.
 */
package pl.torvavik.projects.android.common.ads;

import android.content.Context;
import android.support.annotation.Keep;

import com.mopub.mobileads.CustomEventInterstitial;

import java.util.Map;

@Keep
public class MPDInter extends CustomEventInterstitial {

    /**
     * The key constant is kept as a private string and is not read by any of the callbacks shown.
     */
    private final static String NET_NAME_KEY="network_name";

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras
                                    ) {
    }

    @Override
    protected void showInterstitial() {

    }

    @Override
    protected void onInvalidate() {

    }
}
