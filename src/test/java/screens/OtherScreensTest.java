/*
 * Builds each web and navigation screen directly with Robolectric and an explicit intent, then
 * checks it through its view tree and shadows. The web screen is checked four ways: loading a
 * given URL, closing with a toast when no URL is given, keeping its URL across a recreate, and
 * showing its reload entry after a main-frame load error. The helpers first and mainFrameRequest
 * supply the view search and the failing request these checks need.
 */
package screens;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.torvavik.os.android.activities.DrawerActionViewActivity;
import pl.torvavik.os.android.invite.DeepLinkActivity;
import pl.torvavik.os.android.web.TrackableWebView;
import pl.torvavik.os.android.web.activities.WebViewActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The os screens WebViewActivity, DeepLinkActivity and DrawerActionViewActivity on the started app. */
public class OtherScreensTest extends AppStart {

    @Test
    public void webViewLoadsTheGivenPage() throws Exception {
        // The tests only compare this address with what the view holds; nothing here reads the
        // page's content.
        String url = URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, url)).setup().get();
        // The condition is never true, so this only runs the main looper for about 300 ms to let
        // the screen settle, and the result is dropped.
        idleUntil(() -> false, 300);
        assertFalse(web.isFinishing());
        TrackableWebView view = first(web.getWindow().getDecorView(), TrackableWebView.class);
        assertNotNull(view);
        // The shadow records the last URL given to the view to load, so this shows the intent's
        // extra reached it.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // the drawer's entries, shown or not
        List<String> entries = new java.util.ArrayList<>();
        // all walks every TextView, hidden ones too; texts would keep only shown views and miss
        // closed drawer entries.
        for (TextView t : all(web.getWindow().getDecorView(), TextView.class)) entries.add(t.getText().toString());
        assertTrue(entries.containsAll(List.of("Exit", "Reload", "Rotate")));

        // the deep-link and drawer-action screens open on the app's base activities
        assertFalse(Robolectric.buildActivity(DeepLinkActivity.class, new Intent(app, DeepLinkActivity.class)).setup().get().isFinishing());
        DrawerActionViewActivity drawer = Robolectric.buildActivity(DrawerActionViewActivity.class,
                new Intent(app, DrawerActionViewActivity.class)).setup().get();
        idleUntil(() -> false, 200);
        assertFalse(drawer.isFinishing());
    }

    @Test
    public void webViewWithoutAPageSaysSoAndCloses() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        // Without the extra the screen raises a toast, and waiting for it also lets the finish
        // call run first.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        assertTrue(web.isFinishing());
        assertEquals("WebViewActivity received no url", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webViewKeepsItsPageWhenRecreated() throws Exception {
        String url = URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL;
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, url)).setup();
        // a configuration change (the Rotate button) builds the screen anew from its saved state
        controller.recreate();
        WebViewActivity web = controller.get();
        assertFalse(web.isFinishing());
        TrackableWebView view = first(web.getWindow().getDecorView(), TrackableWebView.class);
        assertNotNull(view);
        // Unlike the first test, this reads the view's own URL, taken after the rebuild rather
        // than from the shadow's load record.
        assertEquals(url, view.getUrl());
    }

    @Test
    public void webViewOffersReloadWhenThePageFails() throws Exception {
        String url = URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, url)).setup().get();
        TrackableWebView view = first(web.getWindow().getDecorView(), TrackableWebView.class);
        TextView reload = null;
        for (TextView t : all(web.getWindow().getDecorView(), TextView.class)) {
            // contentEquals compares the CharSequence without converting it; if several views read
            // Reload, the last one found wins.
            if ("Reload".contentEquals(t.getText())) reload = t;
        }
        assertNotNull(reload);
        // Before any failure the reload entry is hidden.
        assertEquals(View.GONE, reload.getVisibility());
        // the page fails to load (no connection) and the web view then ends the load
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The request reports the main frame, so the error concerns the page itself rather than
        // one of its resources.
        client.onReceivedError(view, mainFrameRequest(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // The reload entry is checked only after onPageFinished, in the order a real load follows:
        // error first, then the end of the load.
        client.onPageFinished(view, url);
        assertEquals(View.VISIBLE, reload.getVisibility());
    }

    private static WebResourceRequest mainFrameRequest(String url) {
        // A fixed GET for the main frame with no headers, no redirect and no gesture; only getUrl
        // depends on the argument.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /**
     * Depth-first and pre-order: the root itself is tested first, then each child subtree in index
     * order, and the first match wins. Returns null when nothing in the tree matches. With two web
     * views in separate children, the one under the lower-index child is returned.
     */
    static <V extends View> V first(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
