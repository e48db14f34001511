package smsfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.projects.android.software.devcode.smsfree.gui.settings.SettingsActivity;

import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppStart {

    @Test
    public void probe() throws Exception {
        PreferenceActivity a = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        idleUntil(() -> false, 500);
        ListAdapter ad = a.getListAdapter();
        System.out.println("PROBE adapter " + ad + " count " + (ad == null ? -1 : ad.getCount()));
        int n = ad == null ? 0 : ad.getCount();
        for (int i = 0; i < n; i++) {
            Object item = ad.getItem(i);
            System.out.println("PROBE item " + i + " " + item);
            PreferenceActivity.Header h = null;
            try { h = (PreferenceActivity.Header) item.getClass().getMethod("getHeader").invoke(item); } catch (Throwable e) { System.out.println("PROBE no getHeader " + e); }
            if (item instanceof PreferenceActivity.Header) h = (PreferenceActivity.Header) item;
            if (h == null) continue;
            System.out.println("PROBE header id=" + h.id + " title=" + h.getTitle(a.getResources()) + " fragment=" + h.fragment);
            try { a.onHeaderClick(h, i); } catch (Throwable e) { System.out.println("PROBE click failed " + e); e.printStackTrace(System.out); }
            idleUntil(() -> false, 300);
            Intent next = shadowOf(a).getNextStartedActivity();
            System.out.println("PROBE started: " + next + (next != null ? " extras " + next.getExtras() : ""));
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("PROBE dialog: " + d + " showing " + (d != null && d.isShowing()));
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
                try {
                    Activity f = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
                    idleUntil(() -> false, 300);
                    WelcomeTest.print(f.getWindow().getDecorView(), "   F ");
                } catch (Throwable e) { System.out.println("PROBE frag failed " + e); e.printStackTrace(System.out); }
            }
        }
    }
}
