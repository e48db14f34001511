/*
 * Builds, without running, the SQL that selects user id, data and state of every notification row
 * for one user; the id is appended unquoted, so "7" gives WHERE user_id=7 and the argument must be
 * numeric text.
 */
package pl.torvavik.projects.android.datezone.database.tables.queries;

import pl.torvavik.projects.android.datezone.database.tables.NotificationsTable;

public class NotificationQueries {

    public static String getNotificationByUserId(String user_id) {
        return "SELECT " + NotificationsTable.COLUMN_USER_ID + ", " +
                NotificationsTable.COLUMN_DATA + ", " +
                NotificationsTable.COLUMN_STATE + " FROM " +
                NotificationsTable.TABLE_NAME + " WHERE " + NotificationsTable.COLUMN_USER_ID +
                "=" + user_id;
    }

}
