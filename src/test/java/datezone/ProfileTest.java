package datezone;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.dao.UserProfile2;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: a member's profile page, loaded and parsed by Profile's GET_PROFILE task (ShowProfileActivity's first task). */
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
