package datezone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.jsoup.nodes.Document;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home's "My account" (NavMyProfileFragment): the
 * About me page shows the text the site holds and the toolbar's save stores a new one, and its
 * place group the member's own country; the password page refuses a wrong current password and
 * changes it with the right one; the photo albums page adds an album from the toolbar and, on the
 * album's own screen, a picture picked on the device; the site's refusals (a taken album name, a
 * file that is no picture) show on the home's message line; an album item's menu shows the item's
 * comments.
 */
public class MyProfileTest extends DatezoneStart {

    DatezoneHomeActivity home;

    /** The member's home after the login, once the dashboard shows the own profile, opened on "My account" and its page. */
    View myAccount(String login, String password, int page) throws Exception {
        home = logIn(login, password);
        View root = home.getWindow().getDecorView();
        assertTrue(idleUntil(() -> texts(root).contains("Account statistics"), 8000));
        // the home's hint ("Swipe from the left edge to open the menu") holds later messages back until it is tapped
        assertTrue(idleUntil(() -> root.findViewById(android.support.design.R.id.snackbar_action) != null, 5000));
        root.findViewById(android.support.design.R.id.snackbar_action).performClick();
        DatingSite.pick(home, home.getString(R.string.my_account_fragment_title));
        idle(1000);
        all(root, ViewPager.class).get(0).setCurrentItem(page);
        idle(2000);
        return root;
    }

    static void idle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    /** A page of the site as the member's session reads it. */
    Document get(String url) throws Exception {
        ISessionManager sessions = app.getSessionManager();
        String cookies = sessions.getCurrentUser().getUserWebPart().getCookieStringForLang(sessions.getSettings().getUserContentLangOrDefaultSupported());
        return HttpClient.getDefaultRetryTimeoutClient(cookies, sessions.getSettings()).getGetAsHttpRaw(url).getAsDocumentForUTF8();
    }

    /** The site's answer to a form posted with the member's session, as a browser posts it. */
    Document post(String url, String body) throws Exception {
        ISessionManager sessions = app.getSessionManager();
        String cookies = sessions.getCurrentUser().getUserWebPart().getCookieStringForLang(sessions.getSettings().getUserContentLangOrDefaultSupported());
        return HttpClient.getDefaultRetryTimeoutClient(cookies, sessions.getSettings()).postGetAsHttpRaw(url, body).getAsDocumentForUTF8();
    }

    @Test
    public void aboutMeShowsTheSitesTextAndTheToolbarsSaveStoresANewOne() throws Exception {
        View root = myAccount("ola_z", "ola-pass12", 0);
        // the About me page: its "About me" group opened, the text the site holds
        ExpandableListView groups = all(root, ExpandableListView.class).get(0);
        groups.collapseGroup(0);
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            if (home.getString(R.string.tvAboutMeData_text).equals(((TextView) groups.getExpandableListAdapter().getGroupView(g, false, null, groups)).getText().toString())) {
                groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            }
        }
        idle(500);
        EditText about = root.findViewById(R.id.etAboutMe);
        assertTrue(about.isShown());
        assertEquals("Tańczę salsę.", about.getText().toString());

