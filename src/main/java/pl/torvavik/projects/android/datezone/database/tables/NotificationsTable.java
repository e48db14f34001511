/*
 * Constant names for the notifications table, which holds a data value and a state value per user
 * id.
 */
package pl.torvavik.projects.android.datezone.database.tables;

public interface NotificationsTable {
    String TABLE_NAME = "NotificationsDataTable";

    String COLUMN_USER_ID = "user_id";
    String COLUMN_DATA = "data";
    String COLUMN_STATE = "state";
}
