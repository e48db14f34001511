package screens;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import datezone.DatezoneStart;
import pl.torvavik.base.common.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;

/** The datezone's settings as a user opens them: from the home's options menu, by their headers and rows. */
abstract class DatezoneScreens extends DatezoneStart {

    /** The screen reopened by the shown one (as it restarts itself with a new state), set up. */
    <A extends Activity> A reopened(Class<A> c) throws InterruptedException {
        assertTrue("reopened", idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        return opened(c);
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    static List<String> keys(PreferenceFragment f) {
        List<String> out = new ArrayList<>();
        collect(f.getPreferenceScreen(), out);
        return out;
    }

    private static void collect(PreferenceGroup g, List<String> out) {
        for (int i = 0; i < g.getPreferenceCount(); i++) {
            Preference p = g.getPreference(i);
            if (p instanceof PreferenceGroup) collect((PreferenceGroup) p, out);
            else if (p.getKey() != null) out.add(p.getKey());
        }
    }

    static List<String> titles(PreferenceActivity settings) {
        ListAdapter adapter = settings.getListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(String.valueOf(((PreferenceActivity.Header) adapter.getItem(i)).getTitle(settings.getResources())));
        }
        return titles;
    }
}
