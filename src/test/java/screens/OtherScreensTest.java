package screens;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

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

/** Job 27: the os screens WebViewActivity, DeepLinkActivity and DrawerActionViewActivity on the started app. */
public class OtherScreensTest extends AppStart {

    @Test
    public void webViewLoadsTheGivenPage() throws Exception {
        String url = URLS.Torvavik.ClientServiceAddresses.GET_KNOWN_ISSUES_URL;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, url)).setup().get();
        idleUntil(() -> false, 300);
        assertFalse(web.isFinishing());
        TrackableWebView view = first(web.getWindow().getDecorView(), TrackableWebView.class);
        assertNotNull(view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // the drawer's entries, shown or not
        List<String> entries = new java.util.ArrayList<>();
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
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
        assertTrue(web.isFinishing());
        assertEquals("WebViewActivity received no url", ShadowToast.getTextOfLatestToast());
    }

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
