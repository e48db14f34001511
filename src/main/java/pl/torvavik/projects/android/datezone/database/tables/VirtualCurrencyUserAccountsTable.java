/*
 * Defines the schema of VIRTUAL_CURRENCY_USER_ACCOUNTS and the three operations on it: dropping
 * the table, creating it and reading all its rows. Each operation is a static method that does
 * nothing, or returns null, when the database is null. To rebuild the table, call dropTable and
 * then createTable, because CREATE TABLE here has no IF NOT EXISTS and SQLite raises an error when
 * the table already exists.
 */
package pl.torvavik.projects.android.datezone.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VirtualCurrencyUserAccountsTable {

    public interface VirtualCurrencyUserAccountsColumns {
        String TABLE_NAME = "VIRTUAL_CURRENCY_USER_ACCOUNTS";

        String COLUMN_USER_ID = "user_id";

        String COLUMN_LOGIN = "user_login";
        String COLUMN_PASSWORD = "user_password";
        String COLUMN_EMAIL = "user_email";
        String COLUMN_DOMAIN = "user_domain";
        String COLUMN_DOMAIN_VERSION = "user_domain_version";

        String COLUMN_LEVEL = "user_level";
        String COLUMN_ADS_DISABLING = "user_ads_disabling";
        String COLUMN_ADS_FORCE_WITH_VALID_PACKET = "user_ads_force_with_valid_packet";

    }

    /**
     * IF EXISTS turns dropping a missing table into a no-op instead of an SQL error.
     */
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " +
            VirtualCurrencyUserAccountsColumns.TABLE_NAME;

    public static void dropTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(DROP_TABLE_SQL);
        }
    }

    /**
     * user_id is required and unique, so each user has at most one account row. The three integer
     * flags default to 0 when an insert leaves them out, and every text column accepts null.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + VirtualCurrencyUserAccountsColumns.TABLE_NAME + "(" +
            VirtualCurrencyUserAccountsColumns.COLUMN_USER_ID + " INTEGER NOT NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_LOGIN + " VARCHAR NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_PASSWORD + " VARCHAR NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_EMAIL + " VARCHAR NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_DOMAIN + " VARCHAR NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_DOMAIN_VERSION + " VARCHAR NULL," +
            VirtualCurrencyUserAccountsColumns.COLUMN_LEVEL + " INTEGER DEFAULT 0," +
            VirtualCurrencyUserAccountsColumns.COLUMN_ADS_DISABLING + " INTEGER DEFAULT 0," +
            VirtualCurrencyUserAccountsColumns.COLUMN_ADS_FORCE_WITH_VALID_PACKET + " INTEGER DEFAULT 0," +
            "unique(" + VirtualCurrencyUserAccountsColumns.COLUMN_USER_ID + ")" +
            ");";

    public static void createTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    public static Cursor getCursor(SQLiteDatabase db) {
        final String[] USERS_COLUMNS = {VirtualCurrencyUserAccountsColumns.COLUMN_USER_ID,
                VirtualCurrencyUserAccountsColumns.COLUMN_LOGIN, VirtualCurrencyUserAccountsColumns.COLUMN_PASSWORD,
                VirtualCurrencyUserAccountsColumns.COLUMN_EMAIL, VirtualCurrencyUserAccountsColumns.COLUMN_DOMAIN,
                VirtualCurrencyUserAccountsColumns.COLUMN_DOMAIN_VERSION, VirtualCurrencyUserAccountsColumns.COLUMN_LEVEL,
                VirtualCurrencyUserAccountsColumns.COLUMN_ADS_DISABLING, VirtualCurrencyUserAccountsColumns.COLUMN_ADS_FORCE_WITH_VALID_PACKET};
        // Selects all nine columns with no filter and no ordering.
        return db != null ? db.query(VirtualCurrencyUserAccountsColumns.TABLE_NAME,
                USERS_COLUMNS, null, null, null, null, null) : null;
    }
}
