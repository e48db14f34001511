package screens;

import android.app.Activity;
import android.app.Fragment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import datezone.DatezoneStart;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.sessionguardedpreference.SettingsPreferenceActivity;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.idleUntil;

/** The datezone's settings as a user opens them: from the home's options menu, by their headers and rows. */
abstract class DatezoneScreens extends DatezoneStart {

    /** The home's options menu → Settings. */
    PreferenceActivity settings(DatezoneHomeActivity home) throws InterruptedException {
        shadowOf(home).clickMenuItem(R.id.itemSettings);
        return opened(SettingsPreferenceActivity.class);
    }

    /** Taps the header at that position and returns the screen it shows beside the headers. */
    static <F extends PreferenceFragment> F header(PreferenceActivity settings, int position, Class<F> expected) throws InterruptedException {
        ListView list = settings.getListView();
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idleUntil(() -> false, 300);
        return expected.cast(shown(settings, expected));
    }

    /** The activity the app started last, set up and idle. */
    <A extends Activity> A opened(Class<A> c) throws InterruptedException {
        A a = started(c);
        idleUntil(() -> false, 300);
        return a;
    }

    /** The screen reopened by the shown one (as it restarts itself with a new state), set up. */
    <A extends Activity> A reopened(Class<A> c) throws InterruptedException {
        assertTrue("reopened", idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        return opened(c);
    }

    /** Taps the row of the preference (not a category) with that key or title in the screen's list. */
    static void click(PreferenceFragment f, String key) throws InterruptedException {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && !(item instanceof PreferenceGroup) && (key.equals(((Preference) item).getKey())
                    || key.equals(String.valueOf(((Preference) item).getTitle())))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    static PreferenceFragment shown(Activity a, Class<? extends PreferenceFragment> expected) {
        PreferenceFragment shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment && f.isVisible()) shown = (PreferenceFragment) f;
        }
        assertNotNull("no screen shown", shown);
        assertEquals(expected, shown.getClass());
        return shown;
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
