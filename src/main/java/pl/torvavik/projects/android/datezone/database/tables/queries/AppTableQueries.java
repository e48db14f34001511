/*
 * Reads and writes name/value pairs in the APP table and looks rows up by field_name. getCursor is
 * the one lookup that both getID and getValueIfExist use. insertOrUpdate first resolves the row id
 * through getID and inserts a new row when none is found. The int overloads turn the number into
 * its decimal string, so name 5 and name "5" refer to the same row.
 */
package pl.torvavik.projects.android.datezone.database.tables.queries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.torvavik.projects.android.datezone.database.tables.AppTable;

public class AppTableQueries {

    private Cursor getCursor(SQLiteDatabase db, String fieldName) {
        return db.query(AppTable.AppTableColumns.TABLE_NAME, new String[]{AppTable.AppTableColumns.COLUMN_ID, AppTable.AppTableColumns.COLUMN_NAME, AppTable.AppTableColumns.COLUMN_VALUE}, AppTable.AppTableColumns.COLUMN_NAME + "=?", new String[]{fieldName}, null, null, null, null);
    }

    /**
     * Returns the field_id of the first row whose name matches, or -1 when no row does; finally
     * closes the cursor even if reading throws.
     */
    private int getID(SQLiteDatabase db, String fieldName) {
        Cursor c = null;
        try {
            c = getCursor(db, fieldName);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(AppTable.AppTableColumns.COLUMN_ID));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    public String getValueIfExist(SQLiteDatabase db, int fieldName) {
        return getValueIfExist(db, String.valueOf(fieldName));
    }

    /**
     * Returns the value from the first matching row, or null when no row has that name or the
     * stored value is SQL NULL.
     */
    public String getValueIfExist(SQLiteDatabase db, String fieldName) {
        String returnValue = null;
        Cursor c = null;
        try {
            c = getCursor(db, fieldName);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(AppTable.AppTableColumns.COLUMN_VALUE);
                if (c.getColumnCount() > columnIndex) {
                    returnValue = c.getString(columnIndex);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnValue;
    }

    public long insertOnlyIfNotExist(SQLiteDatabase db, int fieldName, String fieldValue) {
        return insertOrUpdate(db, String.valueOf(fieldName), fieldValue, true);
    }

    public long insertOnlyIfNotExist(SQLiteDatabase db, String fieldName, String fieldValue) {
        return insertOrUpdate(db, fieldName, fieldValue, true);
    }

    /**
     * The result is the new row id from insert (-1 if the insert fails), the count of updated rows
     * when the name exists and onlyInsert is false, or 0 when the name exists and onlyInsert is
     * true. Example: an absent "theme" is inserted; an existing "theme" with onlyInsert true is
     * left untouched and 0 is returned.
     */
    public long insertOrUpdate(SQLiteDatabase db, String fieldName, String fieldValue, boolean onlyInsert) {
        ContentValues values = new ContentValues();
        values.put(AppTable.AppTableColumns.COLUMN_NAME, fieldName);
        values.put(AppTable.AppTableColumns.COLUMN_VALUE, fieldValue);
        int pKid = getID(db, fieldName);
        return pKid == -1 ? db.insert(AppTable.AppTableColumns.TABLE_NAME, null, values) : !onlyInsert ? db.update(AppTable.AppTableColumns.TABLE_NAME, values, "_id=?", new String[]{Integer.toString(pKid)}) : 0;
    }
}
