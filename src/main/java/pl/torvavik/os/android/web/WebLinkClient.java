/*
 * Each downloadLink call starts its own thread, which looks up the endpoint and posts lang, lv and
 * app_id as a form query. A 200 reply's JSON object is parsed into a WebLink. The outcome,
 * possibly null, is then posted to the main looper for the callback. Exceptions thrown inside the
 * request are logged and become a null link.
 */
package pl.torvavik.os.android.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import org.json.JSONObject;

import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.parsers.RequestResponseParser;
import pl.torvavik.projects.android.datezone.network.URLS;

/**
 * Downloads the banner web link from the address the web links name (URLeCoinsKey /
 * web_link_banner) on a worker thread and hands it to the callback on the main thread; null when
 * there is no such address or the reply has none.
 */
@Keep
public class WebLinkClient {

    private static final String TAG = "WLC";
    public static final String LINKS_IFACE = "URLeCoinsKey";
    public static final String LINK_KEY = "web_link_banner";

    @Keep
    public interface WebLinkCallback {
        void onWebLinkParsed(WebLink webLink);
    }

    private final Context _context;
    private final ISettings _settings;

    public WebLinkClient(Context context, ISettings settings) {
        // Keeps the application context, so the client does not hold an Activity alive.
        _context = context != null ? context.getApplicationContext() : null;
        _settings = settings;
    }

    /**
     * @param lang    the language of the banner
     * @param version the link format version
     */
    public void downloadLink(final WebLinkCallback callback, final String lang, final String version) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebLink link = null;
                try {
                    // Null means no address is configured; the callback then gets null without any
                    // network call.
                    String url = URLS.getLink(LINKS_IFACE, LINK_KEY);
                    if (url != null) {
                        String query = UtilsHttp.joinPairs(
                                UtilsHttp.getPairUnEncoded("lang", lang),
                                UtilsHttp.getPairUnEncoded("lv", version),
                                UtilsHttp.getPairUnEncoded("app_id", _settings != null ? _settings.getApplicationSafe().getApplicationId() : "unknown"));
                        IHttpRawResponse response = HttpClient.getClient().post(url, query);
                        // A null or non-200 response gives null, and so does a reply the parser
                        // returns as null, through fromJson.
                        link = response != null && response.isStatus200()
                                ? WebLink.fromJson(RequestResponseParser.getResultAs(response, JSONObject.class)) : null;
                    }
                } catch (Exception e) {
                    BaseLogger.get().warn(TAG, ":downloadLink() failed - {}", e.getMessage());
                }
                // Copied into a final local so the inner Runnable can capture it.
                final WebLink parsed = link;
                if (callback != null) {
                    // Posted on the main looper so the callback can touch views. It is posted even
                    // when the link is null.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onWebLinkParsed(parsed);
                        }
                    });
                }
            }
        }, "T.WEB_LINK").start();
    }
}
