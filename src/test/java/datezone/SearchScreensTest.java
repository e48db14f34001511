package datezone;

import android.app.Fragment;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.os.android.threads.BotSearchThread;
import pl.torvavik.projects.android.common.dao.profile.ProfileItem2;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.adapters.ProfileListAdapter;
import pl.torvavik.projects.android.datezone.dao.DatezoneSearchData;
import pl.torvavik.projects.android.datezone.dao.SearchData;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileListingActivityMainView;
import pl.torvavik.projects.android.datezone.gui.user.search.CommonSearchFragment;
import pl.torvavik.projects.android.datezone.gui.user.search.NavSearchProfileFragment;
import replacement.ReplacementServers;

import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home's search pages (by name, simple, detailed)
 * hand their criteria, with the sort order the user picks, to the app's search worker and open
 * the results grid it fills from the dating site, with the result count in the results screen's
 * subtitle, in the toolbar's text colour, on every search (none found: the no-results dialog); the
 * criteria give the same query after a parcel; a search saved under a name is what the save dialog
 * lists; a result row rebound to the no-results marker opens no profile; a search with the site out
 * of reach ends, its progress down.
 */
public class SearchScreensTest extends DatezoneStart {

    @Test
    public void eachSearchShowsItsResultsWithTheirCountAndASavedSearchIsListed() throws Exception {
        DatezoneHomeActivity home = openSearchByName();
        View root = home.getWindow().getDecorView();

        // a name nobody has: the results screen says so
        ((EditText) root.findViewById(R.id.etSBProfileName)).setText("nobody");
        assertEquals(List.of("Results: 0", "BRAK WYNIKÓW"), search(home));
        assertTrue(shownDialogWith("No results found") != null);
        ((EditText) root.findViewById(R.id.etSBProfileName)).setText("ol");

        ViewPager pages = all(root, ViewPager.class).get(0);
        String[] tabs = {null, home.getString(R.string.simple_search_fragment_title), home.getString(R.string.advanced_search_fragment_title)};
        List<String> everybody = List.of("Results: 3", "marek_w", "ola_z", "tomek_b");
        List<List<String>> found = List.of(List.of("Results: 1", "ola_z"), everybody, everybody);
        for (int page = 0; page < tabs.length; page++) {
            for (TextView t : all(root, TextView.class)) {
                if (String.valueOf(t.getText()).equals(tabs[page])) ((View) t.getParent()).performClick();
            }
            idleUntil(() -> false, 300);
            assertEquals(page, pages.getCurrentItem());
            // each form has its sort order: the user picks "recently active", which its search sends
            CommonSearchFragment form = null;
            for (Fragment f : home.getFragmentManager().getFragments()) {
                if (f instanceof NavSearchProfileFragment && f.isVisible()) form = (CommonSearchFragment) ((NavSearchProfileFragment) f).getCurrentPagerFragment();
            }
            Spinner sortOrder = form.getView().findViewById(R.id.spSortOrder);
            assertTrue(sortOrder.isShown());
            assertEquals(2, sortOrder.getCount());
            sortOrder.setSelection(1);
            assertTrue(form.getSearchData().getQuery().endsWith("&data_akcji=DESC"));
            // the criteria through a parcel (as a Bundle keeps them): the same query
            Parcel parcel = Parcel.obtain();
            form.getSearchData().writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(form.getSearchData().getQuery(), DatezoneSearchData.CREATOR.createFromParcel(parcel).getQuery());
            parcel.recycle();
            assertEquals(found.get(page), search(home));
        }

        // the detailed search saved as "warsaw": the save dialog lists it alone
        shadowOf(home).clickMenuItem(R.id.itemSave);
        shownDialogWith(home.getString(R.string.itemSave_criteria)).findViewById(R.id.btnAdd).performClick();
        ExtendedDialog name = (ExtendedDialog) ShadowDialog.getLatestDialog();
        name.getPromptInputView().setText("warsaw");
        name.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
        assertTrue(idleUntil(() -> !name.isShowing(), 3000));
        shadowOf(home).clickMenuItem(R.id.itemSave);
        idleUntil(() -> false, 300);
        assertEquals(List.of("warsaw"), texts(all(shownDialogWith(home.getString(R.string.itemSave_criteria)).getWindow().getDecorView(), ListView.class).get(0)));

        // the last results' first row, a member's, rebound to the no-results marker (a search
        // finding none in the same grid): it opens no profile and shows no online label
        ProfileListAdapter adapter = (ProfileListAdapter) lastGrid.getAdapter();
        View row = lastGrid.getChildAt(0);
        assertTrue(row.findViewById(R.id.image).hasOnClickListeners());
        // first the same member again with her online state changed: the row shows the new colour
        ProfileItem2 member = adapter.getItem(0);
        int flag = member.getOnlineFlag() == ProfileItem2.OnlineFlag.ONLINE ? ProfileItem2.OnlineFlag.OFFLINE : ProfileItem2.OnlineFlag.ONLINE;
        adapter.setNew(List.of(new ProfileItem2(member.getProfileName(), member.getAvatarLink(null), flag)));
        assertEquals(row, adapter.getView(0, row, lastGrid));
        assertEquals(home.getColor(ProfileItem2.getOnlineFlagColor(flag, false)), ((TextView) row.findViewById(R.id.tvProfileOnline)).getCurrentTextColor());
        adapter.setNew(List.of(ProfileItem2.EMPTY_RESULT));
        assertEquals(row, adapter.getView(0, row, lastGrid));
        assertFalse(row.findViewById(R.id.image).hasOnClickListeners());
        assertEquals(View.GONE, row.findViewById(R.id.tvProfileOnline).getVisibility());
    }

