package pl.torvavik.base.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's SQLite database of a name and version; subclasses create and upgrade its
 * tables.
 */
public abstract class DatabaseManager extends SQLiteOpenHelper {

    private final Context _context;

    protected DatabaseManager(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        _context = context;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * @return the database open for writing (created or upgraded first if needed)
     */
    public SQLiteDatabase open() {
        return getWritableDatabase();
    }
}
