package datezone;


import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.base.common.R;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.gallerytasks.GalleryItemRateTask;
import pl.torvavik.projects.android.datezone.network.URLS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the media gallery (ShowMediaGalleryActivity) opened from the home's content page: the
 * picture, a swipe to the next one, and its actions (like, comments, save); and the gallery tasks
 * (dao.sets.Tasks) on their own for the site's refusals, with the site's replies read by the rules
 * the activity applies (span.like "liked", the first comment's author).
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
    public void theGalleryShowsAPictureSwipesLikesCommentsAndSaves() throws Exception {
        ShowMediaGalleryActivity gallery = openGalleryFromTheContentPage();
        View root = gallery.getWindow().getDecorView();
        ImageView picture = root.findViewById(GalleryView.GALLERY_ITEM_VIEW_ID);
        assertTrue(picture.getDrawable() != null && picture.getHeight() == ((View) picture.getParent()).getHeight());

        // a swipe to the left shows the next picture of the list
        String first = gallery.getGalleryItem().getItemId();
        swipeLeft(gallery, picture);
        assertTrue(idleUntil(() -> !first.equals(gallery.getGalleryItem().getItemId()) && picture.getDrawable() != null, 8000));

        action(gallery, "Item Like");
        assertTrue(idleUntil(() -> "Liked ok".equals(liner(gallery)), 8000));

        // the comments entry opens its menu (show, add)
        action(gallery, "Item Comments");
        popupEntry("Item Comments Add").performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExtendedDialog, 5000));
        ExtendedDialog prompt = (ExtendedDialog) ShadowDialog.getLatestDialog();
        prompt.getPromptInputView().setText("Piękne światło.");
        prompt.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        // the site's reply lists the new comment first, by this user
        assertTrue(idleUntil(() -> "Twój komentarz został dodany!".equals(liner(gallery)), 8000));

        action(gallery, "Item Save");
        assertTrue(idleUntil(() -> "Zapisano treść do pliku".equals(liner(gallery)), 8000));
    }

    /**
     * marek_w's home (a web login), its content page's newest women's pictures, and the first of
     * them tapped: the gallery it starts, once its picture is shown. The picture view must settle:
     * a view that keeps asking for layouts fails here instead of spinning.
     */
    private ShowMediaGalleryActivity openGalleryFromTheContentPage() throws Exception {
        SessionManager sm = DatingSite.startSessionManager(Settings.getDefault());
        ISUser user = sm.getUserSet().createNew(sm.getPasswordStorage());
        user.getBaseData().setUserLogin("marek_w");
        user.getBaseData().setUserPassword("marek-pass1");
        DatezoneHomeActivity home = DatingSite.home(sm, user, Settings.getDefault());
        View root = home.getWindow().getDecorView();
        // the home's hint ("Swipe from the left edge to open the menu") holds later messages back until it is tapped
        assertTrue(idleUntil(() -> root.findViewById(android.support.design.R.id.snackbar_action) != null, 5000));
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        DatingSite.tapDrawerEntry(root, 7);
        assertTrue(idleUntil(() -> root.findViewById(R.id.btShow) != null, 5000));
        ((Spinner) root.findViewById(R.id.spContentType)).setSelection(1);
        root.findViewById(R.id.btShow).performClick();
        assertTrue(idleUntil(() -> !all(root, RecyclerView.class).isEmpty() && all(root, RecyclerView.class).get(0).getChildCount() > 0, 8000));
        all(root, RecyclerView.class).get(0).getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowMediaGalleryActivity.class.getName(), started.getComponent().getClassName());

        ShowMediaGalleryActivity gallery = Robolectric.buildActivity(ShowMediaGalleryActivity.class, started).setup().get();
        int[] layouts = {0};
        gallery.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (++layouts[0] > 500) throw new AssertionError("the gallery's layout never settles");
        });
        assertTrue(idleUntil(() -> {
            ImageView picture = gallery.findViewById(GalleryView.GALLERY_ITEM_VIEW_ID);
            return picture != null && picture.getDrawable() != null;
        }, 8000));
        return gallery;
    }

    /** A quick fling from right to left across the view. */
    private static void swipeLeft(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f, from = at[0] + view.getWidth() * 0.8f, to = at[0] + view.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Taps the entry of the gallery's actions drawer with that label. */
    private static void action(ShowMediaGalleryActivity gallery, String label) throws InterruptedException {
        DatingSite.pick(gallery, label);
        idleUntil(() -> false, 300);
    }

    /** The entry of the shown popup list with that text. */
    private View popupEntry(String text) {
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        assertTrue("popup shown", popup != null && popup.isShowing());
        for (TextView t : all(popup.getListView(), TextView.class)) if (text.equals(t.getText().toString())) return t;
        throw new AssertionError("no entry " + text + " in " + texts(popup.getListView()));
    }

    /** The message line (Liner, the design library's snackbar) of the activity. */
    private static String liner(Activity a) {
        TextView text = a.getWindow().getDecorView().findViewById(R.id.liner_text);
        return text != null && text.isShown() ? text.getText().toString() : null;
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
