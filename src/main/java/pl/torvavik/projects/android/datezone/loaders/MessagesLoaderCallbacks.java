/*
 * Loads the current user's messages for one conversation through a CursorLoader on
 * AppContentProvider, sorted by a setting. It passes the cursor to the session manager's message
 * set and then signals the handler. The session manager is held in a static field, so the one
 * given to the latest constructor serves every instance.
 */
package pl.torvavik.projects.android.datezone.loaders;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.os.managers.sessions.IMessageSet;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.dao.usr.UserMessage;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class MessagesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used both as the loader id and as the what code of the message sent when loading finishes.
     */
    public static final int messagesLoaderId = 1;

    /**
     * Static, so each new instance replaces the manager that earlier instances use too.
     */
    private static ISessionManager sessionManager;

    private final Context context;

    private final Handler handler;

    private final String conversationId;

    boolean conversationStackFromBottom;

    public MessagesLoaderCallbacks(Context context, Handler handler, String conversationId, ISessionManager sessionManager)
    {
        this.handler = handler;
        this.context = context;
        this.conversationId = conversationId;
        MessagesLoaderCallbacks.sessionManager = sessionManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long usrId = sessionManager.getCurrentUser().getBaseData().getId();

        ISettings sett = sessionManager.getSettings();

        // Recomputed on each loader creation; it defaults to true when no settings exist.
        conversationStackFromBottom = sett != null?sett.getConversationStackFromBottom():true;

        // Only a direction is passed as the sort order, leaving the column to the provider:
        // stacking from the bottom gives ASC, otherwise DESC.
        String ord = conversationStackFromBottom ? "ASC" : "DESC";

        // The path is the user id and conversation id joined by AsciiStrings.STRING_SLASH, so user
        // 42 and conversation "abc" append 42, STRING_SLASH, abc.
        Uri uri = Uri.withAppendedPath(
                AppContentProvider.ALL_MESSAGES_URI,
                usrId + AsciiStrings.STRING_SLASH + conversationId
        );

        return new CursorLoader(context, uri, null, null, null, ord);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // The handler is notified only for a non-null cursor. The notification is sent even when
        // no message set exists to read it.
        if (data != null && data.getCount() != -1) {

            IMessageSet messageSet = sessionManager != null ? sessionManager.getMessageSet() : null;

            if (messageSet != null) {
                messageSet.getMessageByIdFromCursor(UserMessage.class, context, data);
            }
            Message msg = new Message();
            msg.what = messagesLoaderId;
            handler.sendMessage(msg);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }



}
