/*
 * Reads and writes rows of simple_locations and matches them by location name. A name lookup goes
 * through getCursorForName and getIdForName to a row id, which insertOrUpdate uses to choose
 * between insert and update. The value readers and getSimpleLocations use the full-table cursor
 * from SimpleLocationsTable. Every column read goes through the protected getters, which find the
 * column by name and return null when the cursor is null or lacks that column.
 */
package pl.torvavik.projects.android.datezone.database.tables.queries;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import pl.torvavik.projects.android.common.services.location.ISimpleLocation;
import pl.torvavik.projects.android.datezone.database.tables.SimpleLocationsTable;

@Keep
public class SimpleLocationsDataTableQueries {



    /**
     * Selects only id and name, which is all the id lookup needs.
     */
    private Cursor getCursorForName(SQLiteDatabase db, String simpleLocationName) {
        return db.query(SimpleLocationsTable.SimpleLocationsTableColumns.TABLE_NAME, new String[]{SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_ID, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_NAME}, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_NAME + "=?", new String[]{simpleLocationName}, null, null, null, null);
    }

    /**
     * Turns null, which means the id column was missing, into -1, the same marker used for no
     * matching row, so callers test a single value.
     */
    private int getIntIdForName(SQLiteDatabase db, String simpleLocationName) {
        Integer id = getIdForName(db, simpleLocationName);
        return id != null ? id : -1;
    }

    /**
     * Gives the first matching row's id, -1 when no row matches, or null when the cursor has no id
     * column.
     */
    private Integer getIdForName(SQLiteDatabase db, String simpleLocationName) {
        Cursor c = null;
        Integer i;
        try {
            c = getCursorForName(db, simpleLocationName);
            i = c != null && c.moveToFirst() ? getIntegerValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_ID) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return i;
    }

    /**
     * Reads the named column from the first row of the whole table, not from a row chosen by name;
     * returns null for a null database, an empty table or a column outside the five selected.
     */
    public String getStringValueIfExist(SQLiteDatabase db, String columnName) {
        String returnValue = null;
        Cursor c = null;
        try {
            c = SimpleLocationsTable.getTableCursor(db);
            if (c != null && c.moveToFirst()) {
                returnValue = getStringValue(c, columnName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return returnValue;
    }

    /**
     * Same first-row read as getStringValueIfExist, returning the column as a Long or null.
     */
    public Long getLongValueIfExist(SQLiteDatabase db, String columnName) {
        Long returnValue = null;
        Cursor c = null;
        try {
            c = SimpleLocationsTable.getTableCursor(db);
            if (c != null && c.moveToFirst()) {
                returnValue = getLongValue(c, columnName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return returnValue;
    }

    /**
     * Same first-row read as getStringValueIfExist, returning the column as an Integer or null.
     */
    public Integer getIntValueIfExist(SQLiteDatabase db, String columnName) {
        Integer returnValue = null;
        Cursor c = null;
        try {
            c = SimpleLocationsTable.getTableCursor(db);
            if (c != null && c.moveToFirst()) {
                returnValue = getIntegerValue(c, columnName);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return returnValue;
    }


    /**
     * Builds a map from row id to location; a null database or an empty table gives an empty map
     * instead of null.
     */
    public Map<Integer, ISimpleLocation> getSimpleLocations(SQLiteDatabase db) {
        Map<Integer, ISimpleLocation> locations = new HashMap<>();
        Cursor c = null;
        try {
            c = SimpleLocationsTable.getTableCursor(db);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    final Integer id = getIntegerValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_ID);
                    final String name = getStringValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_NAME);
                    final Double latitude = getDoubleValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_LATITUDE);
                    final Double longitude = getDoubleValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_LONGITUDE);
                    final Integer altitude = getIntegerValue(c, SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_ALTITUDE);
                    // All five values are read into final locals before the cursor advances,
                    // because the anonymous class captures those locals and the cursor is closed
                    // once the loop ends.
                    c.moveToNext();
                    locations.put(id, new ISimpleLocation() {
                        @Override
                        public double getLatitude() {
                            // latitude is null only when the cursor lacks the column, in which
                            // case 0 is reported; longitude and altitude follow the same rule.
                            return latitude != null ? latitude : 0;
                        }

                        @Override
                        public double getLongitude() {
                            return longitude != null ? longitude : 0;
                        }

                        @Override
                        public int getAltitude() {
                            return altitude != null ? altitude : 0;
                        }

                        @Override
                        public String getName() {
                            return name;
                        }
                    });
                }
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return locations;
    }


    /**
     * Each getter returns null when the cursor is null or getColumnIndex gives -1 for an unknown
     * name; the getColumnCount check keeps the index within the selected columns.
     */
    protected String getStringValue(Cursor c, String columnName) {
        final int columnIndex = c != null ? c.getColumnIndex(columnName) : -1;
        return columnIndex >= 0 && c.getColumnCount() > columnIndex ? c.getString(columnIndex) : null;
    }

    protected Double getDoubleValue(Cursor c, String columnName) {
        final int columnIndex = c != null ? c.getColumnIndex(columnName) : -1;
        return columnIndex >= 0 && c.getColumnCount() > columnIndex ? c.getDouble(columnIndex) : null;
    }

    protected Long getLongValue(Cursor c, String columnName) {
        final int columnIndex = c != null ? c.getColumnIndex(columnName) : -1;
        return columnIndex >= 0 && c.getColumnCount() > columnIndex ? c.getLong(columnIndex) : null;
    }

    protected Integer getIntegerValue(Cursor c, String columnName) {
        final int columnIndex = c != null ? c.getColumnIndex(columnName) : -1;
        return columnIndex >= 0 && c.getColumnCount() > columnIndex ? c.getInt(columnIndex) : null;
    }

    /**
     * Updates the row whose name matches; if no row has that name, one is inserted, because
     * insertOrUpdate still inserts on a missing id when onlyInsert is false.
     */
    public long updateIfExist(SQLiteDatabase db, ISimpleLocation iSimpleLocation) {
        return insertOrUpdate(db, iSimpleLocation, false);
    }

    public long insertOnlyIfNotExist(SQLiteDatabase db, ISimpleLocation iSimpleLocation) {
        return insertOrUpdate(db, iSimpleLocation, true);
    }

    /**
     * The name is the match key. A name already stored is updated, or left alone with 0 returned
     * when onlyInsert is true; otherwise the row is inserted and its new row id returned (-1 if
     * the insert fails). The id column is never written here.
     */
    public long insertOrUpdate(SQLiteDatabase db, ISimpleLocation iSimpleLocation, boolean onlyInsert) {
        ContentValues values = new ContentValues();
        values.put(SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_NAME, iSimpleLocation.getName());
        values.put(SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_LONGITUDE, iSimpleLocation.getLongitude());
        values.put(SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_LATITUDE, iSimpleLocation.getLatitude());
        values.put(SimpleLocationsTable.SimpleLocationsTableColumns.COLUMN_ALTITUDE, iSimpleLocation.getAltitude());
        // getIntIdForName folds both no match and a missing id column into -1, which here means
        // insert.
        int id = getIntIdForName(db, iSimpleLocation.getName());
        return id == -1 ? db.insert(SimpleLocationsTable.SimpleLocationsTableColumns.TABLE_NAME, null, values) : !onlyInsert ? db.update(SimpleLocationsTable.SimpleLocationsTableColumns.TABLE_NAME, values, "_id=?", new String[]{Integer.toString(id)}) : 0;
    }
}