    /** A search while the dating site is out of reach: the worker stops searching and the results screen shows no progress. */
    @Test
    public void aSearchWithTheSiteOutOfReachStops() throws Exception {
        DatezoneHomeActivity home = openSearchByName();
        View root = home.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.etSBProfileName)).setText("ol");
        ReplacementServers.stop();
        try {
            shadowOf(home).clickMenuItem(R.id.itemSearch);
            BaseSearchThread worker = (BaseSearchThread) app.getThreadsMap().get("workerThread");
            assertTrue(idleUntil(() -> !worker.isSearching(), 8000));
            ShowProfileListingActivityMainView results = started(ShowProfileListingActivityMainView.class);
            assertTrue(idleUntil(() -> !((RefreshLayout) results.findViewById(R.id.layout_refresh)).isRefreshing(), 3000));
        } finally {
            servers = ReplacementServers.start();
        }
    }

    /** The bot search worker given criteria of no search type: the search ends and hands on what it has. */
    @Test
    public void aBotSearchOfNoTypeEndsAndHandsOnItsResults() throws Exception {
        BotSearchThread bot = new BotSearchThread();
        AtomicReference<Queue<ProfileItem2[]>> dispatched = new AtomicReference<>();
        bot.setDispatchResultListener(dispatched::set);
        bot.startNotStarted();
        try {
            bot.search(new DatezoneSearchData(SearchData.SearchType.NULL), null);
            assertTrue(idleUntil(() -> dispatched.get() != null, 3000));
            assertTrue(dispatched.get().isEmpty());
            assertFalse(bot.isSearching());
        } finally {
            bot.finish();
        }
    }

    /** The results grid of the last search. */
    private GridView lastGrid;

    /**
     * Presses the toolbar's search and reads the results screen, its progress down: its subtitle,
     * then the members the grid shows. The screen opens once the worker has the results in, as on
     * a slow phone.
     */
    private List<String> search(DatezoneHomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.itemSearch);
        BaseSearchThread worker = (BaseSearchThread) app.getThreadsMap().get("workerThread");
        assertTrue(idleUntil(() -> !worker.isSearching(), 8000));
        idleUntil(() -> false, 300);
        ShowProfileListingActivityMainView results = started(ShowProfileListingActivityMainView.class);
        GridView grid = all(results.getWindow().getDecorView(), GridView.class).get(0);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() > 0, 8000));
        idleUntil(() -> false, 200);
        List<String> shown = texts(grid);
        shown.removeIf(String::isEmpty);
        Toolbar toolbar = results.findViewById(MainView.TOOLBAR_ID);
        shown.add(0, String.valueOf(toolbar.getSubtitle()));
        // the subtitle in the toolbar's text colour from the settings
        TextView subtitle = null;
        for (TextView t : all(toolbar, TextView.class)) if (t.getText().toString().equals(shown.get(0))) subtitle = t;
        assertEquals(app.getSessionManager().getSettings().getToolbarTextColor(), subtitle.getCurrentTextColor());
        assertFalse("progress shown", ((RefreshLayout) results.findViewById(R.id.layout_refresh)).isRefreshing());
        lastGrid = grid;
        results.finish();
        return shown;
    }

    /** anna_k's home, with search by name opened from its drawer. */
    private DatezoneHomeActivity openSearchByName() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 5);
        assertTrue(idleUntil(() -> root.findViewById(R.id.etSBProfileName) != null, 3000));
        return home;
    }
}
