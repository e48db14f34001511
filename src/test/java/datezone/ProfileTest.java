package datezone;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.torvavik.base.common.R;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;

import static datezone.DatingSite.pick;
import static datezone.DatingSite.profileScreen;
import static datezone.DatingSite.tapDrawerEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * From the datezone program's start: a friend's profile as a long press on her row of the
 * home's friends list opens it (ShowProfileActivity with its tabs, her data from the dating site,
 * her friends from the profile's menu); a name that the exact search by name does not find gives
 * the missing-profile notice and no profile.
 */
public class ProfileTest extends DatezoneStart {

    @Test
    public void aFriendsProfileOpensFromTheFriendsListWithItsTabsAndShowsHerFriends() throws Exception {
        DatezoneHomeActivity home = logIn("anna_k", "anna-pass1");
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 2);
        assertTrue(idleUntil(() -> texts(root).contains("ola_z"), 5000));
        // a long press on her row offers the actions; the first opens her profile
        View row = null;
        for (TextView t : all(root, TextView.class)) if (t.isShown() && "ola_z".contentEquals(t.getText())) row = t;
        while (!row.performLongClick()) row = (View) row.getParent();
        AbsListView actions = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class).get(0);
        actions.getAdapter().getView(0, null, actions).performClick();
        idleUntil(() -> false, 300);
        ShowProfileActivity<?, ?> profile = profileScreen(shadowOf(app).getNextStartedActivity());
        View page = profile.getWindow().getDecorView();
        assertTrue(texts(page).toString(), idleUntil(() -> texts(page).contains("Miejscowość: Warszawa"), 5000));
        // her profile's tabs over its pages
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("ola_z ●", profile.getString(R.string.profile_info_fragment_title),
                profile.getString(R.string.profile_data_fragment_title))));

        // the profile's menu: "Show friends" adds a tab with her friends
        pick(profile, profile.getString(R.string.itemShowFriends_title));
        assertTrue(idleUntil(() -> texts(page).contains(profile.getString(R.string.profile_friend_list_fragment_title)), 5000));
        profile.getPager().setCurrentItem(profile.getPager().getAdapter().getCount() - 1);
        assertTrue(texts(page).toString(), idleUntil(() -> texts(page).contains("anna_k"), 3000));
    }

    @Test
    public void anExactSearchForAMissingNameGivesTheMissingProfileNotice() throws Exception {
        Intent show = byExactName(logIn("anna_k", "anna-pass1"), "nobody_here");
        ShowProfileActivity<?, ?> profile = Robolectric.buildActivity(ShowProfileActivity.class, show).setup().get();
        assertTrue(idleUntil(profile::isFinishing, 5000));
        assertEquals(ShowProfileActivity.PROFILE_NOT_EXIST_MESSAGE, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The home's search by name with "Exact name" ticked: the toolbar's search opens the profile of
     * that name (SearchProfileByNameFragment's strict search); the profile screen's intent.
     */
    static Intent byExactName(DatezoneHomeActivity home, String name) throws Exception {
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 5);
        assertTrue(idleUntil(() -> root.findViewById(R.id.etSBProfileName) != null, 3000));
        ((EditText) root.findViewById(R.id.etSBProfileName)).setText(name);
        root.findViewById(R.id.cbExact).performClick();
        shadowOf(home).clickMenuItem(R.id.itemSearch);
        idleUntil(() -> false, 300);
        Intent show = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ShowProfileActivity.class.getName(), show.getComponent().getClassName());
        return show;
    }
}
