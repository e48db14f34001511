/*
 * Shows a single image ad that is hidden until its picture arrives and opens the ad's link when
 * tapped. The view fetches a web link for its settings. When that link is valid it keeps the link
 * and downloads the image it points to on a separate thread. It then posts the decoded bitmap back
 * to the view, which only then becomes visible. The nested factory puts exactly one such view into
 * a holder group and starts loading it there.
 */
package pl.torvavik.os.android.ads.cepheus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pl.torvavik.base.android.activities.preferences.NativePreferences;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.android.web.WebLink;
import pl.torvavik.os.android.web.WebLinkClient;
import pl.torvavik.os.android.web.activities.WebViewActivity;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;

/**
 * The developer's own (native) image ad: the banner web link's image, opening the link in
 * WebViewActivity when tapped. It stays hidden until an image is loaded.
 */
@Keep
public class NativeTorvavikAdView extends ImageView {

    private static final String TAG = "NTAV";

    /**
     * Set only from a valid parsed link; while it is null a tap does nothing.
     */
    private WebLink _webLink;

    public NativeTorvavikAdView(Context context) {
        super(context);
        // Hidden so the holder reserves no space until an image is actually decoded.
        setVisibility(View.GONE);
        // Together with FIT_CENTER this keeps the image's aspect ratio, so under WRAP_CONTENT the
        // height follows the given width.
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink();
            }
        });
    }

    public WebLink getWebLink() {
        return _webLink;
    }

    /**
     * Downloads the banner link (language "pl", format "1") and then its image.
     */
    public void load(ISettings settings) {
        new WebLinkClient(getContext(), settings).downloadLink(new WebLinkClient.WebLinkCallback() {
            @Override
            public void onWebLinkParsed(WebLink webLink) {
                // A null or invalid link leaves the view hidden and no image is fetched.
                if (webLink != null && webLink.isValid()) {
                    _webLink = webLink;
                    loadImage(webLink.getRes());
                }
            }
        }, "pl", "1");
    }

    private void loadImage(final String imageUrl) {
        // The download runs on its own named thread, not on the thread that delivered the link.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    IHttpRawResponse response = HttpClient.getClient().get(imageUrl);
                    // A null response, a status other than 200, or bytes BitmapFactory cannot
                    // decode all end with a null bitmap, and then nothing is shown.
                    byte[] data = response != null && response.isStatus200() ? response.getBinaryData() : null;
                    bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                } catch (Exception e) {
                    // Only logged; the view simply stays hidden.
                    BaseLogger.get().warn(TAG, ":loadImage() {} failed - {}", new Object[]{imageUrl, e.getMessage()});
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    // The bitmap is handed over through View.post so the view is changed on the UI
                    // thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(loaded);
                            setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, "T.NATIVE_AD").start();
    }

    private void openLink() {
        String link = _webLink != null ? _webLink.getLink() : null;
        if (link == null) {
            return;
        }
        Intent intent = new Intent(getContext(), WebViewActivity.class)
                .putExtra(WebViewActivity.URL_KEY, link)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Adds native image ads to holders (AdFactories creates it by name).
     */
    @Keep
    public static class NativeTorvavikAdViewFactory implements NativePreferences {

        @Keep
        public NativeTorvavikAdViewFactory() {
        }

        /**
         * Adds one ad view to the holder (a ViewGroup), replacing the one added before.
         */
        @Override
        public void addImageAds(View holder) {
            // Holders that are not groups are ignored.
            if (!(holder instanceof ViewGroup)) {
                return;
            }
            ViewGroup group = (ViewGroup) holder;
            // Iterating backwards keeps the remaining indices valid while removing, so repeated
            // calls leave exactly one ad view in the group.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (group.getChildAt(i) instanceof NativeTorvavikAdView) {
                    group.removeViewAt(i);
                }
            }
            NativeTorvavikAdView adView = new NativeTorvavikAdView(group.getContext());
            group.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.load(Settings.getDefaultNoThrow());
        }
    }
}
