/*
 * Overrides both loadUrl overloads to record each URL before passing it on to WebView, and exposes
 * the record as a copied list or as its last entry. The list only grows; nothing in this class
 * clears it. Access locks on the list itself, so loads and reads from different threads do not
 * interleave.
 */
package pl.torvavik.os.android.web;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.torvavik.base.common.logger.BaseLogger;

/**
 * A WebView that logs and keeps the URLs it is asked to load, so the screens showing it can tell
 * what was opened.
 */
@Keep
public class TrackableWebView extends WebView {

    private static final String TAG = "TWV";
    private final List<String> _loadedUrls = new ArrayList<>();

    public TrackableWebView(Context context) {
        super(context);
    }

    public TrackableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        // Recorded before the load starts, so a null URL is recorded too.
        track(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, java.util.Map<String, String> additionalHttpHeaders) {
        track(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void track(String url) {
        synchronized (_loadedUrls) {
            _loadedUrls.add(url);
        }
        BaseLogger.get().info(TAG, ":loadUrl() {}", url);
    }

    /**
     * The URLs given to loadUrl, oldest first.
     */
    public List<String> getLoadedUrls() {
        synchronized (_loadedUrls) {
            // Copied under the lock, so the returned list does not change with later loads.
            return Collections.unmodifiableList(new ArrayList<>(_loadedUrls));
        }
    }

    public String getLastLoadedUrl() {
        synchronized (_loadedUrls) {
            // Null when nothing has been loaded yet.
            return _loadedUrls.isEmpty() ? null : _loadedUrls.get(_loadedUrls.size() - 1);
        }
    }
}
