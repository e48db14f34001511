/*
 * Names the APP name/value table and its three columns, and opens a cursor over every row of it
 * with all three columns selected.
 */
package pl.torvavik.projects.android.datezone.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppTable {

    public interface AppTableColumns {
        String TABLE_NAME = "APP";

        String COLUMN_ID = "field_id";
        String COLUMN_NAME = "field_name";
        String COLUMN_VALUE = "field_value";

    }

    public static Cursor getAppTableCursor(SQLiteDatabase db) {
        final String[] appTableColumns = new String[]{AppTableColumns.COLUMN_ID, AppTableColumns.COLUMN_NAME, AppTableColumns.COLUMN_VALUE};
        // A null database gives a null cursor instead of an exception; there is no selection,
        // grouping or ordering, so rows come back in whatever order SQLite returns.
        return db != null ? db.query(AppTableColumns.TABLE_NAME, appTableColumns, null, null, null, null, null) : null;
    }

}
