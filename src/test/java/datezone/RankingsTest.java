package datezone;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.common.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home's rankings page: its form's
 * period, gender, age and type, and "show" adding the ranking the site gives as a grid page.
 */
public class RankingsTest extends MediaSite {

    @Test
    public void theRankingGridListsTheMostLikedPhotosAndProfiles() throws Exception {
        View root = page("tomek_b", "tomek-pass1", 6);
        // all time, women, any age, photos: anna_k's 501 with two likes, then her 502; 503 (only
        // a "don't like") is not ranked
        String likes = root.getContext().getString(R.string.likes_count_label) + " ";
        assertEquals(List.of("anna_k", likes + 2, "anna_k", likes + 1), show(root, 3, 0, 0, 1));
        // all time, everybody, any age, profiles
        assertEquals(List.of("anna_k", likes + 3, "marek_w", likes + 1), show(root, 3, 3, 0, 0));
    }

    /**
     * Picks period, gender, age and type as the form's spinners list them, presses "show" and
     * reads the grid page it adds.
     */
    private List<String> show(View root, int period, int gender, int age, int type) throws InterruptedException {
        ((Spinner) root.findViewById(R.id.spRanksPeriod)).setSelection(period);
        ((Spinner) root.findViewById(R.id.spRanksGender)).setSelection(gender);
        ((Spinner) root.findViewById(R.id.spRanksAge)).setSelection(age);
        ((Spinner) root.findViewById(R.id.spRanksType)).setSelection(type);
        int grids = all(root, RecyclerView.class).size();
        root.findViewById(R.id.btShow).performClick();
        assertTrue(idleUntil(() -> all(root, RecyclerView.class).size() > grids && all(root, RecyclerView.class).get(grids).getChildCount() > 0, 10000));
        return texts(all(root, RecyclerView.class).get(grids));
    }
}
