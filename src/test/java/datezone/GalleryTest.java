package datezone;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.GalleryView;
import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.ShowMediaGalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the media gallery (ShowMediaGalleryActivity) opened
 * from the home's content page: the picture, a swipe to the next one, and its actions (like,
 * comments, save), each answered in the gallery's message line; a member's own picture can't be
 * liked, and an empty comment stays unsent.
 */
public class GalleryTest extends MediaSite {

    @Test
    public void theGalleryShowsAPictureSwipesLikesCommentsAndSaves() throws Exception {
        ShowMediaGalleryActivity gallery = openGalleryFromTheContentPage("marek_w", "marek-pass1");
        View root = gallery.getWindow().getDecorView();
        ImageView picture = root.findViewById(GalleryView.GALLERY_ITEM_VIEW_ID);
        assertTrue(picture.getDrawable() != null && picture.getHeight() == ((View) picture.getParent()).getHeight());

        // a swipe to the left shows the next picture of the list
        String first = gallery.getGalleryItem().getItemId();
        swipeLeft(gallery, picture);
        assertTrue(idleUntil(() -> !first.equals(gallery.getGalleryItem().getItemId()) && picture.getDrawable() != null, 8000));

        action(gallery, gallery.getString(R.string.itemLike_title));
        assertTrue(idleUntil(() -> gallery.getString(R.string.liked_ok).equals(liner(gallery)), 8000));

        // the comments entry opens its menu (show, add)
        ExtendedDialog prompt = commentPrompt(gallery);
        prompt.getPromptInputView().setText("Piękne światło.");
        prompt.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        // the site's reply lists the new comment first, by this user
        assertTrue(idleUntil(() -> "Twój komentarz został dodany!".equals(liner(gallery)), 8000));

        action(gallery, gallery.getString(R.string.itemSave_title));
        assertTrue(idleUntil(() -> "Zapisano treść do pliku".equals(liner(gallery)), 8000));
    }

    @Test
    public void ownPicturesCantBeLikedAndEmptyCommentsStayUnsent() throws Exception {
        ShowMediaGalleryActivity gallery = openGalleryFromTheContentPage("anna_k", "anna-pass1");
        // the newest picture is her own
        assertEquals("anna_k", gallery.getGalleryItem().getUserName());
        action(gallery, gallery.getString(R.string.itemLike_title));
        assertTrue(idleUntil(() -> gallery.getString(R.string.liked_error).equals(liner(gallery)), 8000));

        ExtendedDialog prompt = commentPrompt(gallery);
        prompt.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        idleUntil(() -> false, 1000);
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.getPromptInputView().getError());
    }

    /**
     * The member's home, its content page's newest women's pictures, and the first of them
     * tapped: the gallery it starts, once its picture is shown. The picture view must settle: a
     * view that keeps asking for layouts fails here instead of spinning.
     */
    private ShowMediaGalleryActivity openGalleryFromTheContentPage(String login, String password) throws Exception {
        View root = page(login, password, 7);
        ((Spinner) root.findViewById(R.id.spContentType)).setSelection(1);
        root.findViewById(R.id.btShow).performClick();
        assertTrue(idleUntil(() -> !all(root, RecyclerView.class).isEmpty() && all(root, RecyclerView.class).get(0).getChildCount() > 0, 8000));
        all(root, RecyclerView.class).get(0).getChildAt(0).performClick();
        assertEquals(ShowMediaGalleryActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        ShowMediaGalleryActivity gallery = started(ShowMediaGalleryActivity.class);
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

    /** The prompt that the comments entry's "add" opens. */
    private ExtendedDialog commentPrompt(ShowMediaGalleryActivity gallery) throws InterruptedException {
        action(gallery, gallery.getString(R.string.itemComments_title));
        ListPopupWindow popup = shadowOf(app).getLatestListPopupWindow();
        assertTrue("popup shown", popup != null && popup.isShowing());
        View add = null;
        for (TextView t : all(popup.getListView(), TextView.class)) if (gallery.getString(R.string.itemCommentsAdd_title).equals(t.getText().toString())) add = t;
        assertNotNull("no add entry in " + texts(popup.getListView()), add);
        add.performClick();
        // the prompt is posted from the task's looper thread: until it shows, an earlier dialog is the latest
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExtendedDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((ExtendedDialog) ShadowDialog.getLatestDialog()).getPromptInputView() != null, 5000));
        return (ExtendedDialog) ShadowDialog.getLatestDialog();
    }
}
