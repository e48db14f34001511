package datezone;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.adapters.FriendsListAdapter;
import pl.torvavik.projects.android.datezone.adapters.InvitationListAdapter;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;

import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: the home's friends entry with its tabs (all friends,
 * invitations) and its follow entry (who likes me), each list read from the dating site's user
 * panel.
 */
public class ListsTest extends DatezoneStart {

    @Test
    public void theHomeListsFriendsInvitationsAndFollowers() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 2);
        String all = home.getString(R.string.all_fragment_title), invitations = home.getString(R.string.invitations_fragment_title);
        tab(root, all);
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).containsAll(List.of(all + " (1)", "ola_z")), 5000));
        tab(root, invitations);
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).containsAll(List.of(invitations + " (1)", "tomek_b")), 5000));

        tapDrawerEntry(root, 3);
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).containsAll(List.of(home.getString(R.string.follow_fragment_title), "marek_w")), 5000));
    }

    @Test
    public void aFriendTheListGainsWhileItIsSearchedIsThereWhenTheSearchIsCleared() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 2);
        String all = home.getString(R.string.all_fragment_title), invitations = home.getString(R.string.invitations_fragment_title);
        tab(root, invitations);
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).contains("tomek_b"), 5000));
        IFriendElement tomek = shownAdapter(root, InvitationListAdapter.class).getItem(0);
        tab(root, all);
        assertTrue(texts(root).toString(), idleUntil(() -> texts(root).contains("ola_z"), 5000));
        @SuppressWarnings("unchecked")
        FriendsListAdapter<IFriendElement> friends = shownAdapter(root, FriendsListAdapter.class);
        IFriendElement ola = friends.getItem(0);

        // searched for a place where none of them lives; the list refreshed meanwhile, with tomek_b
        // as a friend too (the fragment's refresh)
        filter(friends, "Gdańsk");
        assertEquals(0, friends.getCount());
        friends.refresh(new ArrayList<>(List.of(ola, tomek)));
        // the search cleared: the refreshed list
        filter(friends, "");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < friends.getCount(); i++) names.add(friends.getItem(i).getFriendName());
        assertEquals(List.of("ola_z", "tomek_b"), names);
    }

    /** Filters the list's adapter and waits until the result is shown. */
    private static void filter(FriendsListAdapter<?> adapter, String text) throws InterruptedException {
        AtomicBoolean shown = new AtomicBoolean();
        adapter.getFilter().filter(text, count -> shown.set(true));
        assertTrue(idleUntil(shown::get, 5000));
    }

    /** The adapter of a shown list with rows that has one of that type. */
    private static <A> A shownAdapter(View root, Class<A> type) {
        for (ListView list : all(root, ListView.class)) {
            if (list.isShown() && type.isInstance(list.getAdapter()) && list.getAdapter().getCount() > 0) return type.cast(list.getAdapter());
        }
        throw new AssertionError("no shown list with a " + type.getSimpleName());
    }

    /** Taps the tab whose label starts so. */
    private static void tab(View root, String label) throws InterruptedException {
        for (TextView t : all(root, TextView.class)) {
            if (t.isShown() && String.valueOf(t.getText()).startsWith(label)) {
                ((View) t.getParent()).performClick();
                break;
            }
        }
        idleUntil(() -> false, 300);
    }
}
