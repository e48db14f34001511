package datezone;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.projects.android.datezone.dao.IFriendElement;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;

import static org.junit.Assert.assertEquals;

/** Job 14: the user-panel lists, scraped by the app's GenerateList into the user's profile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListsTest extends DatingSite {

    @Test
    public void readsFriendsAndInvitations() throws Exception {
        ISUser user = logIn("anna_k", "anna-pass1");
        assertEquals(List.of("ola_z"), names(user, GenerateList.ListTypeNames.FRIENDS_LIST));
        assertEquals(List.of("tomek_b"), names(user, GenerateList.ListTypeNames.INVITATION_LIST));
        assertEquals(List.of("marek_w"), names(user, GenerateList.ListTypeNames.FOLLOWERS_LIST));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> names(ISUser user, String list) {
        new GenerateList(RuntimeEnvironment.getApplication(), settings, user, list).run();
        List<String> names = new ArrayList<>();
        for (Object f : user.getProfile().getFriendListCopy(list)) names.add(((IFriendElement) f).getFriendName());
        return names;
    }
}
