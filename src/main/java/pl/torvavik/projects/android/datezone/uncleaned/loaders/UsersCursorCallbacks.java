/*
 * Loader callbacks that query the users content URI through a CursorLoader built on the session
 * manager's app context. Each loaded cursor's rows are copied into the session manager's user set.
 * After every load, whether it succeeds or fails, a message with what = MESSAGE_CURSOR_LOADED goes
 * to the optional Handler, so its owner learns that the load attempt is over. The latest cursor is
 * kept until a loader reset clears it.
 */
package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class UsersCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * The Message.what value a receiving Handler switches on to detect that a load has finished.
     */
    public static final int MESSAGE_CURSOR_LOADED = 1;
    private final Handler handler;
    private final SessionManager sessionManager;
    /**
     * The last cursor delivered by the loader; onLoaderReset sets it back to null.
     */
    private Cursor cursor;
    private CursorLoader cursorLoader;

    /**
     * Konstrukor
     * @param sessionManager managger sesji
     * @param handler odbiorca wiadomości o załadowaniu kursora
     */
  public UsersCursorCallbacks(SessionManager sessionManager,Handler handler) {
        this.handler = handler;
        this.sessionManager = sessionManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = AppContentProvider.USERS_CONTENT_URI;
        // A null projection, selection, selection arguments and sort order ask the provider for
        // every column and row it serves for the users URI, in the provider's default order.
        this.cursorLoader = new CursorLoader(this.sessionManager.getAppContext(), baseUri, null, null,
                null, null);
        return this.cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        this.cursor = cursor;
        // Any exception, including one from a null cursor, is only printed, and the handler is
        // still notified.
        try {
            // Only a count other than -1 starts the rebuild, so an empty cursor with count 0 still
            // passes and replaces the user list.
            if(this.cursor.getCount()!=-1) {
                this.sessionManager.getUserSet().setNewUserListFromCursor(this.sessionManager, cursor);
            }
            if (this.handler != null)
                this.sendMessageCursorLoaded();
        } catch (Exception e) {
            e.printStackTrace();
            if (this.handler != null)
                this.sendMessageCursorLoaded();
        }
    }




    /**
     * The method dereferences handler directly, so both callers check it for null first. A new
     * Message is built on each call because a queued Message must not be sent a second time.
     */
    private synchronized void sendMessageCursorLoaded() {
        Message msg = new Message();
        msg.what = MESSAGE_CURSOR_LOADED;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the reference so that a cursor the loader has released is no longer held here.
        this.cursor = null;
        Uri baseUri = AppContentProvider.USERS_CONTENT_URI;
    }


}
