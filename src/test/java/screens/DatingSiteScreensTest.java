package screens;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import pl.torvavik.os.android.activities.mainview.BrowseSavedMediaActivityMainView;
import pl.torvavik.projects.android.common.activities.errors.KnownIssuesMainViewActivity;
import smsfree.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 27: the dating-site user's known-issues and saved-media screens. */
public class DatingSiteScreensTest extends AppStart {

    @Test
    public void knownIssuesListTheServicesEntriesAndSavedMediaBrowsesTheUsersDisc() throws Exception {
        DatingSiteUser.sessionManager();
        KnownIssuesMainViewActivity issues = Robolectric.buildActivity(KnownIssuesMainViewActivity.class,
                new Intent(app, KnownIssuesMainViewActivity.class)).setup().get();
        View root = issues.getWindow().getDecorView();
        assertTrue(idleUntil(() -> OtherScreensTest.first(root, ExpandableListView.class) != null, 5000));
        ExpandableListView list = OtherScreensTest.first(root, ExpandableListView.class);
        // one group per version tag of the service's text in the user's language
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("Known issues"));

        BrowseSavedMediaActivityMainView media = Robolectric.buildActivity(BrowseSavedMediaActivityMainView.class,
                new Intent(app, BrowseSavedMediaActivityMainView.class)).setup().get();
        idleUntil(() -> false, 300);
        assertFalse(media.isFinishing());
        List<String> folders = texts(media.getWindow().getDecorView());
        assertTrue(folders.toString(), folders.containsAll(List.of("<attachments>", "<films>", "<others>", "<pictures>")));
    }
}
