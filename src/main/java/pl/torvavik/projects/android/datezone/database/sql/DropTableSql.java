/*
 * Builds DROP TABLE IF EXISTS statements by joining one shared prefix with the TABLE_NAME constant
 * of each table class, so that renaming a table in its class also changes the statement that drops
 * it.
 */
package pl.torvavik.projects.android.datezone.database.sql;

import pl.torvavik.projects.android.datezone.database.tables.AppTable;
import pl.torvavik.projects.android.datezone.database.tables.AttachmentsTable;
import pl.torvavik.projects.android.datezone.database.tables.ConversationTable;
import pl.torvavik.projects.android.datezone.database.tables.MessagesTable;
import pl.torvavik.projects.android.datezone.database.tables.NotificationsTable;
import pl.torvavik.projects.android.datezone.database.tables.SimpleLocationsTable;
import pl.torvavik.projects.android.datezone.database.tables.UsersTable;

/**
 * Przechowuje zapytania SQL  dla usuwania tabel.
 */
public class DropTableSql {

    /**
     * The trailing space separates the keyword from the name, and IF EXISTS makes a statement do
     * nothing when its table is missing.
     */
    public final static String dropTablePrefix = "DROP TABLE IF EXISTS ";

    public final static String dropSimpleLocationsSql = dropTablePrefix + SimpleLocationsTable.SimpleLocationsTableColumns.TABLE_NAME;
    public final static String dropAppSql = dropTablePrefix + AppTable.AppTableColumns.TABLE_NAME;
    public final static String dropUsersSql = dropTablePrefix + UsersTable.UsersTableColumns.TABLE_NAME;
    public final static String dropMessagesSql = dropTablePrefix + MessagesTable.TABLE_NAME;
    public final static String dropAttachmentsSql = dropTablePrefix + AttachmentsTable.TABLE_NAME;
    public final static String dropConversationsSql = dropTablePrefix + ConversationTable.ConversationTableColumns.TABLE_NAME;
    public final static String dropNotificationsSql = dropTablePrefix + NotificationsTable.TABLE_NAME;
}
