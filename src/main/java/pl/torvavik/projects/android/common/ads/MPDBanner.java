/*
 * A MoPub custom banner event whose load and invalidate callbacks are empty, so loadBanner makes
 * no call on the listener it is given. @Keep keeps the class through code shrinking.
 */
package pl.torvavik.projects.android.common.ads;

import android.content.Context;
import android.support.annotation.Keep;

import com.mopub.mobileads.CustomEventBanner;

import java.util.Map;

@Keep
public class MPDBanner extends CustomEventBanner {

    private final static String NET_NAME_KEY="network_name";

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

    }

    @Override
    protected void onInvalidate() {

    }
}
