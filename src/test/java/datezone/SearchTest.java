package datezone;

import android.app.Application;
import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;

import org.jsoup.nodes.Document;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileByNameFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileDetailedFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.fragments.SearchProfileSimpleFragment;
import pl.torvavik.projects.android.datezone.threads.DatezoneSearchThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;

/**
 * Job 16: search by name, with the query DatezoneSearchData builds and the results
 * DatezoneSearchThread parses; the home's search page with its forms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest extends DatingSite {

    /** Gives the test the thread's page parser. */
    static final class Results extends DatezoneSearchThread {
        ProfileItem2[] of(Document page) throws Exception {
            // a new search starts from its first page, which carries the result count (as search() sets it)
            setFirstSearch(true);
            return parseDocument(page);
        }
    }

    @After
    public void endSessionManager() {
        SM.requestDeInitializedState("SM-D", true);
    }

    @Test
    public void findsMembersByName() throws Exception {
        ProfileItem2[] found = search("ola");
        assertEquals(1, found.length);
        assertEquals("ola_z", found[0].getProfileName());
        assertSame(ProfileItem2.EMPTY_RESULT, search("nobody")[0]);
    }

    /** The home's search page: each tab's form has its sort order, which the search sends. */
    @Test
    public void eachSearchFormSendsItsSortOrder() throws Exception {
        DatezoneHomeActivity home = home(startSessionManager(settings), user("anna_k", "anna-pass1"), settings);
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 5);
        assertTrue(idleUntil(() -> !all(root, TabLayout.class).isEmpty(), 5000));
        NavSearchProfileFragment page = null;
        for (Fragment f : home.getFragmentManager().getFragments()) if (f instanceof NavSearchProfileFragment && f.isVisible()) page = (NavSearchProfileFragment) f;
        TabLayout tabs = all(page.getView(), TabLayout.class).get(0);
        List<Class<?>> forms = List.of(SearchProfileByNameFragment.class, SearchProfileSimpleFragment.class, SearchProfileDetailedFragment.class);
        for (int tab = 0; tab < forms.size(); tab++) {
            tabs.getTabAt(tab).select();
            idleUntil(() -> false, 300);
            CommonSearchFragment form = (CommonSearchFragment) page.getCurrentPagerFragment();
            assertEquals(forms.get(tab), form.getClass());
            assertTrue(form.getView().findViewById(R.id.trSortOrder).isShown());
            // the user picks "recently active"; the search sends the form's criteria with it
            Spinner sortOrder = form.getView().findViewById(R.id.spSortOrder);
            assertEquals(2, sortOrder.getCount());
            sortOrder.setSelection(1);
            assertTrue(form.getSearchData().getQuery().endsWith("&data_akcji=DESC"));
        }
    }

    private ProfileItem2[] search(String nick) throws Exception {
        DatezoneSearchData data = new DatezoneSearchData(1);
        data.settNick(nick);
        // as BaseSearchThread.getDocument: the search address, '?', the query
        Document page = HttpClient.getClient(settings).getGetAsHttpRaw(data.getSearchUrl() + "?" + data.getQuery())
                .getAsDocumentForUTF8();
        return new Results().of(page);
    }
}
