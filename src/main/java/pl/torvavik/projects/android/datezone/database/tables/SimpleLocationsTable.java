/*
 * Names the simple_locations table and its five columns, and opens a cursor over all its rows with
 * id, name, longitude, latitude and altitude selected.
 */
package pl.torvavik.projects.android.datezone.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SimpleLocationsTable {

    public interface SimpleLocationsTableColumns {
        String TABLE_NAME = "simple_locations";

        String COLUMN_ID = "id";
        String COLUMN_NAME = "name";
        String COLUMN_LONGITUDE = "longitude";
        String COLUMN_LATITUDE = "latitude";
        String COLUMN_ALTITUDE = "altitude";

    }

    public static Cursor getTableCursor(SQLiteDatabase db) {
        final String[] appTableColumns = new String[]{SimpleLocationsTableColumns.COLUMN_ID, SimpleLocationsTableColumns.COLUMN_NAME, SimpleLocationsTableColumns.COLUMN_LONGITUDE, SimpleLocationsTableColumns.COLUMN_LATITUDE, SimpleLocationsTableColumns.COLUMN_ALTITUDE};
        // Returns null when the database is null; SimpleLocationsDataTableQueries checks for that
        // before reading and finds columns by name, so the order of this array does not matter to
        // it.
        return db != null ? db.query(SimpleLocationsTableColumns.TABLE_NAME, appTableColumns, null, null, null, null, null) : null;
    }
}
