package datezone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.FetchRatesOnClickListener;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 21 (rankings): RankingFragment's search form (its layout) with FetchRatesOnClickListener on
 * its "show" button; the ranking grid is the holder GalleryResponseHandler makes of the page.
 */
public class RankingsTest extends MediaSite {

    final View form = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get())
            .inflate(R.layout.ranks_search_fragment_layout, null);

    /** Picks period, gender, age and type as the form's spinners list them and presses "show". */
    Grid show(int period, int gender, int age, int type) throws InterruptedException {
        ((Spinner) form.findViewById(R.id.spRanksPeriod)).setSelection(period);
        ((Spinner) form.findViewById(R.id.spRanksGender)).setSelection(gender);
        ((Spinner) form.findViewById(R.id.spRanksAge)).setSelection(age);
        ((Spinner) form.findViewById(R.id.spRanksType)).setSelection(type);
        Grid grid = new Grid();
        form.findViewById(R.id.btShow).setOnClickListener(new FetchRatesOnClickListener(grid, false));
        form.findViewById(R.id.btShow).performClick();
        CheckBox warning = form.findViewById(R.id.cbRanksWithNoLoginWarning);
        idleUntil(() -> grid.holder != null || grid.error != null || !warning.isChecked() && warning.getError() != null, 10000);
        return grid;
    }

    static List<String> ranks(Grid grid) {
        List<String> rows = new ArrayList<>();
        for (GalleryItem item : grid.holder.getGalleryItemList()) rows.add(item.getUserName() + " " + item.getRate());
        return rows;
    }

    @Test
    public void theRankingGridListsTheMostLikedPhotosAndProfiles() throws Exception {
        ((CheckBox) form.findViewById(R.id.cbRanksWithNoLoginWarning)).setChecked(true);
        // all time, women, any age, photos: anna_k's 501 has the most likes; 503 (only a
        // "don't like") is not ranked
        List<GalleryItem> photos = show(3, 0, 0, 1).holder.getGalleryItemList();
        assertEquals("501", photos.get(0).getItemId());
        assertEquals(2, photos.get(0).getRate());
        for (GalleryItem item : photos) assertTrue(!"503".equals(item.getItemId()) && item.getRate() <= photos.get(0).getRate());
        // all time, everybody, any age, profiles
        List<String> profiles = ranks(show(3, 3, 0, 0));
        assertTrue(profiles.toString(), profiles.get(0).startsWith("anna_k ") && profiles.contains("marek_w 1"));
    }

    @Test
    public void todaysRankingCountsTodaysLikesOnceTheWarningIsAccepted() throws Exception {
        CheckBox warning = form.findViewById(R.id.cbRanksWithNoLoginWarning);
        Grid refused = show(0, 0, 0, 1);
        assertNull(refused.holder);
        assertNotNull(warning.getError());

        warning.setChecked(true);
        int before = likesToday("502");
        signIn("tomek_b", "tomek-pass1");
        GalleryItemHolder holder = grid(URLS.DatezoneUrls.IMAGES_PAGE + "women/newest/", 1, GalleryItem.ItemType.PIC).holder;
        GalleryItem picture = holder.getGalleryItemList().get(GalleryTest.position(holder, "502"));
        picture.setRate(1);
        new Viewer().run(picture, 12);
        assertEquals(before + 1, likesToday("502"));
    }

    /** Today's likes of a photo of the women's ranking (0 when not ranked). */
    int likesToday(String itemId) throws InterruptedException {
        for (GalleryItem item : show(0, 0, 0, 1).holder.getGalleryItemList()) if (itemId.equals(item.getItemId())) return item.getRate();
        return 0;
    }
}
