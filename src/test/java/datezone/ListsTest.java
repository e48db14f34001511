package datezone;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;

import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertTrue;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 14 from the datezone program's start: the home's friends entry with its tabs (all friends,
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
