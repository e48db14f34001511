/*
 * Reads values from positional selectionArgs and passes them to MessageQueries, which returns a
 * complete SQL string. Each string is run through rawQuery with no bind arguments, and the
 * resulting Cursor goes back to the caller, who must close it. Each method expects its values at
 * fixed indices, so a null or short array throws before any query runs.
 */
package pl.torvavik.projects.android.datezone.database.cursors;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.torvavik.projects.android.datezone.database.tables.queries.MessageQueries;

/**
 * Zestaw zapytań dla kursorów.
 */
public class ConversationCursorQueries {

    /**
     * selectionArgs[0] is the user id, and any further elements are not read.
     */
    public Cursor getAllConversationListCursor(SQLiteDatabase db, String[] selectionArgs) {

        String user_id = selectionArgs[0];

        String query = new MessageQueries().getAllConversationListQuery(user_id);

        return db.rawQuery(query, null);
    }

    /**
     * selectionArgs[0] is the user id and selectionArgs[1] the login that MessageQueries uses to
     * select received conversations.
     */
    public Cursor getReceivedConversationListCursor(SQLiteDatabase db, String[] selectionArgs) {

        String user_id = selectionArgs[0];
        String user_login = selectionArgs[1];

        String query = new MessageQueries().getReceivedConversationsByUserLoginQuery(user_id, user_login);

        return db.rawQuery(query, null);
    }

    public Cursor getAllMessagesCursorById(SQLiteDatabase db,String selection, String[] selectionArgs, String sortOrder) {

        String user_id = selectionArgs[0];
        String message_id = selectionArgs[1];

        // When sortOrder is null, selectionArgs needs a third element with the order, or
        // ArrayIndexOutOfBoundsException is thrown.
        sortOrder = sortOrder == null ? selectionArgs[2] : sortOrder;

        String query = new MessageQueries().getAllMessagesByIdQuery(user_id, message_id, sortOrder);

        return db.rawQuery(query, null);
    }

    /**
     * selectionArgs[0] is the message id whose attachment row is queried.
     */
    public Cursor getAttachmentCursorById(SQLiteDatabase db, String[] selectionArgs) {

        String message_id = selectionArgs[0];
        String queryAttachment = new MessageQueries().getAttachmentByMessageIdQuery(message_id);

        return db.rawQuery(queryAttachment, null);
    }
}
