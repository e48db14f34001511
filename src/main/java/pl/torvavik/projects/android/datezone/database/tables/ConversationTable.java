/*
 * Names the CONVERSATIONS table and wraps one SQLiteDatabase in a lazily created singleton that
 * lists the current user's conversations. The first getInstance call must pass a non-null
 * database, or the constructor throws. Every later call returns that same object, whatever
 * database it is given. getConversationListCursor reads the logged-in user's id from the session
 * manager SM and selects all columns of the rows with that user id.
 */
package pl.torvavik.projects.android.datezone.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;
import pl.torvavik.os.managers.sessions.SM;

public class ConversationTable {

    public interface ConversationTableColumns {
        String TABLE_NAME = "CONVERSATIONS";

        String COLUMN_USER_ID = "user_id";
        String COLUMN_CONVERSATION_ID = "conversation_id";
        String COLUMN_LAST_MESSAGE = "conversation_last_message";
        String COLUMN_TIMESTAMP = "conversation_timestamp";

    }

    private static Logger getLogger() {
        return DLogger.get().getRootLogger();
    }

    /**
     * Set once by the constructor and never replaced, so every query goes to the database given on
     * first use.
     */
    private SQLiteDatabase database;

    private static ConversationTable instance = null;

    private ConversationTable(SQLiteDatabase dbInstance) {
        if (dbInstance == null) {
            getLogger().debug("Database error. Database is not initialized." +
                    "Initialize database");
            throw new NullPointerException("Database error. Database is not initialized." +
                    " Initialize database.");
        } else {
            getLogger().debug("Setting db instance in UserTable class....");
            database = dbInstance;
        }
    }

    /**
     * A null database on the first call throws NullPointerException and leaves instance null, so a
     * later call with a valid database can still create it.
     */
    public static ConversationTable getInstance(SQLiteDatabase database) {
        if (instance == null) {
            instance = new ConversationTable(database);
            return instance;
        } else {
            return instance;
        }
    }

    public Cursor getConversationListCursor() {
        // Needs a logged-in user; the long id is written into the SQL as a bare number, for
        // example id 42 gives WHERE user_id=42.
        long user_id =
                SM.getDefault().getCurrentUser().getBaseData().getId();

        String sql = "SELECT * FROM " + ConversationTableColumns.TABLE_NAME +
                " WHERE " + ConversationTableColumns.COLUMN_USER_ID + "=" + user_id;

        return database.rawQuery(sql, null);
    }
}
