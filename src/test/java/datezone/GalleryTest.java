package datezone;


import org.jsoup.nodes.Document;
import org.junit.Test;

import java.util.List;

import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks.GalleryItemRateTask;
import pl.torvavik.projects.android.datezone.network.URLS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: the media gallery's actions on its items (swipe through the holder, like, comment, show
 * comments), run by the gallery tasks (dao.sets.Tasks) as ShowMediaGalleryActivity starts them,
 * with the site's replies read by the rules the activity applies (span.like "liked", the first
 * comment's author).
 */
public class GalleryTest extends MediaSite {

    static int position(GalleryItemHolder holder, String itemId) {
        for (int i = 0; i < holder.getGalleryItemList().size(); i++) if (itemId.equals(holder.getGalleryItemList().get(i).getItemId())) return i;
        throw new AssertionError("no item " + itemId);
    }

    /** The activity's like rule: a span.like with the class "liked". */
    static boolean liked(Document page) {
        return page.select("span.like").hasClass("liked");
    }

    @Test
    public void aMemberSwipesToAPictureLikesAndCommentsIt() throws Exception {
        signIn("marek_w", "marek-pass1");
        GalleryItemHolder holder = grid(URLS.DatezoneUrls.IMAGES_PAGE + "women/newest/", 1, GalleryItem.ItemType.PIC).holder;
        holder.setCurrentPosition(position(holder, "503"));
        GalleryItem picture = holder.next();
        assertEquals("502", picture.getItemId());
        assertEquals("anna_k", picture.getUserName());

        Viewer viewer = new Viewer();
        picture.setRate(GalleryItemRateTask.NO_RATE); // the menu's "like"
        Document like = viewer.run(picture, 12);
        assertTrue(liked(like));

        Document added = viewer.comment(picture, "Świetne zdjęcie!");
        Comment first = viewer.comments(added).get(0);
        assertEquals("marek_w", first.getUserName());
        assertEquals("Świetne zdjęcie!", first.getText());
        List<Comment> shown = viewer.comments(viewer.run(picture, 15));
        assertEquals("Świetne zdjęcie!", shown.get(0).getText());
    }

    @Test
    public void ownPicturesCantBeLikedPrivateFilmsAreForFriendsAndEmptyCommentsStayUnsent() throws Exception {
        signIn("anna_k", "anna-pass1");
        Viewer viewer = new Viewer();
        GalleryItemHolder holder = grid(URLS.DatezoneUrls.IMAGES_PAGE + "women/newest/", 1, GalleryItem.ItemType.PIC).holder;
        GalleryItem own = holder.getGalleryItemList().get(position(holder, "501"));
        own.setRate(1); // a picked rate: the query is built at once
        Document refused = viewer.run(own, 9);
        assertFalse(liked(refused));
        assertEquals("Nie możesz oceniać własnych materiałów.", refused.select("div.alert p").text());
        assertNull(viewer.comment(own, ""));

        signIn("marek_w", "marek-pass1");
        // anna_k's private film (album 6), as her profile's film album lists it
        GalleryItem film = new GalleryItem(GalleryItem.ItemType.VID, "101", "anna_k", "/videos/601/",
                "https://imgcdn.datezone.com/s1/films/101/601/small_601.png", "601", false);
        Document hidden = viewer.run(film, 15);
        assertTrue(viewer.comments(hidden).isEmpty());
        assertTrue(hidden.select("div.alert-danger").text().contains("nie masz do niego dostępu"));
    }
}
