package datezone;

import android.app.Application;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.torvavik.base.common.network.http.HttpClient;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.threads.DatezoneSearchThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 16: search by name, with the query DatezoneSearchData builds and the results DatezoneSearchThread parses. */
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

    @Test
    public void findsMembersByName() throws Exception {
        ProfileItem2[] found = search("ola");
        assertEquals(1, found.length);
        assertEquals("ola_z", found[0].getProfileName());
        assertSame(ProfileItem2.EMPTY_RESULT, search("nobody")[0]);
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
