package datezone;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.activities.DatezoneHomeActivity;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.gui.user.content.show_profile.ShowProfileActivity;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smsfree.AppStart.all;
import static smsfree.AppStart.idleUntil;
import static smsfree.AppStart.texts;

/**
 * Job 17: a member's profile page, loaded and parsed by Profile's GET_PROFILE task
 * (ShowProfileActivity's first task), and the profile screen as a friend's row opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileTest extends DatingSite {

    /** The screen's side of a profile task: it hears how the task ended. */
    final class Screen implements ItemTaskCallbacks<UserProfile2> {
        final ISUser user;
        Boolean done;
        Exception error;

        Screen(ISUser user) {
            this.user = user;
        }

        @Override public void onItemTaskDone(int code, UserProfile2 item) { done = true; }
        @Override public void onItemTaskError(int code, UserProfile2 item, Exception e) { done = false; error = e; }
        @Override public void onItemRawTaskDone(int position, UserProfile2 item, IHttpRawResponse raw) { }
        @Override public void requestInvalidateActionView(View view) { }
        @Override public void setProgress(PriorityExecutor proc, String message) { }
        @Override public ISettings getSettings() { return settings; }
        @Override public PriorityExecutor getExecutorProcessor() { return PoolApp.pEx(getContext()); }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public View getRootView() { return null; }
        @Override public String getCookies() { return cookies(user); }
    }

    @After
    public void endSessionManager() {
        SM.requestDeInitializedState("SM-D", true);
    }

    @Test
    public void showsAMembersProfile() throws Exception {
        Profile marek = (Profile) new Profile().setProfileName("marek_w");
        Screen screen = load(marek);
        assertTrue(screen.done);
        assertEquals("102", marek.getId());
        assertEquals("Programista, rowerzysta.", marek.getDescription());
        assertTrue(marek.isReady());
    }

    @Test
    public void reportsAMissingProfile() throws Exception {
        Screen screen = load((Profile) new Profile().setProfileName("nobody_here"));
        assertEquals(false, screen.done);
        assertEquals("Podany profil nie istnieje lub został usunięty!", screen.error.getMessage());
    }

    @Test
    public void aFriendsProfileOpensFromTheFriendsListWithItsTabsAndShowsHerFriends() throws Exception {
        DatezoneHomeActivity home = home(startSessionManager(settings), user("anna_k", "anna-pass1"), settings);
        View root = home.getWindow().getDecorView();
        tapDrawerEntry(root, 2);
        idleUntil(() -> texts(root).contains("ola_z"), 5000);
        // a long press on her row offers the actions; the first opens her profile
        View row = null;
        for (TextView t : all(root, TextView.class)) if (t.isShown() && "ola_z".contentEquals(t.getText())) row = t;
        while (!row.performLongClick()) row = (View) row.getParent();
        AbsListView actions = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class).get(0);
        actions.getAdapter().getView(0, null, actions).performClick();
        idleUntil(() -> false, 300);
        ShowProfileActivity<?, ?> profile = profileScreen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View page = profile.getWindow().getDecorView();
        assertTrue(texts(page).toString(), idleUntil(() -> texts(page).contains("Miejscowość: Warszawa"), 5000));
        // her profile's tabs over its pages
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("ola_z ●", "Profile info fragment", "Profile data fragment")));

        // the profile's menu: "Item Show Friends" adds a tab with her friends
        pick(profile, "Item Show Friends");
        assertTrue(idleUntil(() -> texts(page).contains("Profile friend list fragment"), 5000));
        profile.getPager().setCurrentItem(profile.getPager().getAdapter().getCount() - 1);
        assertTrue(texts(page).toString(), idleUntil(() -> texts(page).contains("anna_k"), 3000));
    }

    private Screen load(Profile profile) throws Exception {
        Screen screen = new Screen(logIn("anna_k", "anna-pass1"));
        profile.executeTask(Profile.ProfileTasks.GET_PROFILE, screen);
        for (int i = 0; i < 100 && screen.done == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }
}
