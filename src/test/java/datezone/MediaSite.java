package datezone;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.jsoup.nodes.Document;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.android.crypto.rsa.PasswordStorage;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.monitoring.IHttpRawResponse;
import pl.torvavik.os.managers.sessions.ISUser;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.settings.Settings;
import pl.torvavik.projects.android.datezone.adapters.holders.GalleryItemHolder;
import pl.torvavik.projects.android.datezone.dao.Comment;
import pl.torvavik.projects.android.datezone.dao.GalleryItem;
import pl.torvavik.projects.android.datezone.gui.user.content.show_media.GalleryResponseHandler;
import pl.torvavik.projects.android.datezone.network.login.LoginRunnable;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.ItemTaskCallbacks;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;
import smsfree.AppStart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The booted app with the datezone's session manager, its current user signed in on the
 * replacement dating site by the app's LoginRunnable, and the pages the media screens read.
 */
abstract class MediaSite extends AppStart {

    SessionManager sessions;

    /** The session manager's current user, signed in on the site (web login, mode 1). */
    ISUser signIn(String login, String password) throws Exception {
        assertTrue(SM.initialize("SM-D", SessionManager.class, Settings.getDefault(), new PasswordStorage()));
        sessions = (SessionManager) SM.getDefault();
        ISUser user = sessions.getCurrentUser();
        user.getBaseData().setUserLogin(login);
        user.getBaseData().setUserPassword(password);
        LoginRunnable runnable = new LoginRunnable(null, user, sessions.getSettings());
        runnable.initializeWebPartsDelegate(user, false);
        user.getUserWebPart().setLoginMode(1);
        runnable.run();
        return user;
    }

    String cookies() {
        return sessions.getCurrentUser().getUserWebPart().getCookieStringForLang(sessions.getSettings().getUserContentLangOrDefaultSupported());
    }

    /** A screen that lists media (the content and ranking fragments' side of GalleryResponseHandler). */
    class Grid implements GalleryResponseHandler.GalleryResultListener {
        GalleryItemHolder holder;
        Exception error;

        @Override public void onGalleryHolder(GalleryItemHolder h, int requestCode) { holder = h; }
        @Override public void onError(int requestCode, Exception e) { error = e; }
        @Override public void onMultipleRawResponse(int requestCode, List<IHttpRawResponse> list) { }
        @Override public void showProgress(String message) { }
        @Override public void hideProgress() { }
        @Override public PriorityExecutor getExecutorProcessor() { return PoolApp.pEx(app); }
        @Override public Context getRRContext() { return app; }
        @Override public String getCookies() { return sessions == null ? null : cookies(); }
        @Override public ISettings getSettings() { return Settings.getDefault(); }

        /** Waits for the holder (or the error) that a started request hands on. */
        Grid await() throws InterruptedException {
            assertTrue("no list", idleUntil(() -> holder != null || error != null, 10000));
            return this;
        }
    }

    /** The gallery's side of a task: its activity (the comment dialog's host) and the reply. */
    class Viewer implements ItemTaskCallbacks<GalleryItem> {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IHttpRawResponse reply;

        @Override public void onItemRawTaskDone(int code, GalleryItem item, IHttpRawResponse raw) { reply = raw; }
        @Override public void onItemTaskDone(int code, GalleryItem item) { }
        @Override public void onItemTaskError(int code, GalleryItem item, Exception e) { throw new AssertionError(e); }
        @Override public void requestInvalidateActionView(View view) { }
        @Override public void setProgress(PriorityExecutor proc, String message) { }
        @Override public ISettings getSettings() { return Settings.getDefault(); }
        @Override public PriorityExecutor getExecutorProcessor() { return PoolApp.pEx(app); }
        @Override public Context getContext() { return activity; }
        @Override public View getRootView() { return null; }
        @Override public String getCookies() { return cookies(); }

        /** Runs the task (as the gallery's menu does) and waits for the site's page. */
        Document run(GalleryItem item, int task) throws InterruptedException {
            reply = null;
            item.executeTask(task, this);
            assertTrue("no reply", idleUntil(() -> reply != null, 10000));
            return reply.getAsDocumentForUTF8();
        }

        /** Adds a comment through the task's prompt (task 14). */
        Document comment(GalleryItem item, String text) throws InterruptedException {
            reply = null;
            item.executeTask(14, this);
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ExtendedDialog, 5000));
            ExtendedDialog prompt = (ExtendedDialog) ShadowDialog.getLatestDialog();
            prompt.getPromptInputView().setText(text);
            prompt.getButton(ExtendedDialog.BUTTON_CONFIRM).performClick();
            if (text.isEmpty()) {
                idleUntil(() -> false, 1000);
                assertNotNull(prompt.getPromptInputView().getError());
                return null;
            }
            assertTrue("no reply", idleUntil(() -> reply != null, 10000));
            return reply.getAsDocumentForUTF8();
        }

        List<Comment> comments(Document page) {
            return Comment.getComments(activity, page, "comments.class.other");
        }
    }

    /** The pages of a list, as the content and ranking screens fetch them. */
    Grid grid(String url, int pages, int type) throws InterruptedException {
        Grid grid = new Grid();
        PoolApp.pEx(app).execute(new GalleryResponseHandler(grid, pages, url, type));
        return grid.await();
    }
}
