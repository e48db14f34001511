package datezone;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.base.common.network.http.UtilsHttp;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.Album;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.software.devcode.smsfree.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 19: the home's "My account" (NavMyProfileFragment: the About me page with the toolbar's
 * save, the photo albums page, the password page), and the own profile's requests its fragments
 * send where a test can't reach their dialogs and the device's picker (MyAlbumFragment's album
 * add / upload / delete built by dao.Album), read as those fragments read the site's replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyProfileTest extends DatingSite {

    ISUser user;

    @After
    public void endSessionManager() {
        SM.requestDeInitializedState("SM-D", true);
    }

    /**
     * The member's home after the web login (as the login screen hands the authorised user to
     * the session manager), opened on "My account" and its page.
     */
    View myAccount(String login, String password, int page) throws Exception {
        user = user(login, password);
        View root = home(startSessionManager(settings), user, settings).getWindow().getDecorView();
        idle(300);
        tapDrawerEntry(root, 1);
        idle(1000);
        pager(root).setCurrentItem(page);
        idle(2000);
        return root;
    }

    static ViewPager pager(View root) {
        return all(root, ViewPager.class).get(0);
    }

    static void idle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    /** ChangePassword's page: fills both fields and presses its button. */
    void changeOnPage(View root, String current, String next) throws InterruptedException {
        ((EditText) root.findViewById(R.id.etOldPassword)).setText(current);
        ((EditText) root.findViewById(R.id.etNewPassword)).setText(next);
        root.findViewById(R.id.tbChangePassword).performClick();
        idle(3000);
    }

    @Test
    public void aboutMeShowsTheSitesTextAndTheToolbarsSaveStoresANewOne() throws Exception {
        user = user("ola_z", "ola-pass12");
        DatezoneHomeActivity home = home(startSessionManager(settings), user, settings);
        // the profile parse the dashboard started reads the user panel
        assertTrue(idleUntil(() -> user.getProfile().isValid(), 5000));
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 1);
        idle(1000);
        // the About me page: its "About Me Data" group opened, the text the site holds
        ExpandableListView groups = all(root, ExpandableListView.class).get(0);
        groups.collapseGroup(0);
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            if ("About Me Data".equals(((TextView) groups.getExpandableListAdapter().getGroupView(g, false, null, groups)).getText().toString())) {
                groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            }
        }
        idle(500);
        EditText about = root.findViewById(R.id.etAboutMe);
        assertTrue(about.isShown());
        assertEquals("Tańczę salsę.", about.getText().toString());

        // a new text, saved with the toolbar's save item: the site holds it
        about.setText("Salsa i bachata.");
        for (TextView t : all(root, TextView.class)) if (t.isShown() && "Item Save".contentEquals(t.getText())) t.performClick();
        idle(2000);
        Document panel = get(URLS.DatezoneUrls.USER_PANEL_PAGE);
        assertEquals("Salsa i bachata.", panel.select("input[name=aUserDane[o_mnie]]").val());
        // the place group sent her place back with it
        assertEquals("Warszawa", panel.select("input[name=aUserDane[miejscowosc]]").val());
    }

    @Test
    public void myAccountListsThePhotoAlbumsAndChangesThePassword() throws Exception {
        View account = myAccount("marek_w", "marek-pass1", 1);
        assertTrue(texts(account).toString(), texts(account).contains("Rower"));
        pager(account).setCurrentItem(3);
        idle(1000);
        changeOnPage(account, "marek-pass1", "marek-rower-2026");
        assertEquals("marek-rower-2026", user.getBaseData().getPassword());
        assertEquals("", ((EditText) account.findViewById(R.id.etOldPassword)).getText().toString());
        assertTrue(logIn("marek_w", "marek-rower-2026").getUserWebPart().isAuthorized());
        changePassword("marek-rower-2026", "marek-pass1");
    }

    @Test
    public void aWrongOldPasswordLeavesThePasswordAndTheFields() throws Exception {
        View account = myAccount("tomek_b", "tomek-pass1", 3);
        changeOnPage(account, "not-my-password", "tomek-pass2");
        assertEquals("tomek-pass1", user.getBaseData().getPassword());
        assertEquals("not-my-password", ((EditText) account.findViewById(R.id.etOldPassword)).getText().toString());
        assertTrue(logIn("tomek_b", "tomek-pass1").getUserWebPart().isAuthorized());
    }

    Document post(String url, String query) throws Exception {
        return HttpClient.getDefaultRetryTimeoutClient(cookies(user), settings).postGetAsHttpRaw(url, query).getAsDocumentForUTF8();
    }

    Document get(String url) throws Exception {
        return HttpClient.getDefaultRetryTimeoutClient(cookies(user), settings).getGetAsHttpRaw(url).getAsDocumentForUTF8();
    }

    /** The site's message, as the fragments read it. */
    static String message(Document page) {
        return MessageManager.ErrorMessages.tryGetMessageOrThrow(page).getMessageText();
    }

    /** MyAlbumFragment's album list (Album's parser of the list page). */
    List<Album> albums() throws Exception {
        return new Album(get(URLS.DatezoneUrls.MY_ALBUMS_LIST_PAGE + "albumy_zdjec"), "albumy_zdjec").getAlbumList();
    }

    Album album(String description) throws Exception {
        for (Album a : albums()) if (a.getAlbumDescription().equals(description)) return a;
        return null;
    }

    /** ChangePassword's form. */
    Document changePassword(String current, String next) throws Exception {
        return post(URLS.DatezoneUrls.CHANGE_PASSWORD_PAGe, UtilsHttp.joinPairs(UtilsHttp.getPairUnEncoded("save_password", "1"),
                UtilsHttp.getPairUnEncoded("current_password", current), UtilsHttp.getPairUnEncoded("new_password", next)));
    }

    /** A picture picked on the device (a file in the cache, as MyAlbumFragment copies it). */
    static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plaza.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** MyAlbumFragment.addFileAlbum: the multipart upload of the album's new item. */
    Document upload(Album album, File file) throws Exception {
        album.setNewItemDescription("Plaża");
        album.setFileToTempItem(file);
        return HttpClient.getDefaultRetryTimeoutClient(cookies(user), settings)
                .postMultipart(URLS.DatezoneUrls.ALBUM_MODE_GALLERY_PAGE + "galeria", album.getMultiParts("albumy_zdjec", "save"))
                .getAsDocumentForUTF8();
    }

    @Test
    public void aMemberKeepsAnAlbumWithAnUpload() throws Exception {
        user = logIn("ola_z", "ola-pass12");
        // (Album's query goes unencoded with the character count as its length: ASCII names)
        Album summer = new Album("Lato", false);
        summer.setType(Album.PUBLIC);
        assertEquals("Album został dodany.", message(post(summer.getActionURL("albumy_zdjec", Album.SUBACTION_ADD), summer.getQuery())));
        Album listed = album("Lato");
        assertFalse(listed.isAlbumPrivate());
        assertEquals("Zdjęcie zostało dodane.", message(upload(listed, picture())));
        Element row = get(listed.getAlbumEditHref()).select(Album.getItemSelectEditTable("galeria")).first();
        assertEquals("Plaża", row.select("td").get(2).select("p").first().text());
        // deleting the ticked item, then the album, as MyAlbumFragment posts them
        String checkbox = row.select("td").last().select("input").attr("name");
        post(listed.getAlbumEditHref(), URLEncoder.encode(checkbox, "UTF-8") + "=on&subaction=usun_zaznaczone");
        assertTrue(get(listed.getAlbumEditHref()).select(Album.getItemSelectEditTable("galeria")).isEmpty());
        post(listed.getActionURL("albumy_zdjec", Album.SUBACTION_REMOVE), URLEncoder.encode("albumy[" + listed.getAlbumName() + "]", "UTF-8") + "=on");
        assertNull(album("Lato"));
    }

    @Test
    public void anOwnAlbumItemShowsItsComments() throws Exception {
        user = logIn("anna_k", "anna-pass1");
        // MyAlbumFragment: the album's rows, then the first item's comments from its edit link
        Element row = get(album("Góry").getAlbumEditHref()).select(Album.getItemSelectEditTable("galeria")).first();
        List<Comment> comments = Comment.getComments(RuntimeEnvironment.getApplication(),
                get(row.select("td").get(0).select("a").attr("href")), "comments.class.base");
        assertEquals("marek_w", comments.get(0).getUserName());
        assertEquals("Byłem tam w zeszłym roku.", comments.get(0).getText());
        assertEquals(2, comments.size());
    }

    @Test
    public void theSiteRefusesATakenAlbumNameAndAFileThatIsNoPicture() throws Exception {
        user = logIn("marek_w", "marek-pass1");
        Album bikes = new Album("Rower", false);
        bikes.setType(Album.PUBLIC);
        assertEquals("Masz już album o tej nazwie.", message(post(bikes.getActionURL("albumy_zdjec", Album.SUBACTION_ADD), bikes.getQuery())));
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        assertEquals("Przesłany plik nie jest zdjęciem.", message(upload(album("Rower"), text)));
        assertEquals(2, get(album("Rower").getAlbumEditHref()).select(Album.getItemSelectEditTable("galeria")).size());
    }
}