        // a new text, saved with the toolbar's save item: the site holds it
        about.setText("Salsa i bachata.");
        for (TextView t : all(root, TextView.class)) if (t.isShown() && home.getString(R.string.itemSave_title).contentEquals(t.getText())) t.performClick();
        idle(2000);
        Document panel = get(URLS.DatezoneUrls.USER_PANEL_PAGE);
        assertEquals("Salsa i bachata.", panel.select("input[name=aUserDane[o_mnie]]").val());
        // the place group sent her place back with it
        assertEquals("Warszawa", panel.select("input[name=aUserDane[miejscowosc]]").val());
    }

    /** The password page: fills both fields and presses its button. */
    void changePassword(View root, String current, String next) throws InterruptedException {
        ((EditText) root.findViewById(R.id.etOldPassword)).setText(current);
        ((EditText) root.findViewById(R.id.etNewPassword)).setText(next);
        root.findViewById(R.id.tbChangePassword).performClick();
        idle(3000);
    }

    @Test
    public void thePlaceGroupShowsTheMembersOwnCountry() throws Exception {
        View root = myAccount("ola_z", "ola-pass12", 0);
        // the About me page's place group opened: the country the site holds for her
        ExpandableListView groups = all(root, ExpandableListView.class).get(0);
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            if (home.getString(R.string.tvRestDataZamieszkaniePobyt_text).equals(((TextView) groups.getExpandableListAdapter().getGroupView(g, false, null, groups)).getText().toString())) {
                groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            }
        }
        assertTrue(idleUntil(() -> "Polska".equals(picked(root, R.id.npCountry)), 5000));
    }

    /** The value a picker of the page shows, or null. */
    private static String picked(View root, int id) {
        NumberPicker picker = root.findViewById(id);
        return picker == null || picker.getDisplayedValues() == null ? null : picker.getDisplayedValues()[picker.getValue()];
    }

    @Test
    public void thePasswordPageRefusesAWrongPasswordAndChangesItWithTheRightOne() throws Exception {
        View root = myAccount("marek_w", "marek-pass1", 3);
        changePassword(root, "not-my-password", "marek-rower-2026");
        assertEquals("marek-pass1", app.getSessionManager().getCurrentUser().getBaseData().getPassword());
        assertEquals("not-my-password", ((EditText) root.findViewById(R.id.etOldPassword)).getText().toString());

        changePassword(root, "marek-pass1", "marek-rower-2026");
        assertEquals("marek-rower-2026", app.getSessionManager().getCurrentUser().getBaseData().getPassword());
        assertEquals("", ((EditText) root.findViewById(R.id.etOldPassword)).getText().toString());
        // the site now takes the new one as the current password (and the member has the old one back)
        changePassword(root, "marek-rower-2026", "marek-pass1");
        assertEquals("marek-pass1", app.getSessionManager().getCurrentUser().getBaseData().getPassword());
    }

    @Test
    public void aNewPasswordWithAPlusSignIsTheOneTheSiteHolds() throws Exception {
        View root = myAccount("marek_w", "marek-pass1", 3);
        ((EditText) root.findViewById(R.id.etOldPassword)).setText("marek-pass1");
        ((EditText) root.findViewById(R.id.etNewPassword)).setText("tango+salsa");
        root.findViewById(R.id.tbChangePassword).performClick();
        assertTrue(runUntil(() -> "tango+salsa".equals(app.getSessionManager().getCurrentUser().getBaseData().getPassword()), 8000));
        // the site's password form as a browser sends it: the site takes that very password as the current one
        Document answer = post(URLS.DatezoneUrls.CHANGE_PASSWORD_PAGe, "save_password=1&current_password="
                + URLEncoder.encode("tango+salsa", "UTF-8") + "&new_password=marek-pass1");
        assertTrue(answer.text(), answer.text().contains("Hasło zostało zmienione."));
    }

    /** The shown dialog with that text: its prompt filled and its button with that label pressed. */
    static void answer(String dialogText, String input, String button) {
        ExtendedDialog dialog = (ExtendedDialog) shownDialogWith(dialogText);
        dialog.getPromptInputView().setText(input);
        for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) if (button.contentEquals(t.getText())) t.performClick();
    }

    @Test
    public void anAlbumAddedFromTheToolbarTakesAPicturePickedOnItsOwnScreen() throws Exception {
        View root = myAccount("tomek_b", "tomek-pass1", 1);
        shadowOf(home).clickMenuItem(R.id.itemAdd);
        answer("Add album", "Lato", home.getString(R.string.itemAdd_title));
        // the album's own screen: its items and the button that adds one
        openAlbum(root, "Lato");
        pick(root, "Plaża", picture());
        assertTrue(runUntil(() -> texts(root.findViewById(R.id.lvMyProfileAlbumsItems)).stream().anyMatch(t -> t.startsWith("Plaża\n")), 8000));
    }

    /** The albums page's album of that name, once listed, opened on its own screen. */
    static void openAlbum(View root, String name) throws InterruptedException {
        ListView albums = root.findViewById(R.id.lvMyProfileAlbums);
        assertTrue(runUntil(() -> texts(albums).contains(name), 5000));
        tap(albums, albums.getChildAt(0));
        assertTrue(runUntil(() -> texts(root).contains(root.getContext().getString(R.string.album_content) + name), 5000));
    }

    /** The open album's button that adds an item: a description, then the file picked in the device's picker. */
    void pick(View root, String description, File file) {
        all(root, FloatingActionButton.class).get(0).performClick();
        answer(home.getString(R.string.add_description_optional), description, home.getString(R.string.select_picture));
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Whether a message line (Liner, the design library's snackbar) on the home shows that text. */
    boolean linerShows(String text) {
        for (TextView t : all(home.getWindow().getDecorView(), TextView.class)) {
            if (t.getId() == R.id.liner_text && t.isShown() && text.contentEquals(t.getText())) return true;
        }
        return false;
    }

    @Test
    public void theSiteRefusesATakenAlbumNameAndAFileThatIsNoPicture() throws Exception {
        View root = myAccount("marek_w", "marek-pass1", 1);
        ListView albums = root.findViewById(R.id.lvMyProfileAlbums);
        assertTrue(runUntil(() -> texts(albums).contains("Rower"), 5000));
        shadowOf(home).clickMenuItem(R.id.itemAdd);
        answer("Add album", "Rower", home.getString(R.string.itemAdd_title));
        assertTrue(runUntil(() -> linerShows("Masz już album o tej nazwie."), 5000));
        assertEquals(1, albums.getAdapter().getCount());

        openAlbum(root, "Rower");
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        pick(root, "Notatki", notes);
        assertTrue(runUntil(() -> linerShows("Przesłany plik nie jest zdjęciem."), 8000));
        assertEquals(2, ((ListView) root.findViewById(R.id.lvMyProfileAlbumsItems)).getAdapter().getCount());
    }

    @Test
    public void anOwnAlbumItemShowsItsComments() throws Exception {
        View root = myAccount("anna_k", "anna-pass1", 1);
        openAlbum(root, "Góry");
        // the first item's menu and its "Show comments"
        ListView items = root.findViewById(R.id.lvMyProfileAlbumsItems);
        tap(items, items.getChildAt(0));
        ListView menu = shadowOf(app).getLatestListPopupWindow().getListView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains("Show comments")) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        String title = home.getString(R.string.comments_to_picture);
        assertTrue(runUntil(() -> shownDialogWith(title) != null, 5000));
        List<String> shown = dialogTexts(title);
        assertTrue(shown.toString(), shown.contains("Byłem tam w zeszłym roku.") && shown.contains("Piękny widok!"));
    }

    /** A picture on the device. */
    File picture() throws Exception {
        File file = new File(app.getFilesDir(), "plaza.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
