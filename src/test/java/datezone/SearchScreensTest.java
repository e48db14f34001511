package datezone;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;

import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 16 from the datezone program's start: the home's search pages (by name, simple, detailed)
 * hand their criteria to the app's search worker and open the results grid it fills from the
 * dating site.
 */
public class SearchScreensTest extends DatezoneStart {

    @Test
    public void searchesByNameSimpleAndDetailedReachTheResultsGrid() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 5);
        assertTrue(idleUntil(() -> root.findViewById(R.id.etSBProfileName) != null, 3000));

        ((EditText) root.findViewById(R.id.etSBProfileName)).setText("ol");
        assertEquals(List.of("ola_z"), search(home));

        ViewPager pages = all(root, ViewPager.class).get(0);
        String[] tabs = {"Simple search fragment", "Advanced search fragment"};
        for (int page = 1; page <= tabs.length; page++) {
            for (TextView t : all(root, TextView.class)) {
                if (tabs[page - 1].equals(String.valueOf(t.getText()))) ((View) t.getParent()).performClick();
            }
            idleUntil(() -> false, 300);
            assertEquals(page, pages.getCurrentItem());
            assertEquals(List.of("marek_w", "ola_z", "tomek_b"), search(home));
        }
    }

    /** Presses the toolbar's search and reads the members the results grid shows. */
    private List<String> search(DatezoneHomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.itemSearch);
        ShowProfileListingActivityMainView results = started(ShowProfileListingActivityMainView.class);
        GridView grid = all(results.getWindow().getDecorView(), GridView.class).get(0);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() > 0, 8000));
        idleUntil(() -> false, 200);
        List<String> members = texts(grid);
        members.removeIf(String::isEmpty);
        results.finish();
        return members;
    }
}
